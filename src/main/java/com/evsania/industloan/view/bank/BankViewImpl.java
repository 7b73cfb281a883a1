/*
 * Bank view implementation that only forwards the Context to BaseLoanModel and adds no behaviour
 * of its own.
 */
package com.evsania.industloan.view.bank;

import android.content.Context;

import com.evsania.industloan.presenter.base.BaseLoanModel;

public class BankViewImpl extends BaseLoanModel implements BankView {

    public BankViewImpl(Context context) {
        super(context);
    }
}
