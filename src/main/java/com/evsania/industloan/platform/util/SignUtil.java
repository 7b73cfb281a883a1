/*
 * Stateless static helpers: an md5 digest of a string, an emptiness test for values of several
 * types, and a close that swallows its failure.
 */
package com.evsania.industloan.platform.util;

import java.io.Closeable;
import java.lang.reflect.Array;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Map;

/**
 * md5 digests, empty checks for any value, and quiet closing.
 */
public class SignUtil {

    /**
     * Lower-case hex md5 of the UTF-8 bytes; "" for null.
     */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            // Checked failures here (no MD5 provider or no UTF-8) are rethrown unchecked in the
            // catch below.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as
                // "ff" and each byte gives exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True for null, an empty string, collection, map or array.
     */
    public static boolean isEmptyObject(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        // Reflection covers primitive arrays too; any other type, such as an Integer 0, counts as
        // not empty.
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }

    public static boolean isNotNullOrEmpty(Object value) {
        return !isEmptyObject(value);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Exceptions from close are discarded, so a failed close leaves no trace.
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
