/*
 * Shows one ongoing status-bar notification with a progress bar for an update download. The
 * constructor prepares the channel and a single builder kept for the object's life.
 * showNotification posts it at 0%, each updateProgress changes the builder and reposts under the
 * same id so it replaces the old one, and cancelNotification removes it.
 */
package com.evsania.industloan.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evsania.industloan.R;

/**
 * Status-bar progress notification for the APK download of an app update.
 */
public class UpdateNotifier {
    private static final String CHANNEL_ID = "app_update";
    private static final int NOTIFICATION_ID = 0x5501;

    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;

    public UpdateNotifier(Context context) {
        Context app = context.getApplicationContext();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8; on older versions the builder ignores
        // the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新",
                    NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(app, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(app.getString(R.string.app_name))
                .setOngoing(true)
                .setOnlyAlertOnce(true);
    }

    public void showNotification() {
        updateProgress(0);
    }

    public void updateProgress(int percent) {
        builder.setContentText("正在下载新版本 " + percent + "%")
                .setProgress(100, percent, false);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        manager.cancel(NOTIFICATION_ID);
    }
}
