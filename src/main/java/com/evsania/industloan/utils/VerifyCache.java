package com.evsania.industloan.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Bank-card bindings (keyed by phone + bank + card) whose SMS verification already passed in this
 * process, so a resubmit of the same card skips the code dialog.
 */
public class VerifyCache {
    private static final Set<String> verified = new HashSet<>();

    public static synchronized void save(String key) {
        verified.add(key);
    }

    public static synchronized boolean contains(String key) {
        return verified.contains(key);
    }
}
