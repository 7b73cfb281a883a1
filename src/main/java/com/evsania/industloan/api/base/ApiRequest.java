/*
 * Base class for a POST call to the server: a subclass supplies the URL, its own parameters, a
 * fresh result object and the parsing of a successful payload. execute() builds an HttpRequest,
 * lets the subclass add parameters, then adds a token header and shared device and version
 * parameters before sending. Each response event is routed through handleResponse, which builds a
 * result, fills it by event type and passes it to the callback with the stored caller. Server
 * errors and transport failures also go to MessageBus and the statistics API.
 */
package com.evsania.industloan.api.base;

import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.platform.api.base.CommonResult;
import com.evsania.industloan.platform.api.base.SizeInfo;
import com.evsania.industloan.platform.base.manager.MessageBus;
import com.evsania.industloan.platform.base.prefs.AppConfig;
import com.evsania.industloan.platform.net.base.DownloadResult;
import com.evsania.industloan.platform.net.base.ProtocolType.ResponseEvent;
import com.evsania.industloan.platform.net.base.ResponseListener;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.platform.net.http.HttpRequest;
import com.evsania.industloan.platform.net.http.ResponseDataType;
import com.evsania.industloan.platform.net.http.ResponseDataType.RequestType;
import com.evsania.industloan.platform.util.DateUtil;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.statissdk.tracking.StatisApi;
import com.evsania.statissdk.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class ApiRequest<T extends CommonResult> {

    protected String tag = getClass().getSimpleName();
    protected Object caller;
    protected ApiCallback<T> callback;
    /**
     * Set by execute(); handleResponse and reportError read it, so they rely on execute() having
     * run first.
     */
    protected HttpRequest request;

    public ApiRequest(Object caller, ApiCallback<T> callback) {
        this.caller = caller;
        this.callback = callback;
    }

    private void handleResponse(ResponseEvent event, DownloadResult downloadResult) {
        T result = null;
        try {

            // On START no result is built, so the callback receives null; every other event gets a
            // fresh result from createResult().
            if (event != ResponseEvent.START) {
                result = createResult();
                // Only upload and download requests get a progress holder; for any other request a
                // PROGRESS event is dropped below without a callback.
                if (RequestType.DOWNLOAD == request.getRequestType() || RequestType.UPLOAD == request.getRequestType()) {
                    result.progress = new SizeInfo();
                }
            }
            if (event == ResponseEvent.SUCCESS) {
                handleResultItem(result, downloadResult);
            } else if (event == ResponseEvent.ERROR || event == ResponseEvent.CANCEL) {
                handleError(result, downloadResult);
            } else if (event == ResponseEvent.PROGRESS) {
                if (result.progress == null) {
                    Logger.info(tag, "no progress no docallBack:" + result);
                    return;
                }
                handleProgress(result, downloadResult);
            } else if (event == ResponseEvent.NO_NETWORK) {
                // NO_NETWORK only posts a bus message; the callback still runs, with an empty
                // result.
                MessageBus.getInstance().sendEmpty(1000007);
            }
            callback.onResponse(caller, event, result);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "doCallBack Exception:" + e.toString());
        }
    }

    protected void handleResultItem(T result, DownloadResult downloadResult) {
        if (downloadResult != null) {
            // File responses carry no JSON envelope: retcode is forced to -1 and parseData gets a
            // null item, so subclasses must accept null.
            if (request.getResponseDataType() == ResponseDataType.FILE) {
                result.retcode = -1;
                parseData(result, null);
                return;
            }
            ResultItem obj = downloadResult.getResult(ResultItem.class);
            if (obj != null) {
                // A missing code yields -1, which falls into the error branch below.
                result.retcode = obj.getInt("code", -1);
                result.msg = obj.getString("msg");
                result.setJsonString(obj.getJsonString());

                // Only code 200 is parsed; for example, code 2 skips parseData, posts bus message
                // 1000006 and is reported to statistics with its message.
                if (result.retcode == 200) {
                    parseData(result, obj);
                } else {
                    showErrorCode(result.retcode);
                    reportError(result.retcode + "", result.msg);
                }
            }
        }
    }

    // forwards server error codes to the app as messages
    private void showErrorCode(int errorCode) {
        // Codes 1000000 and 1000002 to 1000006 are forwarded under the same bus id, code 2 shares
        // id 1000006, code 1 has its own id, and every other code posts nothing.
        if (errorCode == 1) {
            MessageBus.getInstance().sendEmpty(268435459);
        } else if (errorCode == 2) {
            MessageBus.getInstance().sendEmpty(1000006);
        } else if (errorCode == 1000000) {
            MessageBus.getInstance().sendEmpty(1000000);
        } else if (errorCode == 1000002) {
            MessageBus.getInstance().sendEmpty(1000002);
        } else if (errorCode == 1000003) {
            MessageBus.getInstance().sendEmpty(1000003);
        } else if (errorCode == 1000004) {
            MessageBus.getInstance().sendEmpty(1000004);
        } else if (errorCode == 1000005) {
            MessageBus.getInstance().sendEmpty(1000005);
        } else if (errorCode == 1000006) {
            MessageBus.getInstance().sendEmpty(1000006);
        }
    }

    protected void handleError(T result, DownloadResult downloadResult) {
        if (downloadResult != null) {
            // Reached for both ERROR and CANCEL; an error object from the download is copied and
            // reported, and without one the result carries no error.
            result.error = downloadResult.getError();
            if (result.error != null) {
                reportError(result.error.getErrorCode(), result.error.getErrorMessage());
            }
        }
    }

    private void reportError(String code, String message) {
        // Skipped when execute() has not yet set the request; otherwise the URL, code and message
        // go to the statistics API as one JSON parameter.
        if (request != null) {
            String url = request.getUrl();
            Map<String, String> options = new HashMap<>();
            options.put("currEventParams", JsonUtils.toJsonObject(new String[]{"url", "code", "message"}, new String[]{url, code, message}));
            StatisApi.error("", options);
        }
    }

    protected void handleProgress(T result, DownloadResult downloadResult) {
        result.progress.totalSize = downloadResult.getTotalSize();
        result.progress.completeSize = downloadResult.getCompleteSize();
    }


    /**
     * Receives the whole response envelope on code 200, or null for file responses.
     */
    protected abstract void parseData(T result, ResultItem dataItem);

    protected abstract T createResult();


    protected abstract void addParams();

    protected abstract String getUrl();

    public final void execute() {
        request = new HttpRequest(new ResponseListener() {
            @Override
            public void onResponse(ResponseEvent event, DownloadResult downloadResult) {
                handleResponse(event, downloadResult);
            }
        });
        request.setMethod(ResponseDataType.HttpMethod.POST);
        request.setCharset("UTF-8");
        String url = getUrl();
        request.setUrl(url);
        // Runs after the request exists so subclasses can call request.addParam; their parameters
        // come before the shared ones added below.
        addParams();
        request.addHeader("token", UserContext.token);
        // The token itself is never logged, only whether it is null.
        Logger.debug(tag, "-->request token = " + (UserContext.token == null ? "null" : "***"));
        request.addParam("ver", AppConfig.versionName);
        request.addParam("verno", AppConfig.versionNo);
        request.addParam("deviceId", AppConfig.sessionDeviceId);
        request.addParam("deviceType", AppConfig.deviceType);
        request.addParam("timestamp", DateUtil.formatNow("yyyyMMddHHmmss"));
        request.addParam("productid", AppConfig.productId);
        request.addParam("channelId", AppConfig.channelId);
        request.addParam("deviceToken", AppConfig.deviceToken);
        request.addParam("vertype", AppConfig.versionType);
        request.addParam("mjbname", AppConfig.appName);
        request.execute();
    }
}
