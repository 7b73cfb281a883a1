/*
 * Base activity that ties each screen to the MessageBus: onCreate builds the view and then
 * registers the handler, and onDestroy unregisters it. Bus messages and local messages both reach
 * onHandleMessage.
 */
package com.evsania.industloan.platform.base.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evsania.industloan.platform.base.manager.MessageBus;

public abstract class BaseActivity extends Activity {
    protected final String tag = getClass().getName();
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration follows initView, so no bus message can arrive while the views are still
        // being built.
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

    /**
     * Posts only to this activity's own handler, not to other screens on the bus.
     */
    protected void postMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        getHandler().sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        MessageBus.getInstance().removeHandler(getHandler());
        super.onDestroy();
    }

    /**
     * Walks getParent up to the top-level activity, giving a context that owns a window when this
     * activity is embedded in another.
     */
    protected Context getRootContext() {
        Activity ctx = this;
        while (ctx.getParent() != null) {
            ctx = ctx.getParent();
        }
        Log.d("Dialog", "context:" + ctx);
        return ctx;
    }
}
