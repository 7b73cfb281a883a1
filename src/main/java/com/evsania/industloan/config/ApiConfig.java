/*
 * Holds the two server base URLs in one lazily built instance and derives each endpoint by
 * appending its path at call time. The constructor resolves the bases once from PreferenceStore.
 * The setters then change them in memory only, and every getter reads the field anew, so later
 * calls see the change. Uploads alone use the file base; every other endpoint uses the API base.
 */
package com.evsania.industloan.config;

import android.content.Context;

import com.evsania.industloan.R;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;

/**
 * The server's base URLs and every endpoint under them: base + the getter's name without "get"
 * and "Url" (getLoginByPassUrl gives base + "loginByPass"). The base comes from the config sync
 * (persisted as api_api_url / api_file_url), else from the string setting api_base_url.
 */
public class ApiConfig {
    /**
     * Built on the first getInstance call, so PreferenceStore must already have its context by
     * then.
     */
    private static ApiConfig instance;
    private String apiBaseUrl;
    private String fileBaseUrl;

    private ApiConfig() {
        Context context = PreferenceStore.getContext();
        String setting = context.getString(R.string.api_base_url);
        // The persisted api_api_url wins; the string resource is used only when it is absent.
        apiBaseUrl = PreferenceStore.getString("api_api_url", setting);
        // Falls back to the resolved API base, so without api_file_url, uploads go to the API
        // server's "upload" path.
        fileBaseUrl = PreferenceStore.getString("api_file_url", apiBaseUrl);
    }

    public static synchronized ApiConfig getInstance() {
        if (instance == null) {
            instance = new ApiConfig();
        }
        return instance;
    }

    /**
     * Nothing here writes to PreferenceStore, so a new process starts again from the persisted
     * values.
     */
    public void setApiBaseUrl(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
    }

