/*
 * Holds what QuestionApi parses: the server and expected time strings, and the questions with
 * their answers; questionInfos is null when the reply held no questions.
 */
package com.evsania.industloan.api.user.data;

import com.evsania.industloan.model.QuestionInfo;
import com.evsania.industloan.platform.api.base.CommonResult;

import java.util.List;

public class AskResult extends CommonResult {

	public String servertime;
	public String expectTime;
	public List<QuestionInfo> questionInfos;
	
}
