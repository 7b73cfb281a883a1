/*
 * Process-wide broadcaster that fans each message out to every registered Handler. Screens
 * register their handlers in onCreate and unregister them in onDestroy, so a sender holds no
 * handler references and one send reaches all live screens.
 */
package com.evsania.industloan.platform.base.manager;

import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Vector;

public class MessageBus {
    private static MessageBus instance;
    private List<Handler> handlers = new Vector<Handler>();

    private MessageBus() {
    }

    public static MessageBus getInstance() {
        if (instance == null) {
            instance = new MessageBus();
        }
        return instance;
    }

    public void addHandler(Handler hnd) {
        handlers.add(hnd);
    }

    public void removeHandler(Handler hnd) {
        handlers.remove(hnd);
    }

    public void send(int what, Object msg) {
        Message m = new Message();
        m.obj = msg;
        m.what = what;
        dispatch(m);
    }

    public void dispatch(Message msg) {
        // Each handler gets its own copy through Message.obtain, since one Message object cannot
        // be queued twice. Looping over a snapshot array lets handlers be added or removed during
        // the loop.
        for (Handler hnd : handlers.toArray(new Handler[0])) {
            hnd.sendMessage(Message.obtain(msg));
        }
    }

    public void sendEmpty(int what) {
        for (Handler hnd : handlers.toArray(new Handler[0])) {
            hnd.sendEmptyMessage(what);
        }
    }

    public void sendEmptyDelayed(int what, long delay) {
        for (Handler hnd : handlers.toArray(new Handler[0])) {
            hnd.sendEmptyMessageDelayed(what, delay);
        }
    }

    /**
     * Clears pending messages only from handlers still registered; a handler removed earlier keeps
     * its queue.
     */
    public void cancelMessages(int what) {
        for (Handler hnd : handlers.toArray(new Handler[0])) {
            hnd.removeMessages(what);
        }
    }
}
