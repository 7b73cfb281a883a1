/*
 * Drives account actions as DynaRequests to URLs from ApiConfig: registration, login, password and
 * payment-password changes, mobile change, head image, SMS code, logout, config refresh and a loan
 * intention. A method sets the URL, adds form params and calls execute. Most callbacks act only on
 * a finishing event, posting the DynaCommonResult under a success code or an empty message under
 * the code one higher. Password values go through ActivityNavigator.hashWithSalt before being
 * added, while SMS codes and id-card digits are sent as given. The class keeps no fields of its
 * own, so no call depends on another having run first.
 */
package com.evsania.industloan.user;

import android.content.Context;

import com.evsania.industloan.api.base.ApiCallback;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.api.base.dyna.DynaRequest;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.platform.base.presenter.BasePresenter;
import com.evsania.industloan.platform.net.base.ProtocolType;
import com.evsania.industloan.utils.ActivityNavigator;

public class AccountPresenter extends BasePresenter implements AccountView {

    public AccountPresenter(Context context) {
        super(context);
    }

    @Override
    public void register(String mobile, String password, String smsCode, String deviceId) {
        // Intermediate events produce no message; a failed finish posts an empty message, so the
        // handler gets no server error body.
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, DynaCommonResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(536870921, responseObject);
                    } else {
                        postEmptyMessage(536870922);
                    }
                }
            }
        });

        // The mobile number is sent under "username", the same key login uses for the account
        // name.
        request.setUrl(ApiConfig.getInstance().getRegisterByCodeUrl());
        request.addParam("username", mobile);
        // Only the password is hashed; the SMS code and device id go out as passed in.
        request.addParam("password", ActivityNavigator.hashWithSalt(password));
        request.addParam("code", smsCode);
        request.addParam("devicefingeid", deviceId);
        request.execute();
    }

    @Override
    public void login(String userName, String password, int type, String deviceId) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, DynaCommonResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(536870913, responseObject);
                    } else {
                        //loginError
                        postEmptyMessage(536870914);
                    }
                }
            }
        });

        // Example: type 1 posts to the password-login URL with username and hashed password. Type
        // 2, or any other value, posts to the code-login URL and sends the password argument
        // unhashed under "code", because in that mode it carries the SMS code.
        if (type == 1) {
            request.setUrl(ApiConfig.getInstance().getLoginByPassUrl());
            request.addParam("username", userName);
            request.addParam("password", ActivityNavigator.hashWithSalt(password));
        } else {
            request.setUrl(ApiConfig.getInstance().getLoginByCodeUrl());
            request.addParam("username", userName);
            request.addParam("code", password);
        }

        // Added after the branch so both login modes send the device id.
        request.addParam("devicefingeid", deviceId);
        request.execute();
    }

    @Override
    public void registerWithIdCard(String mobile, String password, String smsCode, int type,String idcardno) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, DynaCommonResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(536870917, responseObject);
                    } else {
                        //注册失败
                        postEmptyMessage(536870918);
                    }
                }
            }
        });

        request.setUrl(ApiConfig.getInstance().getFindPassByCodeUrl());

        request.addParam("username", mobile);
        request.addParam("password", ActivityNavigator.hashWithSalt(password));
        request.addParam("code", smsCode);
        // The trailing id-card digits are added only when type is 1; for any other type the
        // request carries just username, hashed password and code.
        if (type == 1)
            request.addParam("idcardEnd", idcardno);
        request.execute();
    }

    @Override
    public void resetPassword(String mobile, String newPassword, String smsCode) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, DynaCommonResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(536870915, responseObject);
                    } else {
                        //修改密码失败
                        postEmptyMessage(536870916);
                    }
                }
            }
        });

        request.setUrl(ApiConfig.getInstance().getModifyPassByCodeUrl());

        request.addParam("username", mobile);
        // The new password goes under "newpassword" rather than the "password" key used by
        // register and login.
        request.addParam("newpassword", ActivityNavigator.hashWithSalt(newPassword));
        request.addParam("code", smsCode);
        request.execute();
    }

    @Override
    public void verifyOldMobile(String oldMobile, String smsCode) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, DynaCommonResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(536870983, responseObject);
                    } else {
                        //验证原手机号失败
                        postEmptyMessage(536870984);
                    }
                }
            }
        });

        // Sends only the old number and its code. changeMobile repeats these same two keys
        // alongside the new pair, so nothing from this call is kept for that one.
        request.setUrl(ApiConfig.getInstance().getModifyMobileStep1Url());
        request.addParam("oldmodile", oldMobile);
        request.addParam("oldcode", smsCode);
        request.execute();
    }

    @Override
    public void changeMobile(String oldMobile, String oldCode, String newMobile, String newCode) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, DynaCommonResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(536870919, responseObject);
                    } else {
                        //修改手机号失败
                        postEmptyMessage(536870920);
                    }
                }
            }
        });

        request.setUrl(ApiConfig.getInstance().getModifyMobileUrl());

        // None of the four values is hashed, and the keys are sent exactly as written.
        request.addParam("oldmodile", oldMobile);
        request.addParam("oldcode", oldCode);
        request.addParam("newmodile", newMobile);
        request.addParam("newcode", newCode);
        request.execute();
    }

    @Override
    public void uploadHeadImage(String imgId) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, DynaCommonResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(536870923, responseObject);
                    } else {
                        //上传头像失败
                        postEmptyMessage(536870924);
                    }
                }
            }
        });

        request.setUrl(ApiConfig.getInstance().getUpdateHeadimgUrl());
        // Only the id of an image already uploaded elsewhere is sent, under "headimgId"; no image
        // bytes go in this request.
        request.addParam("headimgId", imgId);
        request.execute();
    }

    /**
     * hashCode is final so the anonymous callback can capture it. It is written onto the result
     * before the success check, but only the success message carries that result, so a failure
     * reaches the handler without it.
     */
    @Override
    public void setCashPassword(final int hashCode, String cashPassword, String loginPassword, String idCardNo) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, DynaCommonResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    //带回调用方的请求标识
                    responseObject.hashCode = hashCode;
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(536870925, responseObject);
                    } else {
                        //设置支付密码失败
                        postEmptyMessage(536870926);
                    }
                }
            }
        });

        request.setUrl(ApiConfig.getInstance().getSetCashPassUrl());
        // The new payment password and the login password are both hashed, while the id-card
        // digits go as typed under "idcard6end".
        request.addParam("cashpassword", ActivityNavigator.hashWithSalt(cashPassword));
        request.addParam("loginpassword", ActivityNavigator.hashWithSalt(loginPassword));
        request.addParam("idcard6end", idCardNo);
        request.execute();
    }

    @Override
    public void resetCashPassword(String cashPassword, String smsCode, String idCardNo) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, DynaCommonResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(536870927, responseObject);
                    } else {
                        //修改支付密码失败
                        postEmptyMessage(536870928);
                    }
                }
            }
        });

        request.setUrl(ApiConfig.getInstance().getModifyCashPassByCodeUrl());
        // The SMS code goes under "smscode" here, not the "code" key used by login and
        // registration.
        request.addParam("cashpassword", ActivityNavigator.hashWithSalt(cashPassword));
        request.addParam("smscode", smsCode);
        request.addParam("idcard6end", idCardNo);
        request.execute();
    }

    @Override
    public void sendSmsCode(String mobile, String imgCode) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, DynaCommonResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(536870937, responseObject);
                    } else {
                        //发送验证码失败
                        postEmptyMessage(536870938);
                    }
                }
            }
        });

        // The mobile number travels with the picture code typed by the user; the server's reply is
        // posted as the send-code result.
        request.setUrl(ApiConfig.getInstance().getCheckImageCodeUrl());
        request.addParam("username", mobile);
        request.addParam("imgcode", imgCode);
        request.execute();
    }

    @Override
    public void logout() {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, DynaCommonResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(536870939, responseObject);
                    } else {
                        //退出登录失败
                        postEmptyMessage(536870940);
                    }
                }
            }
        });

        // No params are added, so this request carries nothing from the caller.
        request.setUrl(ApiConfig.getInstance().getUserInfoUrl());
        request.execute();
    }

    @Override
    public void refreshConfig() {
        // The callback body is empty, so neither success nor failure posts a message and callers
        // of refreshConfig get no result back.
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, DynaCommonResult responseObject) {

            }
        });

        request.setUrl(ApiConfig.getInstance().getLogoutUrl());
        request.execute();
    }

    @Override
    public void submitLoanApply(int loanVolume, String loanUse) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, DynaCommonResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(536870943, responseObject);
                    } else {
                        //申请提交失败
                        postEmptyMessage(536870944);
                    }
                }
            }
        });

        request.setUrl(ApiConfig.getInstance().getSaveIntentionUrl());
        // loanVolume is added as an int under "applyamount" and loanUse as text under
        // "loanpurpose", with no range check, so a zero or negative amount reaches the server as
        // is.
        request.addParam("applyamount", loanVolume);
        request.addParam("loanpurpose", loanUse);
        request.execute();
    }

}
