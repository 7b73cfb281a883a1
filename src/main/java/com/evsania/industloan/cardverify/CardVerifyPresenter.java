/*
 * Sends identity-card data to the server through three asynchronous requests and reports each
 * outcome as a message from the presenter. submitCardInfo posts the typed card fields.
 * recognizeIdCard asks the server to read a card from an uploaded file id. submitMediaIds sends
 * media ids with an entry type and validity dates. Each callback acts only when ProtocolType
 * reports the request finished; it then posts the result object under a success code, or an empty
 * message under the code one higher, so the handler of the presenter's messages tells the outcomes
 * apart by code alone.
 */
package com.evsania.industloan.cardverify;

import android.content.Context;

import com.evsania.industloan.api.base.ApiCallback;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.api.base.dyna.DynaRequest;
import com.evsania.industloan.api.idcard.IDCardRequest;
import com.evsania.industloan.api.idcard.data.IDCardResult;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.model.CardInfo;
import com.evsania.industloan.platform.base.presenter.BasePresenter;
import com.evsania.industloan.platform.net.base.ProtocolType;

public class CardVerifyPresenter extends BasePresenter implements CardVerifyView {

    public CardVerifyPresenter(Context context) {
        super(context);
    }

    @Override
    public void submitCardInfo(CardInfo cardInfo) {
        // Events that are not finishing ones fall through with no message. A finished event posts
        // the DynaCommonResult on success, and any other finish posts an empty message with no
        // payload, so the handler never sees the server's reply on failure.
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, DynaCommonResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(805306369, responseObject);
                    } else {
                        //上传信息失败
                        postEmptyMessage(805306370);
                    }
                }
            }
        });

        // Each CardInfo field goes under its own form key and is read as stored, with no checks,
        // so unset fields are handed to addParam unchanged.
        request.setUrl(ApiConfig.getInstance().getSaveCardUrl());
        request.addParam("cardname", cardInfo.cardname);
        request.addParam("cardno", cardInfo.cardno);
        request.addParam("posimageid", cardInfo.posimageid);
        request.addParam("oppimageid", cardInfo.oppimageid);
        request.addParam("entertype", cardInfo.entertype);
        request.addParam("starttime", cardInfo.starttime);
        request.addParam("endtime", cardInfo.endtime);
        request.addParam("race", cardInfo.race);

        request.execute();
    }

    @Override
    public void recognizeIdCard(String fileId) {
        IDCardRequest request = new IDCardRequest(this, new ApiCallback<IDCardResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, IDCardResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(805306371, responseObject);
                    } else {
                        //身份证识别失败
                        postEmptyMessage(805306372);
                    }
                }
            }
        });

        // Unlike the DynaRequest calls, no URL or params are set here; the only input is the
        // fileId field, and it must be assigned before execute.
        request.fileId = fileId;
        request.execute();
    }

    @Override
    public void submitMediaIds(String mediaIds, int entertype, String starttime, String endtime) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, DynaCommonResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(27, responseObject);
                    } else {
                        //上传mediaIds失败
                        postEmptyMessage(28);
                    }
                }
            }
        });
        // entertype arrives as an int here, while submitCardInfo passes cardInfo.entertype as the
        // model holds it.
        request.addParam("mediaIds", mediaIds);
        request.addParam("entertype", entertype);
        request.addParam("starttime", starttime);
        request.addParam("endtime", endtime);
        request.setUrl(ApiConfig.getInstance().getSaveCardVivoUrl());

        request.execute();
    }
}
