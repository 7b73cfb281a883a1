/*
 * Runs the home screen's network calls. Each method builds a DynaRequest with this presenter and
 * an anonymous ApiCallback, points it at a URL from the ApiConfig singleton, adds any parameters
 * and executes it. Replies arrive later in onResponse, which reports a finished request through
 * postMessage with a payload on success or postEmptyMessage on failure. Most methods use one
 * numeric code for each outcome, while loadHomeStatus picks between three pairs. Some replies have
 * side effects: loadStatus caches raw data in DataCache, and loadHomeStatus parses a
 * HomeStatusInfo and saves it to a file. The class holds no fields of its own.
 */
package com.evsania.industloan.presenter.manager;

import android.content.Context;

import com.evsania.industloan.api.base.ApiCallback;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.api.base.dyna.DynaRequest;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.model.HomeStatusInfo;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.net.base.ProtocolType;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.presenter.base.BaseLoanModel;
import com.evsania.industloan.utils.AppDataParser;
import com.evsania.industloan.utils.ActivityNavigator;

public class HomePresenter extends BaseLoanModel implements HomeView {

    public HomePresenter(Context context) {
        super(context);
    }


    @Override
    public void loadStatus() {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                // Only events accepted by isFinish are handled, and any other event falls through
                // without posting. Every callback in this class uses the same guard.
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        //在存储本地数据
                        if (result.retcode == 200
                                && result.data != null) {
                            // The cache is written only when retcode is 200 and data is non-null.
                            // The success message below is posted for any retcode, so receivers
                            // also see non-200 results.
                            DataCache.getInstance().put("key_tem_status", result.data.getJsonString());
                        }
                        postMessage(1610612745, result);
                    } else {
                        // On failure no result object is passed on, only the code.
                        postEmptyMessage(1610612746);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getMainStatusUrl());
        request.execute();
    }


    @Override
    public void loadHomeStatus(final int hashCode, final int type) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {

            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    // The caller's hashCode is written onto the raw result on every finished
                    // event. The messages below post the parsed HomeStatusInfo or nothing, not
                    // this result object itself.
                    result.hashCode = hashCode;
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        // type picks the reporting codes: 0 has its own pair, 2 has another, and
                        // any other value (for example 1 or -1) uses the third pair.
                        if (type == 0) {
                            if (result.retcode == 200) {
                                HomeStatusInfo info = AppDataParser.parseHomeStatus(result);
                                postMessage(1610612767, info);
                                // The object just posted is also persisted under the
                                // PreferenceStore context. All three branches write the same file
                                // name.
                                ActivityNavigator.saveObject(
                                        PreferenceStore.getContext(), "HomeStatusInfo.dat",
                                        info);
                            } else {
                                // Only type 0 reports a non-200 reply, posting null under the
                                // success code so the receiver tells it apart by the null payload.
                                postMessage(1610612767, null);
                            }
                        } else if (type == 2) {
                            // For type 2 a non-200 reply posts nothing and saves nothing.
                            if (result.retcode == 200) {
                                HomeStatusInfo info = AppDataParser.parseHomeStatus(result);
                                postMessage(1610612763, info);
                                ActivityNavigator.saveObject(
                                        PreferenceStore.getContext(), "HomeStatusInfo.dat",
                                        info);
                            }
                        } else {
                            // The same rule holds for every other type: a non-200 reply leaves no
                            // message and no saved file.
                            if (result.retcode == 200) {
                                HomeStatusInfo info = AppDataParser.parseHomeStatus(result);
                                postMessage(1610612739, info);
                                ActivityNavigator.saveObject(
                                        PreferenceStore.getContext(), "HomeStatusInfo.dat",
                                        info);
                            }
                        }
                    } else {
                        // Transport failures are reported for every type, each with its own
                        // empty-message code.
                        if (type == 0) {
                            postEmptyMessage(1610612777);
                        } else if (type == 2) {
                            postEmptyMessage(1610612764);
                        } else {
                            postEmptyMessage(1610612740);
                        }
                    }
                }
            }
        });
        // The URL is the same for every type, so type changes only how the reply is reported,
        // never what is requested.
        request.setUrl(ApiConfig.getInstance().getMoreInfoListUrl());
        request.execute();
    }


    @Override
    public void submitAgreement(String isSubmit, String agreeSendSync) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        postMessage(1610612741, result);
                    } else {
                        postEmptyMessage(1610612742);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getSubmitCreditUrl());
        // isSubmit is forwarded exactly as the caller gives it.
        request.addParam("isSubmit", isSubmit);
        // agreeSendSync is always sent. When isNotEmpty rejects the value, an empty string goes in
        // its place, so the server always receives the key.
        if (StringUtils.isNotEmpty(agreeSendSync))
            request.addParam("agreeSendSync", agreeSendSync);
        else
            request.addParam("agreeSendSync", "");
        // subtype is fixed at "1" on every call, whatever the arguments.
        request.addParam("subtype", "1");
        request.execute();
    }

    @Override
    public void loadConfig() {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        postMessage(1610612743, result);
                    } else {
                        postEmptyMessage(1610612744);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getHomeConfigUrl());
        request.execute();
    }


    @Override
    public void bindThirdAccount(String thirdAccount, int authstatus, int type, String thirdcode, String smscode) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        // The raw result is posted without checking retcode, so the receiver must
                        // inspect it.
                        postMessage(1610612747, result);
                    } else {
                        postEmptyMessage(1610612748);
                    }
                }
            }
        });
        // All five values are sent as given with no emptiness checks. authstatus and type go
        // through the int overload of addParam.
        request.addParam("thirdaccount", thirdAccount);
        request.addParam("authstatus", authstatus);
        request.addParam("type", type);
        request.addParam("thirdcode", thirdcode);
        request.addParam("smscode", smscode);
        request.setUrl(ApiConfig.getInstance().getSubmitMoreInfoUrl());
        request.execute();
    }

    @Override
    public void loadNotice() {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        postMessage(1610612749, result);
                    } else {
                        postEmptyMessage(1610612750);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getBankListUrl());
        request.execute();
    }


    @Override
    public void sendCaptcha(String captype) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        postMessage(1610612751, result);
                    } else {
                        postEmptyMessage(1610612752);
                    }
                }
            }
        });
        // Unlike agreeSendSync, an empty captype is left out entirely rather than sent as an empty
        // string.
        if (StringUtils.isNotEmpty(captype))
            request.addParam("captype", captype);
        request.setUrl(ApiConfig.getInstance().getProgressUrl());
        request.execute();
    }

    @Override
    public void loadRecord(int hashCode) {
        // The parameter is copied into a final local so the anonymous callback can capture it.
        final int code = hashCode;
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    // The tag is set before branching, but only the success path posts this
                    // result, so a failure carries no hashCode.
                    result.hashCode = code;
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        postMessage(1610612757, result);
                    } else {
                        postEmptyMessage(1610612758);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getCancelAccountUrl());
        request.execute();
    }

    @Override
    public void submitAmount(int amount) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        postMessage(805306375, result);
                    } else {
                        postEmptyMessage(805306376);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getSaveApplyAmountUrl());
        // amount is sent as an int, and the method itself does not check its range.
        request.addParam("amount", amount);
        request.execute();
    }

    @Override
    public void loadMenu() {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        postMessage(23, result);
                    } else {
                        postEmptyMessage(24);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getCountdownStatusUrl());
        request.execute();
    }


    @Override
    public void loadItem(String index) {
        // This is the only method that posts nothing on either outcome, so callers get no
        // completion signal.
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    // The response is not used.
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getClearTabNumUrl());
        // index is sent unchanged, with no emptiness check.
        request.addParam("index", index);
        request.execute();
    }


    @Override
    public void loadCount(int hashCode) {
        // Copied to a final local for capture by the callback, as in loadRecord.
        final int code = hashCode;
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    // As in loadRecord, only the success message carries the tagged result.
                    result.hashCode = code;
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        postMessage(25, result);
                    } else {
                        postEmptyMessage(26);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getSubmitUpgradeUrl());
        request.execute();
    }

    @Override
    public void loadSettings() {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        // The result goes to the receiver without any retcode check.
                        postMessage(29, result);
                    } else {
                        postEmptyMessage(30);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getActivationLimitUrl());
        request.execute();
    }
}
