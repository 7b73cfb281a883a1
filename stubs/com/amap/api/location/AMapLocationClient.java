/*
 * Stand-in for the AMap location SDK's client. It has no location service of its own: each report
 * is the newest last-known fix of the device's LocationManager, with the city and address from the
 * device's Geocoder when asked for. Reports go to the listener on the main thread, once or every
 * interval until stopLocation(). Without a fix the report has error code 1; without the location
 * permission, 2.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            AMapLocation location = locate();
            if (!option.onceLocation) {
                handler.postDelayed(this, option.interval);
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            AMapLocation denied = new AMapLocation(new Location(""));
            denied.errorCode = 2;
            return denied;
        }
        if (best == null) {
            AMapLocation none = new AMapLocation(new Location(""));
            none.errorCode = 1;
            return none;
        }
        AMapLocation location = new AMapLocation(best);
        location.locationType = LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? 1 : 0;
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    location.city = address.getLocality() == null ? "" : address.getLocality();
                    location.address = address.getMaxAddressLineIndex() < 0 ? "" : address.getAddressLine(0);
                }
            } catch (Exception e) {
                // No address: the fix is reported without one.
            }
        }
        return location;
    }
}
