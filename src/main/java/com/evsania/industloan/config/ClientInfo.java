package com.evsania.industloan.config;

/**
 * Client identity values put into H5 page URLs.
 */
public class ClientInfo {

    public static class Fields {
        public static String channel = "";
        public static String appVersion = "";
    }
}
