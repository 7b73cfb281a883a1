/*
 * Detects MIUI by checking whether build.prop defines any of three MIUI keys. A build.prop that
 * cannot be read counts as not MIUI.
 */
package com.evsania.industloan.utils;

import java.io.IOException;

public final class MIUIUtils {

    public static boolean isMIUI() {
        try {
            final BuildPropReader properties = BuildPropReader.open();
            return properties.getProperty("ro.miui.ui.version.code", null) != null
                    || properties.getProperty("ro.miui.ui.version.name", null) != null
                    || properties.getProperty("ro.miui.internal.storage", null) != null;
        } catch (final IOException e) {
            return false;
        }
    }

    enum Model{
        HM1S, Mi4, MiNote, Unknow
    }
}
