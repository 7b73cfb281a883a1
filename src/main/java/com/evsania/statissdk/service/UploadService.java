/*
 * While bound, uploads the stored events on the main thread, starting one interval after start is
 * called; the task reposts itself after each upload, and onDestroy removes it.
 */
package com.evsania.statissdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.evsania.statissdk.tracking.StatisCore;

/**
 * Bound service of the statistics SDK: while bound, it uploads the stored events every minute.
 */
public class UploadService extends Service {
    /**
     * 60,000 ms: the delay before the first upload and between later ones.
     */
    private static final long INTERVAL = 60 * 1000;
    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            StatisCore.upload(false);
            handler.postDelayed(this, INTERVAL);
        }
    };

    public class LocalBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void start() {
        // Removing first means repeated start calls leave a single pending task, and the first
        // upload comes a full minute after the latest call.
        handler.removeCallbacks(uploadTask);
        handler.postDelayed(uploadTask, INTERVAL);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(uploadTask);
        super.onDestroy();
    }
}
