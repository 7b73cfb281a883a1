/*
 * Result that carries the IDCardInfo filled by IDCardRequest, or null when parsing stopped early.
 */
package com.evsania.industloan.api.idcard.data;

import com.evsania.industloan.model.IDCardInfo;
import com.evsania.industloan.platform.api.base.CommonResult;

public class IDCardResult extends CommonResult {
    public IDCardInfo idCardInfo;
}
