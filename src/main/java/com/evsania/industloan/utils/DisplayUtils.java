/*
 * Converts dp to pixels and keeps screen width and height in static fields after the first read.
 * At startup it fills AppConfig and ClientInfo with session data: version, device id, channel, a
 * timestamp and the screen width.
 */
package com.evsania.industloan.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.evsania.industloan.config.ClientInfo;
import com.evsania.industloan.platform.base.prefs.AppConfig;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.DateUtil;

public class DisplayUtils {

    private static int screenWidth;
    private static int screenHeight;
    private static double density;

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. 5 dp at density 1.5 gives
        // 7.5 + 0.5 = 8, and 3 dp at 2.75 gives 8.25 + 0.5 → 8.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Activity act){
        // Zero means the value is not cached yet. A null activity at that point returns 0 without
        // caching anything. Once cached, the value is never read again, for example after
        // rotation.
        if (screenWidth == 0) {
            if (act == null) return 0;
            screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }
    
    public static int getScreenHeight(Activity act){
        if (screenHeight == 0) {
            if (act == null) return 0;
            screenHeight = act.getResources().getDisplayMetrics().heightPixels;
        }
        return screenHeight;
    }
    
    /**
     * This value is not cached, and act must be non-null.
     */
    public static float getScreenDensity(Activity act){

        DisplayMetrics metric = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.density;
    }
    public static void initSessionInfo(Context context) {
        // Passes a fixed "1" as the fourth argument and the current time as yyyyMMddHHmmss. The
        // assignments below read AppConfig fields after this call, so they have to stay after it.
        AppConfig.setSession(ActivityUtil.getVersionName(context)
                , String.valueOf(ActivityUtil.getVersionCode(context))
                , ActivityUtil.getDeviceId(context)
                , "1"
                , DateUtil.formatNow("yyyyMMddHHmmss")
                , ActivityUtil
                        .getMetaData(context, "SINA_IF_PRODUCT_ID")
                , ActivityUtil
                        .getMetaData(context, "UMENG_CHANNEL")
                , AppConfig.deviceToken);
        // H5 page URLs carry the channel, version name and device id that the API requests send.
        ClientInfo.Fields.channel = AppConfig.channelId;
        ClientInfo.Fields.appVersion = AppConfig.versionName;
        AppConfig.deviceId = AppConfig.sessionDeviceId;
        // CameraUtils.getClosestPreviewSize reads this width.
        AppConfig.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }
}
