package com.evsania.industloan.config;

import android.content.Context;
import android.os.Environment;

import com.evsania.industloan.platform.base.prefs.PreferenceStore;

import java.io.File;

/**
 * The app's storage directories, each ending with a separator (dcimDir excepted). They sit in the
 * app's external files directory, or its internal one when there is none.
 */
public class StoragePaths {
    public static String imageCacheDir = appDir("image");
    public static String idcardDir = appDir("idcard");
    public static String livingDir = appDir("living");
    public static String videoDir = appDir("video");
    public static String upgradeDir = appDir("upgrade");
    public static String dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

    private static String appDir(String name) {
        Context context = PreferenceStore.getContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, name).getAbsolutePath() + File.separator;
    }
}
