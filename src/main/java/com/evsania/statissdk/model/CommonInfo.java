/*
 * Gathers the install and device facts for an event upload: model and OS release from Build when
 * the object is created, app version and device id from the given context, plus a fixed SDK
 * version and system name.
 */
package com.evsania.statissdk.model;

import android.content.Context;
import android.os.Build;

import com.evsania.industloan.platform.util.ActivityUtil;

/**
 * Per-install facts sent with every upload of events.
 */
public class CommonInfo {
    public String productId;
    public String sdkVersion = "1.0";
    public String appVersion;
    public String channel;
    public String model = Build.MODEL;
    public String deviceId;
    public String mobileSystem = "android";
    public String mac = "";
    public String osVersion = Build.VERSION.RELEASE;

    public CommonInfo(Context context) {
        appVersion = ActivityUtil.getVersionName(context);
        deviceId = ActivityUtil.getDeviceId(context);
    }
}
