/*
 * Loads a question list and submits the answers. loadQuestions executes a QuestionApi with no
 * inputs, and submitAnswers posts one string under "answersJson" to the submit URL from ApiConfig.
 * Both callbacks act only on a finishing event, posting the result under a success code or an
 * empty message under the next code.
 */
package com.evsania.industloan.user;

import android.content.Context;

import com.evsania.industloan.api.base.ApiCallback;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.api.base.dyna.DynaRequest;
import com.evsania.industloan.api.user.QuestionApi;
import com.evsania.industloan.api.user.data.AskResult;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.platform.base.presenter.BasePresenter;
import com.evsania.industloan.platform.net.base.ProtocolType;

public class QuestionPresenter extends BasePresenter implements QuestionView {

    public QuestionPresenter(Context context) {
        super(context);
    }

    @Override
    public void loadQuestions() {
        QuestionApi request = new QuestionApi(this, new ApiCallback<AskResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, AskResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(536870929, responseObject);
                    } else {
                        postEmptyMessage(536870930);
                    }
                }
            }
        });

        // No params or URL are set here; the request runs exactly as QuestionApi builds it.
        request.execute();
    }

    @Override
    public void submitAnswers(String questions) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, DynaCommonResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(536870931, responseObject);
                    } else {
                        postEmptyMessage(536870932);
                    }
                }
            }
        });

        request.setUrl(ApiConfig.getInstance().getSubmitAskInfoUrl());
        // The whole answer set travels as one string that the caller has already encoded; nothing
        // is parsed or checked here, so an empty string is sent as is.
        request.addParam("answersJson", questions);
        request.execute();
    }
}
