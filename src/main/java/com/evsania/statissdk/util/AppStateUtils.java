package com.evsania.statissdk.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers for the pages the SDK tracks.
 */
public class AppStateUtils {
    private static final Pattern NUMBER = Pattern.compile("\\d[\\d,.]*");

    /**
     * The part of a subtitle shown highlighted: its first number (an amount or a count), or "".
     */
    public static String findHighlight(String text) {
        Matcher m = NUMBER.matcher(text == null ? "" : text);
        return m.find() ? m.group() : "";
    }
}
