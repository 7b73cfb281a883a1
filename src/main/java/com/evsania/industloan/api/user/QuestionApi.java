/*
 * Loads a question set with answer choices and sends no parameters. parseQuestions reads the
 * "data" object of a reply whose code is 200 and stores its expecttime and servertime strings. It
 * then builds a list of QuestionInfo, each holding its own Answer list. As with the other
 * requests, newResult builds the AskResult that parseData casts and fills.
 */
package com.evsania.industloan.api.user;

import com.evsania.industloan.api.base.ApiCallback;
import com.evsania.industloan.api.base.ApiRequest;
import com.evsania.industloan.api.user.data.AskResult;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.model.Answer;
import com.evsania.industloan.model.QuestionInfo;
import com.evsania.industloan.platform.api.base.CommonResult;
import com.evsania.industloan.platform.net.base.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class QuestionApi extends ApiRequest {

	/**
	 * The endpoint takes no request parameters, so nothing is added.
	 */
	@Override
	protected void addParams() {
	}

	@Override
	protected void parseData(CommonResult result, ResultItem resultItem) {
		parseQuestions((AskResult) result, resultItem);
	}

	@Override
	protected CommonResult createResult() {
		return newResult();
	}
	
	public QuestionApi(Object source, ApiCallback callback) {
		super(source, callback);
	}
	
	protected AskResult newResult() {
		return new AskResult();
	}
	
	protected void parseQuestions(AskResult result, ResultItem resultItem) {
		if (resultItem != null){
			int code = resultItem.getInt("code");
			if (code != 200) return;
			// Here "data" is a single object rather than an array, so it is fetched with get and
			// cast to ResultItem.
			ResultItem dataItem = (ResultItem) resultItem.get("data");
			if (dataItem == null) return;
			result.expectTime = dataItem.getString("expecttime");
			// The two time strings are stored before the question list is checked, so they are
			// kept even when questionlist is missing or empty.
			result.servertime = dataItem.getString("servertime");
			List<ResultItem> questionItems = dataItem.getItems("questionlist");
			if (questionItems == null || questionItems.size() == 0) return;
			List<QuestionInfo> infoList = new ArrayList<QuestionInfo>();
			for (ResultItem question : questionItems){
				QuestionInfo info = new QuestionInfo();
				info.bocquestioncode =  question.getString("bocquestioncode");
				info.orderno =  question.getInt("orderno");
				info.questioncontent =  question.getString("questioncontent");
				info.questiontype =  question.getInt("questiontype");
				List<Answer> answerList = new ArrayList<Answer>();
				List<ResultItem> answerItems = question.getItems("answerlist");
				// The null check sits in the loop condition, so a question without an answerlist
				// gets an empty answer list rather than null.
				for (int i = 0; answerItems != null && i < answerItems.size(); i++){
					ResultItem answer = answerItems.get(i);
					Answer temp = new Answer();
					temp.bocanswercode = answer.getString("bocanswercode");
					temp.itemcontent = answer.getString("itemcontent");
					temp.orderno = answer.getInt("orderno");
					answerList.add(temp);
				}
				info.answerList = answerList;
				infoList.add(info);
			}
			// questionInfos stays null when the code is not 200, data is absent or the question
			// list is empty.
			result.questionInfos = infoList;
		}
	}

	@Override
	protected String getUrl() {
		return ApiConfig.getInstance().getAskQuestionUrl();
	}

}
