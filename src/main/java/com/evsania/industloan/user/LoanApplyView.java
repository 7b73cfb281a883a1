/*
 * Declares loan-application calls: loading options and one product's detail, submitting a
 * repayment, and two submission forms. Rate, amount and tenor are taken as strings, while purpose
 * and the ids are ints.
 */
package com.evsania.industloan.user;

import com.evsania.industloan.platform.base.presenter.Presenter;

public interface LoanApplyView extends Presenter {
    void loadLoanOptions();

    void loadLoanDetail(String goodsId);

    void submitRepayment(int totalMoney, String payType, int resultId);

    void submitLoanInfo(int purpose, int id, String name, String idcardno, String mobile
            , String rate, String amount, String tenor);

    void submitLoanDetails(int resultId, int purpose, String owner, String idcardno, String mobile
            , String tenor, String rate, String amount, String time, String apr);
}
