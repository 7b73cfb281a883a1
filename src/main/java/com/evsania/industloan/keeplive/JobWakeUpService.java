/*
 * Keeps the keep-alive services running through a periodic job. When started as a service it
 * schedules a job every 15 minutes under a fixed id, so scheduling again replaces the earlier job.
 * Each run of the job starts GuardService and LiveService.
 */
package com.evsania.industloan.keeplive;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;

import com.evsania.industloan.platform.util.Logger;

/**
 * 保活：定时任务（JobScheduler，15分钟一次）重新启动GuardService和LiveService。Started by
 * ActivityNavigator.startKeepAliveServices (API 21+), which schedules the job.
 */
@TargetApi(21)
public class JobWakeUpService extends JobService {
    private static final int JOB_ID = 0x4B4C;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(this, JobWakeUpService.class))
                .setPeriodic(15 * 60 * 1000L)
                .build();
        ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(job);
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            startService(new Intent(this, GuardService.class));
            startService(new Intent(this, LiveService.class));
        } catch (IllegalStateException e) {
            // Android 8+ does not let a background app start services.
            Logger.error("JobWakeUpService", e);
        }
        // false because the work is done synchronously, so the job counts as finished once this
        // returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
