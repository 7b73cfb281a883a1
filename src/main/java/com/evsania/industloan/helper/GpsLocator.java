/*
 * Wraps an AMap location client to get one fix. startLocation applies freshly built options and
 * starts updates every 2 s. The first callback with error code 0 becomes a GpsRecord that goes to
 * the registered LocationCallback, and the client is then stopped and destroyed. The conversion
 * also writes the fix's latitude and longitude into SdkConfig and its area code into
 * PreferenceStore under GPS_AD_CODE. setCallback must be called before a fix arrives, because the
 * listener calls the callback without a null check.
 */
package com.evsania.industloan.helper;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.evsania.industloan.dao.GpsRecord;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.util.DateUtil;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.utils.ToastUtils;
import com.evsania.statissdk.config.SdkConfig;

import java.text.SimpleDateFormat;

public class GpsLocator {
    private Context context;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption clientOption = new AMapLocationClientOption();
    private LocationCallback callback;

    private static SimpleDateFormat dateFormat;

    public GpsLocator(Context appContext) {
        context = appContext;
        initClient();
    }

    private void initClient() {
        locationClient = new AMapLocationClient(context);
        AMapLocationClientOption option = createOption();
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(locationListener);
    }

    public void startLocation() {
        if (locationClient == null) {
            initClient();
        }
        // Options are rebuilt on each start with the same values initClient already applied.
        AMapLocationClientOption option = createOption();
        locationClient.setLocationOption(option);
        // 开始定位
        locationClient.startLocation();
    }

    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            // onDestroy releases the client, and setting the field to null lets startLocation
            // create a new one on the next call.
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation loc) {
            // A fix with a nonzero error code is ignored silently and the client keeps polling at
            // the set interval; only a null location shows a toast.
            if (null != loc) {
                //解析定位结果
                if (loc.getErrorCode() == 0) {
                    Logger.info("gps", loc.toString());
                    callback.onGpsRecord(toGpsRecord(loc));
                    // Stopping after the first good fix makes this a single lookup even though
                    // setOnceLocation is false.
                    stopLocation();
                }
            } else {
                ToastUtils.showToast(context, "定位失败，loc is null");
                Logger.info("gps", "定位失败，loc is null");
            }
        }
    };

    /**
     * Builds high-accuracy options that do not put GPS first, with a 30 s network timeout, address
     * lookup, Wi-Fi scanning and cached locations. The protocol is set through a static setter
     * rather than on this option object.
     */
    private AMapLocationClientOption createOption() {
        //初始化定位参数
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否gps优先
        option.setGpsFirst(false);
        //设置网络请求超时时间，单位毫秒
        option.setHttpTimeOut(30000);
        //设置定位间隔,单位毫秒
        option.setInterval(2000);
        //设置是否返回地址信息
        option.setNeedAddress(true);
        //是否单次定位
        option.setOnceLocation(false);
        //是否获取最近3s内精度最高的一次定位结果
        option.setOnceLocationLatest(false);
        //设置定位协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //设置是否开启设备传感器用来辅助定位
        option.setSensorEnable(false);
        //设置是否开启wifi扫描
        option.setWifiScan(true);
        //设置是否使用缓存定位
        option.setLocationCacheEnable(true);
        return option;
    }

    /**
     * Stores the coordinates and location type as strings and formats the fix time as yyyy-MM-dd
     * HH:mm:ss. Each conversion overwrites the shared SdkConfig coordinates and the stored area
     * code; a null location returns null.
     */
    private synchronized GpsRecord toGpsRecord(AMapLocation loc) {
        if (loc != null) {
            GpsRecord record = new GpsRecord();
            record.longitude = String.valueOf(loc.getLongitude());
            record.latitude = String.valueOf(loc.getLatitude());
            record.type = String.valueOf(loc.getLocationType());
            record.locationtime = DateUtil.formatTime("yyyy-MM-dd HH:mm:ss", loc.getTime());
            record.areacode = loc.getAdCode();
            record.city = loc.getCity();
            record.content = loc.getAddress();
            SdkConfig.latitude = record.latitude;
            SdkConfig.longitude = record.longitude;

            PreferenceStore.put("GPS_AD_CODE", loc.getAdCode());
            Logger.info("gps", "getLocationStr>>" + loc.getAdCode());
            return record;
        }
        return null;
    }

    /**
     * The record passed here is not null, because the listener converts only non-null fixes.
     */
    public interface LocationCallback {
        void onGpsRecord(GpsRecord record);
    }
}
