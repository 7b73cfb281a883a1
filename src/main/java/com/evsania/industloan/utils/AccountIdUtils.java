/*
 * Builds a token from the logged-in account id plus current epoch milliseconds, or returns an
 * empty string when logged out.
 */
package com.evsania.industloan.utils;

import com.evsania.industloan.config.UserContext;

public class AccountIdUtils {


    public static String generateAccountToken() {
        if (UserContext.isLoggedIn()) {
            return UserContext.getCurrentUser().getAccountId() + System.currentTimeMillis();
        }

        return "";
    }
}
