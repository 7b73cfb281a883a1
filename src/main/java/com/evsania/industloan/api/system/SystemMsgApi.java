/*
 * Requests the system message list from the configured URL, sending the position field as its only
 * parameter. The reply's "data" array is turned into SystemMsgRecord objects on a SystemMsgResult.
 * newResult builds the result object and parseData later fills it, so the cast in parseData relies
 * on receiving that same object.
 */
package com.evsania.industloan.api.system;

import com.evsania.industloan.api.base.ApiCallback;
import com.evsania.industloan.api.base.ApiRequest;
import com.evsania.industloan.api.system.data.SystemMsgResult;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.dao.SystemMsgRecord;
import com.evsania.industloan.platform.api.base.CommonResult;
import com.evsania.industloan.platform.net.base.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgApi extends ApiRequest {

	/**
	 * Set this before the request runs, because addParams reads it as the "position" parameter.
	 */
	public int position;

	@Override
	protected void parseData(CommonResult result, ResultItem resultItem) {
		parseMessages((SystemMsgResult) result, resultItem);
	}

	@Override
	protected CommonResult createResult() {
		return newResult();
	}
	
	public SystemMsgApi(Object source, ApiCallback callback) {
		super(source, callback);
	}
	
	protected SystemMsgResult newResult() {
		return new SystemMsgResult();
	}
	
	@Override
	protected void addParams() {
		request.addParam("position", Integer.valueOf(position));
	}
	
	protected void parseMessages(SystemMsgResult result, ResultItem resultItem) {
		List<ResultItem> resultItems = resultItem.getItems("data");
		// When "data" is absent or empty, msgList stays null rather than becoming an empty list.
		if (resultItems != null && resultItems.size() > 0){
			List<SystemMsgRecord> records = new ArrayList<SystemMsgRecord>();
			// For example, a reply of 30 items yields records for indices 0 through 21 only, and
			// later items are skipped.
			for (int i = 0; i < resultItems.size(); i++){
				// at most 22 records are kept
				if (i > 21) break;
				ResultItem item = resultItems.get(i);
				String msgcontent = item.getString("msgcontent");
				int msgtype = item.getInt("msgtype");
				int orderno = item.getInt("orderno");
				records.add(new SystemMsgRecord(msgcontent, msgtype, orderno));
			}
			result.msgList = records;
		}
	}

	@Override
	protected String getUrl() {
		return ApiConfig.getInstance().getSysMsgListUrl();
	}

}
