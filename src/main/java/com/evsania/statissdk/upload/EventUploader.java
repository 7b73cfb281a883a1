/*
 * Sends one batch of stored events to the configured upload URL as a POST and reports the result
 * to an UploadCallback. upload records the batch's row ids and fills the request with device
 * fields from CommonInfo, app and user fields, and the JSON payload, then executes it. When the
 * response arrives, responseListener turns it into either onUploadSuccess with those ids or
 * onUploadFailed. Because eventIds is a single field, a second upload started before the first
 * response arrives replaces the ids that the first success will report.
 */
package com.evsania.statissdk.upload;

import android.text.TextUtils;

import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.platform.base.prefs.AppConfig;
import com.evsania.industloan.platform.net.base.DownloadResult;
import com.evsania.industloan.platform.net.base.ProtocolType;
import com.evsania.industloan.platform.net.base.ResponseListener;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.platform.net.http.HttpRequest;
import com.evsania.industloan.platform.net.http.ResponseDataType;
import com.evsania.industloan.platform.util.DateUtil;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.statissdk.config.SdkConfig;
import com.evsania.statissdk.model.CommonInfo;

public class EventUploader {
    private UploadCallback callback;
    /**
     * Set by upload and read by responseListener, which ties a reported success to the ids of the
     * batch that was sent.
     */
    private String eventIds;

    /**
     * Success needs both a SUCCESS event and a parsed body whose code is 200; a null body or any
     * other code leads to onUploadFailed. ERROR and NO_NETWORK also fail, and any other response
     * event calls no callback at all.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(ProtocolType.ResponseEvent responseEvent, DownloadResult result) {
            if (ProtocolType.ResponseEvent.SUCCESS == responseEvent) { // 数据请求成功
                ResultItem item = result.getResult(ResultItem.class);
                if (item != null) {
                    if (item.getInt("code") == 200) {
                        callback.onUploadSuccess(eventIds);
                        Logger.info("StatisNetEngine", "-->事件上传成功");
                        return;
                    } else {
                        Logger.error("StatisNetEngine", "-->事件上传失败，msg=" + item.getString("msg"));
                    }
                }
                /**
                 * 如果不成功,同样走失败的回调
                 */
                callback.onUploadFailed();
            } else if (ProtocolType.ResponseEvent.ERROR == responseEvent
                    || ProtocolType.ResponseEvent.NO_NETWORK == responseEvent) {
                callback.onUploadFailed();
                Logger.error("StatisNetEngine", "-->事件上传失败，无网络或者404、500等");
            }
        }
    };

    public EventUploader(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Read from SdkConfig.uploadUrl on every upload, so a changed URL applies from the next batch
     * on.
     */
    private String uploadUrl;

    /**
     * params[0] is the JSON payload and params[1] the comma-separated row ids, e.g. "3,8,12".
     * With fewer than two elements this throws before any request is built.
     */
    public void upload(CommonInfo commonInfo, String... params) {
        this.eventIds = params[1];
        this.uploadUrl = SdkConfig.uploadUrl;
        // A null or empty URL ends the upload with the failure callback before any request is
        // built, so the caller still hears that the batch did not go out.
        if (TextUtils.isEmpty(uploadUrl)) {
            if (callback != null)
                callback.onUploadFailed();
            Logger.info("StatisNetEngine", "-->上传地址为空，停止上传。");
            return;
        }
        HttpRequest request = new HttpRequest(responseListener);
        request.setUrl(uploadUrl);
        request.setMethod(ResponseDataType.HttpMethod.POST);
        request.setResponseDataType(ResponseDataType.JSON);
        request.addParam("productId", commonInfo.productId);
        request.addParam("sdkVersion", commonInfo.sdkVersion);
        request.addParam("appVersion", commonInfo.appVersion);
        request.addParam("channel", commonInfo.channel);
        request.addParam("model", commonInfo.model);
        request.addParam("deviceId", commonInfo.deviceId);
        request.addParam("mobileSystem", commonInfo.mobileSystem);
        request.addParam("mac", commonInfo.mac);
        request.addParam("osVersion", commonInfo.osVersion);
        // dataUploadTime is epoch milliseconds, while timestamp below is the current time
        // formatted as yyyyMMddHHmmss text.
        request.addParam("dataUploadTime", System.currentTimeMillis());
        request.addParam("token", UserContext.token);
        request.addParam("ver", AppConfig.versionName);
        request.addParam("verno", AppConfig.versionNo);
        request.addParam("vertype", AppConfig.versionType);
        request.addParam("deviceType", AppConfig.deviceType);
        request.addParam("timestamp", DateUtil.formatNow("yyyyMMddHHmmss"));
        request.addParam("channelId", AppConfig.channelId);
        // The event payload from params[0] is sent under the json key, alongside all the fields
        // above.
        request.addParam("json", params[0]);
        request.execute();
    }

}
