/*
 * Base for presenters that keeps the Context it is given and posts results onto the shared
 * MessageBus. Every registered screen handler receives them, not just the caller.
 */
package com.evsania.industloan.platform.base.presenter;

import android.content.Context;

import com.evsania.industloan.platform.base.manager.MessageBus;

public class BasePresenter implements Presenter {
    protected final String tag = getClass().getName();
    protected Context context;

    public BasePresenter(Context ctx) {
        context = ctx;
    }

    public void postMessage(int what, Object msg) {
        MessageBus.getInstance().send(what, msg);
    }

    public void postEmptyMessage(int what) {
        MessageBus.getInstance().sendEmpty(what);
    }
}
