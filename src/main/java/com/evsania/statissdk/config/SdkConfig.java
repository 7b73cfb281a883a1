/*
 * Mutable static settings read by the tracker: the upload endpoint, the batch threshold, and the
 * IP and coordinates stamped onto events.
 */
package com.evsania.statissdk.config;

/**
 * <p/>
 * SDK配置信息
 */


public class SdkConfig {

    public static String uploadUrl = "https://stats.example/static/logs/uploadStaticRecords";

    public static int batchSize = 10;

    public static String ipv4 = "";

    public static String latitude = "";

    public static String longitude = "";

}
