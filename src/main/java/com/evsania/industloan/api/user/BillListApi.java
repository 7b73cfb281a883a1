/*
 * Requests one page of repayment bills by sending pageIndex and pageSize. Each entry of the
 * reply's "data" array becomes a LoanItem on a BillListResult. parseBills checks the reply's own
 * "code" field and leaves billInfoList null unless that code is 200 and the data list is
 * non-empty.
 */
package com.evsania.industloan.api.user;

import com.evsania.industloan.api.base.ApiCallback;
import com.evsania.industloan.api.base.ApiRequest;
import com.evsania.industloan.api.user.data.BillListResult;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.model.LoanItem;
import com.evsania.industloan.platform.api.base.CommonResult;
import com.evsania.industloan.platform.net.base.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class BillListApi extends ApiRequest {

	/**
	 * Both paging values are read by addParams, so set them before the request runs.
	 */
	public int pageIndex;
	
	public int pageSize;

	@Override
	protected void addParams() {
		request.addParam("pageIndex", Integer.valueOf(pageIndex));
		request.addParam("pageSize", Integer.valueOf(pageSize));
	}

	@Override
	protected void parseData(CommonResult result, ResultItem resultItem) {
		parseBills((BillListResult) result, resultItem);
	}

	@Override
	protected CommonResult createResult() {
		return newResult();
	}

	public BillListApi(Object source, ApiCallback callback) {
		super(source, callback);
	}

	protected BillListResult newResult() {
		return new BillListResult();
	}

	protected void parseBills(BillListResult result, ResultItem resultItem) {
		// A null reply item is ignored and leaves the result unfilled.
		if (resultItem != null) {
			int code = resultItem.getInt("code");
			// The body carries its own status, and any code other than 200 ends parsing with no
			// list.
			if (code != 200)
				return;
			List<ResultItem> billItems = resultItem.getItems("data");
			if (billItems == null || billItems.size() == 0)
				return;
			List<LoanItem> billInfos = new ArrayList<LoanItem>();
			for (ResultItem info : billItems) {
				// Bill fields go into general-purpose LoanItem slots: loantime into title, the
				// period number into sortOrder, the repayment status into type, the url into
				// remark and the source into note.
				LoanItem loanItem = new LoanItem();
				loanItem.title = info.getString("loantime");
				loanItem.amount = info.getDouble("duecapitalamount");
				loanItem.code = info.getString("baseId");
				loanItem.sortOrder = info.getInt("periodnum");
				loanItem.type = info.getInt("clientrepaystatus");
				loanItem.remark = info.getString("url");
				loanItem.note = info.getString("source");

				billInfos.add(loanItem);
			}
			result.billInfoList = billInfos;
		}
	}

	@Override
	protected String getUrl() {
		return ApiConfig.getInstance().getRepaymentBasePageUrl();
	}

}
