/*
 * Stand-in for the AMap location SDK: one location report, a copy of a fix the device gave.
 * Error code 0 means a fix; otherwise the coordinates are unset.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode;
    int locationType;
    String adCode = "";
    String city = "";
    String address = "";

    AMapLocation(Location fix) {
        super(fix);
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** 1 for a satellite fix, 0 for a fix from another provider. */
    public int getLocationType() {
        return locationType;
    }

    /** Area code; the device gives none, so it stays "". */
    public String getAdCode() {
        return adCode;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}
