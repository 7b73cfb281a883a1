/*
 * Issues the app's network calls through DynaRequest and reports each outcome as a numeric message
 * code via the inherited postMessage and postEmptyMessage. Every method follows the same path:
 * build a request with an anonymous ApiCallback, set an endpoint from the ApiConfig singleton, add
 * parameters, then execute. The callback branches on the ProtocolType.ResponseEvent it receives,
 * usually posting the DynaCommonResult on success and an empty message on failure. Some methods
 * use an argument only to choose which code to post, without sending it to the server. The class
 * keeps no fields of its own, so calls do not depend on each other's order.
 */
package com.evsania.industloan.presenter.request;

import android.content.Context;

import com.evsania.industloan.api.device.bean.DeviceInfo;
import com.evsania.industloan.api.base.ApiCallback;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.api.base.dyna.DynaRequest;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.platform.base.prefs.AppConfig;
import com.evsania.industloan.platform.net.base.ProtocolType;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.presenter.base.BaseLoanModel;
import com.evsania.industloan.utils.AppDataParser;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoanRequestModel extends BaseLoanModel implements LoanRequestApi {

    public LoanRequestModel(Context context) {
        super(context);
    }

    /**
     * Sends the phone and type to the SMS code endpoint. The type is both a request parameter and
     * the selector for which result code is posted: 1 and 8 have their own codes, and every other
     * value shares a third pair.
     */
    @Override
    public void sendSmsCode(final int requestId, String phoneNum, final int type) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult response) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    // Stamps the caller's requestId onto the response before any branch runs, so
                    // the result can be matched to the call; on the failure path for types other
                    // than 1 and 8 only an empty message is posted, so the id is not delivered
                    // there.
                    response.hashCode = requestId;
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        //++++++++++++++++++++++++++++++++++++++++++++++++++++请求成功
                        if (type == 1) {
                            // For example, type 1 succeeding posts 268435562 with the response,
                            // while type 1 failing posts 268435563 with the same stamped response.
                            postMessage(268435562, response);
                        } else if (type == 8) {
                            postMessage(268435564, response);
                        } else {
                            postMessage(268435462, response);
                        }
                    } else {
                        //++++++++++++++++++++++++++++++++++++++++++++++++请求失败
                        if (type == 1) {
                            postMessage(268435563, response);
                        } else if (type == 8) {
                            postMessage(268435565, response);
                        } else {
                            postEmptyMessage(268435463);
                        }
                    }

                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getSendPhoneCodeUrl());
        request.addParam("phone", phoneNum);
        request.addParam("type", type);
        request.execute();
    }

    /**
     * Uploads every file in one request to the upload endpoint; saveType is passed through, while
     * fileType is never sent and only picks the success code.
     */
    @Override
    public void uploadFiles(List<File> files, final int saveType, final int fileType) {
        // A null or empty list returns before any request is built, so no message of any kind is
        // posted for that call.
        if (files == null || files.size() <= 0) {
            return;
        }
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult response) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        //++++++++++++++++++++++++++++++++++++++++++++++++++++请求成功
                        if (fileType == 1) {
                            // Example: fileType 2 posts 268435538 on success; any value other than
                            // 1, 2 or 3 falls to 268435464, and failure posts 268435465 whatever
                            // the fileType.
                            postMessage(268435537, response);
                        } else if (fileType == 2) {
                            postMessage(268435538, response);
                        }else if (fileType == 3) {
                            postMessage(268435539, response);
                        }else {
                            postMessage(268435464, response);
                        }
                    } else {
                        //++++++++++++++++++++++++++++++++++++++++++++++++请求失败
                        postEmptyMessage(268435465);
                    }
                } else if (ProtocolType.ResponseEvent.PROGRESS == event) {
                    // Progress events are handled outside the finished branch, each one posting
                    // the current response under its own code, separate from the final success or
                    // failure message.
                    postMessage(268435466, response);
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getUploadUrl());
        for (int i = 0; i < files.size(); i++) {
            // All files are added under the same key, file, in list order.
            request.addParam("file", files.get(i));
        }
        // systemId is always sent as 1 whatever the arguments.
        request.addParam("systemId", 1);
        request.addParam("saveType", saveType);
        request.execute();
    }
    /**
     * Queries the check-update endpoint with no parameters; type is never sent and only chooses
     * the posted code, so types other than 0, 1 and 2 post nothing on either outcome.
     */
    @Override
    public void loadStatus(final int type) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult response) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        //++++++++++++++++++++++++++++++++++++++++++++++++++++请求成功
                        if (type == 0) {
                            postMessage(268435467, response);
                        }else if (type == 1){
                            postMessage(268435567, response);
                        }  else if (type == 2){
                            postMessage(268435579, response);
                        }
                    } else {
                        //++++++++++++++++++++++++++++++++++++++++++++++++请求失败
                        if (type == 0) {
                            postEmptyMessage(268435468);
                        }else if (type == 1){
                            postEmptyMessage(268435578);
                        }else if (type == 2){
                            // For type 2, failure posts the same code as success, 268435579, again
                            // with the response object.
                            postMessage(268435579, response);
                        }
                    }

                }
            }
        });

        request.setUrl(ApiConfig.getInstance().getCheckUpdateUrl());
        request.execute();
    }


    /**
     * Loads app settings from the init endpoint without parameters, posting the response on
     * success and an empty message on failure.
     */
    @Override
    public void fetchSettings() {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult response) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        //++++++++++++++++++++++++++++++++++++++++++++++++++++请求成功
                        postMessage(268435469, response);
                    } else {
                        //++++++++++++++++++++++++++++++++++++++++++++++++请求失败
                        postEmptyMessage(268435470);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getInitUrl());
        request.execute();
    }

    /**
     * Posts feedback to the suggestion endpoint; the keys sent drop the underscores, for example
     * suggest_content goes out as suggestcontent.
     */
    @Override
    public void submitFeedback(String suggest_content, String contact_way, String help_type_id) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult response) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        //++++++++++++++++++++++++++++++++++++++++++++++++++++请求成功
                        postMessage(268435471, response);
                    } else {
                        //++++++++++++++++++++++++++++++++++++++++++++++++请求失败
                        postEmptyMessage(268435472);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getSuggestUrl());
        request.addParam("suggestcontent", suggest_content);
        request.addParam("contactway", contact_way);
        request.addParam("helptypeid", help_type_id);
        request.execute();
    }

    /**
     * Sends the last-sync time for each list plus device details to the endpoint from
     * getFaceIdcardUrl, and hands the result to AppDataParser.saveAppConfig before posting
     * 268435473 on every outcome that reaches the callback branches.
     */
    @Override
    public void syncAppInfo(String bankListTime, String areaListTime, String cashPurposeTime, String iosAppListTime, String inComelistTime, DeviceInfo deviceInfo) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult response) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        //++++++++++++++++++++++++++++++++++++++++++++++++++++请求成功
                        AppDataParser.saveAppConfig(response);

                    } else {
                        //++++++++++++++++++++++++++++++++++++++++++++++++请求失败
                        AppDataParser.saveAppConfig(null);
                    }
                    // Success and failure both post 268435473 with the response; only the argument
                    // passed to saveAppConfig differs, the response on success and null on
                    // failure.
                    postMessage(268435473, response);
                }else if (event == ProtocolType.ResponseEvent.ERROR || event == ProtocolType.ResponseEvent.NO_NETWORK) {
                          AppDataParser.saveAppConfig(null);
                          postEmptyMessage(268435473);
                }

            }
        });
        request.setUrl(ApiConfig.getInstance().getFaceIdcardUrl());
        request.addParam("banklistTime", bankListTime);
        request.addParam("arealistTime", areaListTime);
        request.addParam("cashpurposeTime", cashPurposeTime);
        // Key spellings and casing, such as IosAppListTime and incomlistTime, are sent exactly as
        // written here.
        request.addParam("IosAppListTime", iosAppListTime);
        request.addParam("incomlistTime", inComelistTime);
        // deviceInfo is read field by field here, so it must not be null.
        request.addParam("imsi", deviceInfo.imsi);
        request.addParam("serialnumber", deviceInfo.serialNumber);
        request.addParam("androidid", deviceInfo.androidId);
        request.addParam("mac", deviceInfo.mac);
        request.addParam("brand", deviceInfo.brand);
        request.addParam("version", deviceInfo.version);
        request.addParam("model", deviceInfo.model);
        request.addParam("memory", deviceInfo.memory);
        request.addParam("totalspace", deviceInfo.totalSpace);
        request.addParam("availablespace", deviceInfo.availableSpace);
        request.execute();
    }


    /**
     * Sends phone and type to the image-code check endpoint; unlike sendSmsCode, type does not
     * change which code is posted.
     */
    @Override
    public void checkPhone(String phone, int type) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult response) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        //++++++++++++++++++++++++++++++++++++++++++++++++++++请求成功
                        postMessage(268435480, response);
                    } else {
                        //++++++++++++++++++++++++++++++++++++++++++++++++请求失败
                        postEmptyMessage(268435481);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getImageCodeCheckUrl());
        request.addParam("phone", phone);
        request.addParam("type", type);
        request.execute();
    }

    /**
     * Generic request: the map supplies both the endpoint and the parameters, and both outcomes
     * post the response stamped with hashCode, 268435484 on success and 268435485 on failure.
     */
    @Override
    public void requestUrl(final int hashCode,Map<String, String> prams) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult response) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    response.hashCode = hashCode;
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        //++++++++++++++++++++++++++++++++++++++++++++++++++++请求成功
                        postMessage(268435484, response);
                    } else {
                        //++++++++++++++++++++++++++++++++++++++++++++++++请求失败
                        postMessage(268435485, response);
                    }
                }
            }
        });

        // The endpoint comes from the url entry of the same map that holds the parameters.
        String url = prams.get("url");
        request.setUrl(url);

        Set<Map.Entry<String, String>> set = prams.entrySet();
        Iterator<Map.Entry<String, String>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String value = entry.getValue();
            // Values that StringUtils.isEmpty rejects are sent as an empty string, so an entry id
            // mapped to null goes out as id with an empty value.
            if (StringUtils.isEmpty(value)) {
                value = "";
            }
            // The url entry already set the endpoint above and is skipped so it is not sent again
            // as a parameter.
            if (entry.getKey().equals("url")) {
                continue;
            }
            request.addParam(entry.getKey(), value);
        }

        request.execute();
    }

    /**
     * Loads the agreement from the visit-agree endpoint with no parameters.
     */
    @Override
    public void fetchAgreement() {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult response) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {

                        //++++++++++++++++++++++++++++++++++++++++++++++++++++请求成功
                        postMessage(268435477, response);
                    } else {
                        //++++++++++++++++++++++++++++++++++++++++++++++++请求失败
                        postEmptyMessage(268435478);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getVisitAgreeUrl());
        request.execute();
    }

    /**
     * Sends the current user's details to the push-collect endpoint: account id, merchant code as
     * source, sign key as appid, and device brand.
     */
    @Override
    public void uploadAppInfo() {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult response) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        //++++++++++++++++++++++++++++++++++++++++++++++++++++请求成功
                        postMessage(268435492, response);
                    } else {
                        //++++++++++++++++++++++++++++++++++++++++++++++++请求失败
                        postEmptyMessage(268435493);
                    }
                }
            }
        });


        // UserContext.getCurrentUser() is used directly, so a current user must exist before this
        // is called.
        request.addParam("userId", UserContext.getCurrentUser().getAccountId());//设置用户id
        request.addParam("source", AppConfig.merchantCode);
        request.addParam("appid", AppConfig.signKey);
        request.addParam("brand", ActivityUtil.getBrand());

        request.setUrl(ApiConfig.getInstance().getPushCollectUrl());
        request.execute();
    }

    /**
     * Sends the same user, source and appid fields as uploadAppInfo, without brand, to the
     * push-unbind endpoint; the callback ignores every event, so nothing is posted whatever the
     * outcome.
     */
    @Override
    public void reportAppUsage() {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult response) {
            }
        });



        request.setUrl(ApiConfig.getInstance().getPushUnbindUrl());
        // Requires a current user, as in uploadAppInfo.
        request.addParam("userId", UserContext.getCurrentUser().getAccountId());//设置用户id
        request.addParam("source", AppConfig.merchantCode);
        request.addParam("appid", AppConfig.signKey);
        request.execute();
    }

    /**
     * Marks the template event msgId as read at its endpoint, sending it under the key tmpid.
     */
    @Override
    public void fetchTemplate(int hashCode, String msgId) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult response) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    response.hashCode =  hashCode;
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        //++++++++++++++++++++++++++++++++++++++++++++++++++++请求成功
                        postMessage(268435486, msgId);
                    } else {
                        //++++++++++++++++++++++++++++++++++++++++++++++++请求失败
                        postEmptyMessage(268435487);
                    }
                }
            }
        });
        request.setUrl(ApiConfig.getInstance().getTempEventReadedUrl());
        request.addParam("tmpid",msgId);
        request.execute();
    }
    /**
     * Loads personal details with no parameters, posting the response with 268435499 on success
     * and an empty 268435500 otherwise.
     */
    @Override
    public void loadDetail() {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult response) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        //++++++++++++++++++++++++++++++++++++++++++++++++++++请求成功
                        postMessage(268435499, response);
                    } else {
                        //++++++++++++++++++++++++++++++++++++++++++++++++请求失败
                        postEmptyMessage(268435500);
                    }
                }

                // ERROR and NO_NETWORK events post the failure code here too, checked separately
                // from the isFinish branch above.
                if (event == ProtocolType.ResponseEvent.ERROR || event == ProtocolType.ResponseEvent.NO_NETWORK) {
                    postEmptyMessage(268435500);
                 }
            }
        });
        request.setUrl(ApiConfig.getInstance().getPersonalDetailUrl());
        request.execute();
    }

}
