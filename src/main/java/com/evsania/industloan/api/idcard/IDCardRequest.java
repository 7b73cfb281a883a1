/*
 * Sends an uploaded file's id to the ID-card URL from ApiConfig and turns the returned card fields
 * into an IDCardInfo on an IDCardResult. Parsing runs only after ApiRequest has seen code 200 or a
 * file response.
 */
package com.evsania.industloan.api.idcard;

import com.evsania.industloan.api.base.ApiCallback;
import com.evsania.industloan.api.base.ApiRequest;
import com.evsania.industloan.api.idcard.data.IDCardResult;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.model.IDCardInfo;
import com.evsania.industloan.platform.api.base.CommonResult;
import com.evsania.industloan.platform.net.base.ResultItem;

/**
 * 获取文件上传结果
 */
public class IDCardRequest extends ApiRequest {

    /**
     * Must be set before execute(), because addParams sends it as the only request-specific
     * parameter.
     */
    public String fileId;

    public IDCardRequest(Object caller, ApiCallback callback) {
        super(caller, callback);
    }

    protected IDCardResult newIdCardResult() {
        return new IDCardResult();
    }

    @Override
    protected CommonResult createResult() {
        return newIdCardResult();
    }

    @Override
    protected void addParams() {
        request.addParam("fileId", fileId);
    }


    /**
     * "data":{
     * "address":"XXX",  // 地址
     * "cardNo":"xxxxxxxxxxxxxxxxxx", // 身份证号
     * "brithday":"yyyy-MM-dd",	//出生年月日
     * "sex":"M",	//性别
     * "cardName":"XXX",		//姓名
     * "race":"XXX"		//民族
     * },
     * "code":200,
     * "msg":"成功"
     */
    protected void parseIdCardInfo(IDCardResult result, ResultItem dataItem) {
        // A null item, as passed for file responses, leaves idCardInfo null.
        if (dataItem != null) {
            // A code other than 200 leaves idCardInfo null.
            if (dataItem.getInt("code") != 200) {
                return;
            }
            // The card fields sit in the nested data object, not in the envelope; a missing data
            // object leaves idCardInfo null.
            ResultItem obj = (ResultItem) dataItem.get("data");
            if (obj == null) {
                return;
            }
            IDCardInfo idCardInfo = new IDCardInfo();
            idCardInfo.address = obj.getString("address");
            idCardInfo.cardNo = obj.getString("cardNo");
            idCardInfo.brithday = obj.getString("brithday");
            idCardInfo.sex = obj.getString("sex");
            idCardInfo.cardName = obj.getString("cardName");
            idCardInfo.race = obj.getString("race");
            result.idCardInfo = idCardInfo;
        }


    }

    @Override
    protected void parseData(CommonResult result, ResultItem dataItem) {
        // The cast holds because createResult always returns an IDCardResult.
        parseIdCardInfo((IDCardResult) result, dataItem);
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getInstance().getFaceIdcardUrl();
    }
}
