package com.evsania.industloan.utils;

/**
 * The SMS-code countdown of a bank-card binding, keyed by phone + bank + card (the key the code
 * dialog counts down under). contains is true once no code for the key is counting down, so a
 * submit sends a new one; save ends the countdown after a code was sent or checked.
 */
public class VerifyCache {

    public static void save(String key) {
        CountdownUtils.resetCountdown(key);
    }

    public static boolean contains(String key) {
        return CountdownUtils.isExpired(key);
    }
}
