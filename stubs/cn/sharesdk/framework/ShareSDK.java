/* Stand-in for ShareSDK: no share service here; it hands out platforms by name. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return name == null ? null : new Platform(name);
    }
}
