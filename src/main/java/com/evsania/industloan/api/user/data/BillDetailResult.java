/*
 * Result type wrapping a single LoanItem bill, unlike BillListResult, which holds a list.
 */
package com.evsania.industloan.api.user.data;

import com.evsania.industloan.model.LoanItem;
import com.evsania.industloan.platform.api.base.CommonResult;

/**
 * 账单详情
 */
public class BillDetailResult extends CommonResult {

	public LoanItem billInfo;

}
