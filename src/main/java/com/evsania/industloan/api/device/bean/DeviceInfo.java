package com.evsania.industloan.api.device.bean;

import java.io.Serializable;

/**
 * Device snapshot collected by DeviceInfoCollector and sent with the config sync.
 */
public class DeviceInfo implements Serializable {
    public String imsi;
    public String serialNumber;
    public String androidId;
    public String mac;
    public String brand;
    public String version;
    public String model;
    public String sdk;
    public String memory;
    public String totalSpace;
    public String availableSpace;
}
