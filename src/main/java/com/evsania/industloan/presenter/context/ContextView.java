/*
 * Adds no methods to Presenter; ContextPresenter implements it.
 */
package com.evsania.industloan.presenter.context;

import com.evsania.industloan.platform.base.presenter.Presenter;

public interface ContextView extends Presenter {

}
