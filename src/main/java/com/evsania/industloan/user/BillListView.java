/*
 * Declares paged loading of the bill list by index and size.
 */
package com.evsania.industloan.user;

import com.evsania.industloan.platform.base.presenter.Presenter;

public interface BillListView extends Presenter {
    void loadBillList(int pageIndex, int pageSize);
}
