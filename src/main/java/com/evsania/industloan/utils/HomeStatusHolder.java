/*
 * Shares one home status code, info object and refresh count through static fields.
 */
package com.evsania.industloan.utils;

import com.evsania.industloan.model.HomeStatusInfo;

public class HomeStatusHolder {
    public static int homeStatusCode;
    public static HomeStatusInfo homeStatusInfo;
    public static int refreshCount;
}
