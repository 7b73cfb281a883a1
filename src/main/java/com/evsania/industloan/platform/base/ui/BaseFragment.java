/*
 * Fragment counterpart of the activity base. The fragment's handler stays on the MessageBus from
 * onCreate to onDestroy, and onHandleMessage receives both bus messages and local messages.
 */
package com.evsania.industloan.platform.base.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.evsania.industloan.platform.base.manager.MessageBus;

public abstract class BaseFragment extends Fragment {
    protected final String tag = getClass().getName();
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment onCreate precedes onCreateView, so initView runs before the fragment has a view
        // and getView() still returns null here.
        initView();
        MessageBus.getInstance().addHandler(getHandler());
    }

    protected abstract void initView();

    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    onHandleMessage(msg);
                }
            };
        }
        return handler;
    }

    protected abstract void onHandleMessage(Message msg);

    protected void postMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        getHandler().sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        MessageBus.getInstance().removeHandler(getHandler());
        super.onDestroy();
    }

    /**
     * getActivity() is null once the fragment is detached, so this must be called while it is
     * attached; the loop then climbs to the top-level activity.
     */
    protected Context getRootContext() {
        Activity ctx = getActivity();
        while (ctx.getParent() != null) {
            ctx = ctx.getParent();
        }
        Log.d("Dialog", "context:" + ctx);
        return ctx;
    }
}
