/*
 * Fetches a page of the user's messages by sending msgtype, pageIndex and pageSize. Each entry of
 * the reply's "data" array is mapped to a MessageInfo and collected on a UserMsgResult. newResult
 * creates the result that parseData casts and fills. Unlike the system message list, every entry
 * is kept with no cap.
 */
package com.evsania.industloan.api.system;

import com.evsania.industloan.api.base.ApiCallback;
import com.evsania.industloan.api.base.ApiRequest;
import com.evsania.industloan.api.system.data.UserMsgResult;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.model.MessageInfo;
import com.evsania.industloan.platform.api.base.CommonResult;
import com.evsania.industloan.platform.net.base.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class UserMsgApi extends ApiRequest {

	/**
	 * All three fields are read by addParams, so set them before the request runs; msgType is sent
	 * unchanged as "msgtype".
	 */
	public String msgType;
	public int pageIndex;
	public int pageSize;
	
	@Override
	protected void parseData(CommonResult result, ResultItem resultItem) {
		parseMessages((UserMsgResult) result, resultItem);
	}

	@Override
	protected CommonResult createResult() {
		return newResult();
	}
	
	public UserMsgApi(Object source, ApiCallback callback) {
		super(source, callback);
	}
	
	protected UserMsgResult newResult() {
		return new UserMsgResult();
	}
	
	@Override
	protected void addParams() {
		request.addParam("msgtype", msgType);
		request.addParam("pageIndex", Integer.valueOf(pageIndex));
		request.addParam("pageSize", Integer.valueOf(pageSize));
	}
	
	protected void parseMessages(UserMsgResult result, ResultItem resultItem) {
		List<ResultItem> resultItems = resultItem.getItems("data");
		// With a missing or empty "data" array, msgList is left null, so callers must handle null
		// as well as a filled list.
		if (resultItems != null && resultItems.size() > 0){
			List<MessageInfo> messageInfos = new ArrayList<MessageInfo>();
			for (ResultItem item : resultItems){
				String createtime = item.getString("createtime");
				String msgimgurl = item.getString("msgimgurl");
				String msgopenurl = item.getString("msgopenurl");
				String msgtitle = item.getString("msgtitle");
				String msgsummary = item.getString("msgsummary");
				// The reply's msgtype is read as an int, while the request field msgType is a
				// String.
				int type = item.getInt("msgtype");
				int readflag = item.getInt("readflag");
				String usermsgid = item.getString("usermsgid");
				MessageInfo info = new MessageInfo(usermsgid, msgtitle, msgimgurl, msgopenurl, type, readflag, createtime);
				// msgsummary is not a constructor argument, so it is assigned on the instance
				// after it is built.
				info.msgsummary = msgsummary;
				messageInfos.add(info);
			}
			result.msgList = messageInfos;
		}
	}

	@Override
	protected String getUrl() {
		return ApiConfig.getInstance().getUserMsgListUrl();
	}

}
