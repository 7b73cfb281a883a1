package com.evsania.industloan.platform.base.prefs;

import java.math.BigDecimal;

/**
 * Process-wide settings held in mutable static fields. Every reader sees whatever was last
 * written, with no locking.
 */
public class AppConfig {
    public static String appKey = "";
    public static String appSecret = "";

    public static String deviceId = "";
    /**
     * userToken alone starts null while the other strings start empty, so readers must handle
     * both.
     */
    public static String userToken = null;
    public static String channel = "1";
    public static String deviceModel = "";
    public static int versionCode = 0;

    public static int timeoutSeconds = 0;
    public static int threadPoolSize = 4;

    public static String userId = "";
    public static String phoneNumber = "";
    public static String city = "";
    public static String province = "";
    public static String address = "";
    public static String appName = "industloan";
    public static boolean debugMode = false;
    public static String nickname = "";
    public static String realName = "";
    public static String idCard = "";
    public static String bankCard = "";
    public static String email = "";
    public static int maxAttempts = 5;

    /**
     * BigDecimal.valueOf goes through the double's string form, giving exactly 0.0006 rather than
     * its binary approximation.
     */
    public static BigDecimal serviceFeeRate = BigDecimal.valueOf(0.0006);
    public static String orderNo = "";
    public static String contractNo = "";
    public static String loanNo = "";
    public static double interestRate = 0.05;
    public static String merchantCode = "S001";
    public static String signKey = "YOUR_SIGN_KEY";

    /**
     * Overwrites all eight session fields in one call. Null arguments are stored as given.
     */
    public static void setSession(String userId, String phoneNumber, String userToken
            , String channel, String city, String province
            , String deviceModel, String address) {
        AppConfig.userId = userId;
        AppConfig.phoneNumber = phoneNumber;
        AppConfig.userToken = userToken;
        AppConfig.channel = channel;
        AppConfig.city = city;
        AppConfig.province = province;
        AppConfig.deviceModel = deviceModel;
        AppConfig.address = address;
    }
}
