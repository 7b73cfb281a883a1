/*
 * Holds the LoanItem list parsed by BillListApi; billInfoList stays null when the reply code is
 * not 200 or data is empty.
 */
package com.evsania.industloan.api.user.data;

import com.evsania.industloan.model.LoanItem;
import com.evsania.industloan.platform.api.base.CommonResult;

import java.util.List;

public class BillListResult extends CommonResult {

	public List<LoanItem> billInfoList;

}
