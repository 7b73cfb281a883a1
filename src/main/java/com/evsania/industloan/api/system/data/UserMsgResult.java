/*
 * Carries the MessageInfo list parsed by UserMsgApi; msgList stays null when the reply's data
 * array is missing or empty.
 */
package com.evsania.industloan.api.system.data;

import com.evsania.industloan.model.MessageInfo;
import com.evsania.industloan.platform.api.base.CommonResult;

import java.util.List;

public class UserMsgResult extends CommonResult {

	public List<MessageInfo> msgList;
}
