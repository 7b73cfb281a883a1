/*
 * Maps one row of three gyroscope axis readings through Sugar ORM, each stored as text.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "GyrosRecord")
public class GyrosRecord extends SugarRecord {

    @Column(name = "gyroscopeX")
    public String gyroscopeX;
    @Column(name = "gyroscopeY")
    public String gyroscopeY;
    @Column(name = "gyroscopeZ")
    public String gyroscopeZ;

    /**
     * Converts each float with String.valueOf, so 0.5f is stored as "0.5" and Float.NaN as "NaN".
     */
    public GyrosRecord(float gyroscopeX, float gyroscopeY, float gyroscopeZ) {
        this.gyroscopeX = String.valueOf(gyroscopeX);
        this.gyroscopeY = String.valueOf(gyroscopeY);
        this.gyroscopeZ = String.valueOf(gyroscopeZ);
    }

    public GyrosRecord() {
    }

}
