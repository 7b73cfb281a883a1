/*
 * Implements the bank card actions by building one DynaRequest per call, setting its URL and
 * parameters, then executing it. The callback reports the outcome as a posted message. Each action
 * has a pair of message codes: one is posted with the DynaCommonResult on success and the other is
 * posted empty on any other finished event. Events that are not finished post nothing.
 */
package com.evsania.industloan.presenter.bank;

import android.content.Context;

import com.evsania.industloan.api.bank.data.BankInfoResult;
import com.evsania.industloan.api.base.ApiCallback;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.api.base.dyna.DynaRequest;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.platform.base.presenter.BasePresenter;
import com.evsania.industloan.platform.net.base.ProtocolType.ResponseEvent;

public class BankPresenter extends BasePresenter implements BankOperations {

    public BankPresenter(Context context) {
        super(context);
    }

    @Override
    public void bindBankCard(BankInfoResult result) {
        // On success this posts 805306374 with the response; any other finished outcome posts
        // 805306375 with no payload. Inside the callback, the result parameter shadows the
        // BankInfoResult argument.
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {

            @Override
            public void onResponse(Object source, ResponseEvent event, DynaCommonResult result) {
                if (ResponseEvent.isFinish(event)){
                    if (ResponseEvent.SUCCESS == event){
                        postMessage(805306374, result);
                    } else {
                        postEmptyMessage(805306375);
                    }
                }
            }
            
        });
        // The card fields are copied from the BankInfoResult into request parameters, and banktype
        // is boxed as an Integer like the other numeric parameters.
        request.setUrl(ApiConfig.getInstance().getSaveBankUrl());
        request.addParam("bankcode", result.bankname);
        request.addParam("banknumber", result.bankcode);
        request.addParam("openprovince", result.openprovince);
        request.addParam("banktype", Integer.valueOf(result.banktype));
        request.addParam("phone", result.phone);
        request.addParam("validitycode", result.validitycode);
        request.execute();
    }

    @Override
    public void requestSmsCode(String bankNumber) {
        // Codes 805306372 and 805306373 report success and failure of this request, which lets
        // listeners tell it apart from the bind and verify replies.
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {

            @Override
            public void onResponse(Object source, ResponseEvent event, DynaCommonResult result) {
                if (ResponseEvent.isFinish(event)){
                    if (ResponseEvent.SUCCESS == event){
                        postMessage(805306372, result);
                    } else {
                        postEmptyMessage(805306373);
                    }
                }
            }
            
        });
        request.setUrl(ApiConfig.getInstance().getBankInfoUrl());
        // The card number is the only parameter sent.
        request.addParam("banknumber", bankNumber);
        request.execute();        
    }

    @Override
    public void checkVerifyCode(String verifyValue, int type) {
        // The verify outcome is reported with 805306376 on success and 805306377 otherwise.
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {

            @Override
            public void onResponse(Object source, ResponseEvent event, DynaCommonResult result) {
                if (ResponseEvent.isFinish(event)){
                    if (ResponseEvent.SUCCESS == event){
                        postMessage(805306376, result);
                    } else {
                        postEmptyMessage(805306377);
                    }
                }
            }
            
        });
        request.setUrl(ApiConfig.getInstance().getProtocolConfirmUrl());
        request.addParam("verifyValue", verifyValue);
        // type is boxed to Integer before it is added.
        request.addParam("type", Integer.valueOf(type));
        request.execute();
    }
}
