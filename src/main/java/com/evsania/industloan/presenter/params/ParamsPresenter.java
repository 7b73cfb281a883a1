/*
 * Sends a caller-supplied string, wrapped in a JSON object, to the URL from
 * ApiConfig.getSaveGpsUrl. The finished request is reported through postMessage with the result on
 * success, or postEmptyMessage on failure.
 */
package com.evsania.industloan.presenter.params;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.evsania.industloan.api.base.ApiCallback;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.api.base.dyna.DynaRequest;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.platform.net.base.ProtocolType;
import com.evsania.industloan.presenter.base.BaseLoanModel;

public class ParamsPresenter extends BaseLoanModel implements ParamsView {

    public ParamsPresenter(Context context) {
        super(context);
    }


    @Override
    public void sendParams(String params) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        postMessage(-2147483645, result);
                    } else {
                        postEmptyMessage(-2147483644);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getSaveGpsUrl());
        //要为params创建json格式
        JSONObject object = new JSONObject();
        // The string is stored as a plain value, not parsed. Params abc becomes {"strJson":"abc"},
        // while params {"a":1} is sent escaped as {"strJson":"{\"a\":1}"}.
        object.put("strJson", params);
        request.addParam("params", object.toString());
        request.execute();
    }
}
