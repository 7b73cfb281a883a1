/*
 * Loads system messages and user messages page by page from the server. Each call fills an API
 * object's fields, executes it, and on a finished response posts the result under a success code
 * or an empty message under the following code. The codes here are negative ints, so any handler
 * switching on them must match the exact signed values.
 */
package com.evsania.industloan.sysmsg;

import android.content.Context;

import com.evsania.industloan.api.base.ApiCallback;
import com.evsania.industloan.api.system.SystemMsgApi;
import com.evsania.industloan.api.system.UserMsgApi;
import com.evsania.industloan.api.system.data.SystemMsgResult;
import com.evsania.industloan.api.system.data.UserMsgResult;
import com.evsania.industloan.platform.net.base.ProtocolType;
import com.evsania.industloan.presenter.base.BaseLoanModel;

public class SysMsgPresenter extends BaseLoanModel implements SysMsgView {

    public SysMsgPresenter(Context context) {
        super(context);
    }

    @Override
    public void loadSystemMsg(int pageIndex) {
        SystemMsgApi request = new SystemMsgApi(this, new ApiCallback<SystemMsgResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, SystemMsgResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(-1879048191, responseObject);
                    } else {
                        postEmptyMessage(-1879048190);
                    }
                }
            }
        });

        // System messages take only a page position; no page size is sent from here.
        request.position = pageIndex;
        request.execute();
    }

    @Override
    public void loadUserMsg(String msgType,int pageIndex, int pageSize) {
        UserMsgApi request = new UserMsgApi(this, new ApiCallback<UserMsgResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent e, UserMsgResult responseObject) {
                if (ProtocolType.ResponseEvent.isFinish(e)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == e) {
                        postMessage(-1879048189, responseObject);
                    } else {
                        postEmptyMessage(-1879048188);
                    }
                }
            }
        });

        // msgType, pageIndex and pageSize are copied onto the request as given, with no range
        // check, so an empty type or a zero or negative page reaches UserMsgApi unchanged.
        request.msgType = msgType;
        request.pageIndex=pageIndex;
        request.pageSize=pageSize;
        request.execute();
    }

}
