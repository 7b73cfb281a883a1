package com.evsania.industloan.config;

/**
 * Process-wide flags and counters, and the storage paths under the names the screens use.
 */
public class AppConstants {
    public static boolean debugMode = false;
    /**
     * When the app last went to the background (ms); a long absence restarts InitActivity.
     */
    public static long lastCheckTime = 0;
    /**
     * The applied amount kept by ActivityNavigator.setApplyAmount.
     */
    public static int applyAmount = 0;
    /**
     * Request code of the full-screen web pages opened for a result.
     */
    public static int requestCode = 1010;
    public static int tabNum = 0;
    /**
     * The intentionStatus value meaning the user has applied.
     */
    public static int appliedIntentionStatus = 1;

    public static class StoragePaths extends com.evsania.industloan.config.StoragePaths {
    }

    public static class Paths {
        public static final String IMAGE_CACHE_DIR = StoragePaths.imageCacheDir;
    }
}
