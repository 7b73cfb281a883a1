/*
 * Stores one boolean under "is_more_cap" in PreferenceStore. It reads false until setMoreCap
 * writes a value.
 */
package com.evsania.industloan.utils;

import com.evsania.industloan.platform.base.prefs.PreferenceStore;

public class MoreCapUtils {
    private static final String IS_MORE_CAP = "is_more_cap";

    public static boolean isMoreCap()
    {
        return PreferenceStore.getBoolean(IS_MORE_CAP, false);
    }

    public static void setMoreCap(boolean isMoreCap)
    {
        PreferenceStore.put(IS_MORE_CAP, Boolean.valueOf(isMoreCap));
    }
}
