/*
 * Passes the application context to PreferenceStore.init in onCreate, which Android runs once per
 * process before any activity starts.
 */
package com.evsania.industloan.platform.base.manager;

import android.app.Application;

import com.evsania.industloan.platform.base.prefs.PreferenceStore;

public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceStore.init(this.getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
