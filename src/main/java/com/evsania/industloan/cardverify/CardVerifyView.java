/*
 * Declares the three card-verification calls that CardVerifyPresenter implements; results come
 * back as presenter messages, not return values.
 */
package com.evsania.industloan.cardverify;

import com.evsania.industloan.model.CardInfo;
import com.evsania.industloan.platform.base.presenter.Presenter;

public interface CardVerifyView extends Presenter {
    void submitCardInfo(CardInfo cardInfo);

    void recognizeIdCard(String s);

    void submitMediaIds(String mediaIds, int entertype, String starttime, String endtime);
}
