/*
 * Mutable static settings shared across the app: device, version, session and user profile fields
 * plus fixed rates. Nothing here is persisted, so values last only until the process ends.
 * setSession refreshes the session group in one call.
 */
package com.evsania.industloan.platform.base.prefs;

import java.math.BigDecimal;

public class AppConfig {
    public static String appKey = "";
    public static String appSecret = "";

    public static String deviceId = "";
    /**
     * sessionDeviceId alone starts null while the other strings start empty, so readers must
     * handle both.
     */
    public static String sessionDeviceId = null;
    public static String deviceType = "1";
    public static String channelId = "";
    public static int screenHeight = 0;

    public static int screenWidth = 0;
    public static int versionType = 4;

    public static String versionName = "";
    public static String versionNo = "";
    public static String sessionTime = "";
    public static String productId = "";
    public static String deviceToken = "";
    public static String appName = "industloan";
    public static boolean debugMode = false;
    public static String nickname = "";
    public static String realName = "";
    public static String idCard = "";
    public static String bankCard = "";
    public static String email = "";
    public static int maxAttempts = 5;

    /**
     * BigDecimal.valueOf goes through Double.toString, so the rate is exactly 0.0006 rather than
     * the binary double's long expansion; 10000 times it gives 6.0000.
     */
    public static BigDecimal serviceFeeRate = BigDecimal.valueOf(0.0006);
    public static String tab2Name = "";
    public static String tab3Name = "";
    public static String tab4Name = "";
    /**
     * Unlike serviceFeeRate, this rate is a plain double, so arithmetic on it carries binary
     * rounding.
     */
    public static double interestRate = 0.05;
    public static String merchantCode = "S001";
    public static String signKey = "YOUR_SIGN_KEY";

    /**
     * Writes sessionDeviceId, not deviceId, so the two device fields can differ after a session is
     * set.
     */
    public static void setSession(String versionName, String versionNo, String sessionDeviceId
            , String deviceType, String sessionTime, String productId
            , String channelId, String deviceToken) {
        AppConfig.versionName = versionName;
        AppConfig.versionNo = versionNo;
        AppConfig.sessionDeviceId = sessionDeviceId;
        AppConfig.deviceType = deviceType;
        AppConfig.sessionTime = sessionTime;
        AppConfig.productId = productId;
        AppConfig.channelId = channelId;
        AppConfig.deviceToken = deviceToken;
    }
}
