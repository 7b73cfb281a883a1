/*
 * Holds the system message records parsed by SystemMsgApi; msgList is null when the reply had no
 * data.
 */
package com.evsania.industloan.api.system.data;

import com.evsania.industloan.dao.SystemMsgRecord;
import com.evsania.industloan.platform.api.base.CommonResult;

import java.util.List;

public class SystemMsgResult extends CommonResult {

	public List<SystemMsgRecord> msgList;
	
}
