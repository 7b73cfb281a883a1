/*
 * Fetches one page of the bill list. loadBillList copies the page index and size onto a
 * BillListApi, executes it, and on a finished response posts the BillListResult under a success
 * code or an empty message under the next code.
 */
package com.evsania.industloan.user;

import android.content.Context;

import com.evsania.industloan.api.base.ApiCallback;
import com.evsania.industloan.api.user.BillListApi;
import com.evsania.industloan.api.user.data.BillListResult;
import com.evsania.industloan.platform.net.base.ProtocolType;
import com.evsania.industloan.presenter.base.BaseLoanModel;

public class BillListPresenter extends BaseLoanModel implements BillListView {

    public BillListPresenter(Context context) {
        super(context);
    }

    @Override
    public void loadBillList(int pageIndex, int pageSize) {
        BillListApi request = new BillListApi(this, new ApiCallback<BillListResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, BillListResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(536870933, responseObject);
                    } else {
                        postEmptyMessage(536870934);
                    }
                }
            }
        });

        // Both values go to the request unchecked, so paging bounds are left to BillListApi and
        // the server.
        request.pageIndex = pageIndex;
        request.pageSize = pageSize;
        request.execute();
    }
}
