/*
 * Declares the account operations AccountPresenter carries out: sign-up and login, password,
 * payment-password and mobile changes, head image, SMS code, logout, config refresh and a loan
 * intention. Results arrive as presenter messages, not as return values.
 */
package com.evsania.industloan.user;

import com.evsania.industloan.platform.base.presenter.Presenter;

public interface AccountView extends Presenter {

    void logout();

    void submitLoanApply(int type, String loanOption);

    void uploadHeadImage(String imgId);

    void verifyOldMobile(String oldMobile, String smsCode);

    void resetPassword(String mobile, String newPassword, String smsCode);

    void register(String mobile, String password, String smsCode, String deviceId);

    void registerWithIdCard(String mobile, String password, String smsCode, int type,String idcardno);

    void login(String userName, String password, int type, String deviceId);

    /**
     * AccountPresenter copies requestCode onto the result when the request finishes, so the caller
     * can match the reply.
     */
    void setCashPassword(int requestCode, String cashPassword, String loginPassword, String idcardno);

    void sendSmsCode(String mobile, String imgCode);

    void resetCashPassword(String cashPassword, String smsCode, String idcardno);

    void changeMobile(String oldMobile, String oldCode, String newMobile, String newCode);

    void refreshConfig();

}
