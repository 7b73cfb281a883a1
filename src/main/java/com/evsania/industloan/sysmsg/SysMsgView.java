/*
 * Declares paged loading of system messages and of user messages filtered by type.
 */
package com.evsania.industloan.sysmsg;

import com.evsania.industloan.platform.base.presenter.Presenter;

public interface SysMsgView extends Presenter {
    void loadSystemMsg(int pageIndex);

    void loadUserMsg(String msgType,int pageIndex, int pageSize);

}
