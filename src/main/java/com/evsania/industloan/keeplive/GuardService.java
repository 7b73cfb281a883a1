/*
 * Keep-alive service that does no work itself; returning START_STICKY asks the system to recreate
 * it after its process is killed, and binding is refused.
 */
package com.evsania.industloan.keeplive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 保活服务：被系统回收后由系统重新启动（START_STICKY）。 Started by ActivityNavigator.startKeepAliveServices.
 */
public class GuardService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
