/*
 * Declares the bank card actions a presenter offers: binding a card from a BankInfoResult,
 * requesting an SMS code for a card number, and checking a verification value together with a
 * type.
 */
package com.evsania.industloan.presenter.bank;

import com.evsania.industloan.api.bank.data.BankInfoResult;
import com.evsania.industloan.platform.base.presenter.IOperation;

public interface BankOperations extends IOperation {
    void bindBankCard(BankInfoResult result);
    
    void requestSmsCode(String bankNumber);
    
    void checkVerifyCode(String verifyValue, int type);
}
