/*
 * Result that keeps the raw response envelope as a ResultItem for callers to read.
 */
package com.evsania.industloan.api.base.dyna;

import com.evsania.industloan.platform.api.base.CommonResult;
import com.evsania.industloan.platform.net.base.ResultItem;

public class DynaCommonResult extends CommonResult {
    public int hashCode;
    public ResultItem data;
}
