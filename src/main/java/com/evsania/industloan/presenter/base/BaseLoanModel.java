/*
 * Thin presenter base that passes the Android Context to BasePresenter and adds nothing else.
 */
package com.evsania.industloan.presenter.base;

import android.content.Context;

import com.evsania.industloan.platform.base.presenter.BasePresenter;

public class BaseLoanModel extends BasePresenter {

    public BaseLoanModel(Context context) {
        super(context);
    }

}
