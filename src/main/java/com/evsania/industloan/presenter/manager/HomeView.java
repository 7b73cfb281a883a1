/*
 * Contract for the home screen requests. HomePresenter implements each method asynchronously and
 * reports back through posted messages, not return values.
 */
package com.evsania.industloan.presenter.manager;

import com.evsania.industloan.platform.base.presenter.Presenter;

public interface HomeView extends Presenter {

    void loadStatus();

    void loadRecord(int hashCode);

    /**
     * type decides the reply codes: 0, 2, or any other value.
     */
    void loadHomeStatus(int hashCode, int type);

    void sendCaptcha(String captype);

    void submitAgreement(String isSubmit, String agreeSendSync);

    void bindThirdAccount(String thirdAccount, int authstatus, int type, String thirdcode, String smscode);

    void loadConfig();

    void loadItem(String index);

    void submitAmount(int amount);

    void loadNotice();

    void loadCount(int hashCode);

    void loadMenu();

    void loadSettings();


}
