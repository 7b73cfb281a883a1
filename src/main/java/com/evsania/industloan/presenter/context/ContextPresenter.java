/*
 * Presenter bound to an Android Context that adds no behaviour beyond BaseLoanModel and the empty
 * ContextView contract.
 */
package com.evsania.industloan.presenter.context;

import android.content.Context;

import com.evsania.industloan.presenter.base.BaseLoanModel;

public class ContextPresenter extends BaseLoanModel implements ContextView {

    public ContextPresenter(Context context) {
        super(context);
    }


}
