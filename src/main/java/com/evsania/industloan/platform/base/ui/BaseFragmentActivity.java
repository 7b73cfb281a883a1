/*
 * FragmentActivity base that keeps its handler on the MessageBus between onCreate and onDestroy
 * and routes bus and local messages to onHandleMessage. It also builds progress dialogs on the
 * top-level activity's context.
 */
package com.evsania.industloan.platform.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.evsania.industloan.platform.base.manager.MessageBus;

public abstract class BaseFragmentActivity extends FragmentActivity {
    protected final String tag = getClass().getName();
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        MessageBus.getInstance().addHandler(getHandler());
    }

    protected abstract void initView();

    protected Handler getHandler() {
        if (handler == null) {
            // A no-argument Handler binds to the current thread's Looper, so the first getHandler
            // call, normally onCreate on the main thread, fixes where messages run.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    onHandleMessage(msg);
                }
            };
        }
        return handler;
    }

    protected void postEmptyMessage(int what) {
        getHandler().sendEmptyMessage(what);
    }

    protected abstract void onHandleMessage(Message msg);

    /**
     * Returns the dialog without showing it, so the caller must call show(). Because it is
     * cancelable, a back press dismisses it.
     */
    protected Dialog createProgressDialog(String msg) {
        ProgressDialog dialog = new ProgressDialog(getRootContext());
        dialog.setMessage(msg);
        dialog.setCancelable(true);
        return dialog;
    }

    protected Dialog createProgressDialogFromRes(int res) {
        // Resolves the string resource first, so an unknown id throws Resources.NotFoundException.
        return createProgressDialog(getString(res));
    }

    @Override
    protected void onDestroy() {
        MessageBus.getInstance().removeHandler(getHandler());
        super.onDestroy();
    }

    protected Context getRootContext() {
        Activity ctx = this;
        while (ctx.getParent() != null) {
            ctx = ctx.getParent();
        }
        Log.d("Dialog", "context:" + ctx);
        return ctx;
    }
}
