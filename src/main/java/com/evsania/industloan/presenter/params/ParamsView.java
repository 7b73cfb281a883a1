/*
 * Contract for sending one raw parameter string, implemented by ParamsPresenter.
 */
package com.evsania.industloan.presenter.params;

import com.evsania.industloan.platform.base.presenter.Presenter;

public interface ParamsView extends Presenter {
    void sendParams(String params);

}
