/*
 * Holds one battery reading as a plain Serializable object; unlike the Sugar ORM records beside
 * it, it has no table mapping.
 */
package com.evsania.industloan.dao;

import java.io.Serializable;

public class BatteryInfo implements Serializable {

    /**
     * 上报时间
     */
    public String powertime;
    /**
     * 电量百分比
     */
    public int level;
    /**
     * 电压
     */
    public int voltage;
    /**
     * 温度
     */
    public double temperature;

    /**
     * No constructor sets this field, and toString leaves it out.
     */
    public String batterystatus;

    public BatteryInfo() {
    }

    public BatteryInfo(String powertime, int level, int voltage, double temperature) {
        this.powertime = powertime;
        this.level = level;
        this.voltage = voltage;
        this.temperature = temperature;
    }

    /**
     * Prints only the four constructor fields, e.g. powertime='t', level=80, voltage=4000,
     * temperature=30.5.
     */
    @Override
    public String toString() {
        return "BatteryInfo{" +
                "powertime='" + powertime + '\'' +
                ", level=" + level +
                ", voltage=" + voltage +
                ", temperature=" + temperature +
                '}';
    }
}