    public void setFileBaseUrl(String fileBaseUrl) {
        this.fileBaseUrl = fileBaseUrl;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    /**
     * Files are uploaded to the file server.
     */
    public String getUploadUrl() {
        return fileBaseUrl + "upload";
    }

    /**
     * A String.format pattern of the captcha image: time, mobile, sign.
     */
    public String getImageCodeUrl() {
        // The base is concatenated first, then the three %s are filled in, e.g.
        // String.format(getImageCodeUrl(), time, mobile, sign).
        return apiBaseUrl + "imageCode?time=%s&username=%s&sign=%s";
    }

    public String getActivationLimitUrl() {
        return apiBaseUrl + "activationLimit";
    }

    public String getApplyChargeUrl() {
        return apiBaseUrl + "applyCharge";
    }

    public String getApplyRepaymentUrl() {
        return apiBaseUrl + "applyRepayment";
    }

    public String getApplyWithdrawExUrl() {
        // applyWithdrawEx and applyWithdraw below are separate paths; neither falls back to the
        // other.
        return apiBaseUrl + "applyWithdrawEx";
    }

    public String getApplyWithdrawUrl() {
        return apiBaseUrl + "applyWithdraw";
    }

    public String getAskQuestionUrl() {
        return apiBaseUrl + "askQuestion";
    }

    public String getBankInfoUrl() {
        return apiBaseUrl + "bankInfo";
    }

    public String getBankListUrl() {
        return apiBaseUrl + "bankList";
    }

    public String getCancelAccountUrl() {
        return apiBaseUrl + "cancelAccount";
    }

    public String getCheckIdcardTailUrl() {
        return apiBaseUrl + "checkIdcardTail";
    }

    public String getCheckImageCodeUrl() {
        // checkImageCode here and imageCodeCheck further down are two distinct endpoint names.
        return apiBaseUrl + "checkImageCode";
    }

    public String getCheckUpdateUrl() {
        return apiBaseUrl + "checkUpdate";
    }

    public String getClearTabNumUrl() {
        return apiBaseUrl + "clearTabNum";
    }

    public String getCountdownStatusUrl() {
        return apiBaseUrl + "countdownStatus";
    }

    public String getFaceIdcardUrl() {
        return apiBaseUrl + "faceIdcard";
    }

    public String getFindPassByCodeUrl() {
        return apiBaseUrl + "findPassByCode";
    }

    public String getHomeConfigUrl() {
        return apiBaseUrl + "homeConfig";
    }

    public String getImageCodeCheckUrl() {
        return apiBaseUrl + "imageCodeCheck";
    }

    public String getInitUrl() {
        return apiBaseUrl + "init";
    }

    public String getLoginByCodeUrl() {
        return apiBaseUrl + "loginByCode";
    }

    public String getLoginByPassUrl() {
        return apiBaseUrl + "loginByPass";
    }

    public String getLogoutUrl() {
        return apiBaseUrl + "logout";
    }

    public String getMainStatusUrl() {
        return apiBaseUrl + "mainStatus";
    }

    public String getModifyCashPassByCodeUrl() {
        return apiBaseUrl + "modifyCashPassByCode";
    }

    public String getModifyMobileStep1Url() {
        // A separate path from modifyMobile below.
        return apiBaseUrl + "modifyMobileStep1";
    }

    public String getModifyMobileUrl() {
        return apiBaseUrl + "modifyMobile";
    }

    public String getModifyPassByCodeUrl() {
        return apiBaseUrl + "modifyPassByCode";
    }

    public String getMoreInfoListUrl() {
        return apiBaseUrl + "moreInfoList";
    }

    public String getPersonalDetailUrl() {
        return apiBaseUrl + "personalDetail";
    }

    public String getProgressUrl() {
        return apiBaseUrl + "progress";
    }

    public String getProtocolConfirmUrl() {
        return apiBaseUrl + "protocolConfirm";
    }

    public String getPushCollectUrl() {
        return apiBaseUrl + "pushCollect";
    }

    public String getPushUnbindUrl() {
        return apiBaseUrl + "pushUnbind";
    }

    public String getRegisterByCodeUrl() {
        return apiBaseUrl + "registerByCode";
    }

    public String getRepaymentBasePageUrl() {
        return apiBaseUrl + "repaymentBasePage";
    }

    public String getSaveApplyAmountUrl() {
        return apiBaseUrl + "saveApplyAmount";
    }

    public String getSaveBankUrl() {
        return apiBaseUrl + "saveBank";
    }

    public String getSaveCardUrl() {
        return apiBaseUrl + "saveCard";
    }

    public String getSaveCardVivoUrl() {
        // A separate path from saveCard above.
        return apiBaseUrl + "saveCardVivo";
    }

    public String getSaveGpsUrl() {
        return apiBaseUrl + "saveGps";
    }

    public String getSaveIntentionUrl() {
        return apiBaseUrl + "saveIntention";
    }

    public String getSaveMediaUrl() {
        return apiBaseUrl + "saveMedia";
    }

    public String getSendPhoneCodeUrl() {
        return apiBaseUrl + "sendPhoneCode";
    }

    public String getSetCashPassUrl() {
        return apiBaseUrl + "setCashPass";
    }

    public String getSubmitAskInfoUrl() {
        return apiBaseUrl + "submitAskInfo";
    }

    public String getSubmitCreditUrl() {
        return apiBaseUrl + "submitCredit";
    }

    public String getSubmitMoreInfoUrl() {
        return apiBaseUrl + "submitMoreInfo";
    }

    public String getSubmitUpgradeUrl() {
        return apiBaseUrl + "submitUpgrade";
    }

    public String getSuggestUrl() {
        return apiBaseUrl + "suggest";
    }

    public String getSysMsgListUrl() {
        return apiBaseUrl + "sysMsgList";
    }

    public String getTempEventReadedUrl() {
        return apiBaseUrl + "tempEventReaded";
    }

    public String getUpdateHeadimgUrl() {
        return apiBaseUrl + "updateHeadimg";
    }

    public String getUserInfoUrl() {
        return apiBaseUrl + "userInfo";
    }

    public String getUserMsgListUrl() {
        return apiBaseUrl + "userMsgList";
    }

    public String getVisitAgreeUrl() {
        // Like every getter here, this builds a new string per call, so a caller that caches it
        // misses later setApiBaseUrl changes.
        return apiBaseUrl + "visitAgree";
    }
}
