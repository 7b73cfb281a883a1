/* Stand-in for the AMap location SDK: receives each location report. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
