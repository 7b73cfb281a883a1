/*
 * Keeps an expiry timestamp for each key in PreferenceStore, so a 120-second countdown lasts even
 * when a screen is left and reopened. startCountdown stores now + 120000 ms. The bind methods read
 * the remaining time: if it is still positive they start a ViewCountdownTimer for that remainder
 * ticking each second. Otherwise they return a full 120000 ms timer that is not started. isExpired
 * and getRemainingMillis compare the same stored value with the clock.
 */
package com.evsania.industloan.utils;

import android.widget.TextView;

import com.evsania.industloan.platform.base.prefs.PreferenceStore;

public class CountdownUtils {

    /**
     * 获取过期时间
     */
    public static long getExpireTime(String keyPreExpire) {
        // A key that was never set reads as 0, which counts as long expired.
        return PreferenceStore.getLong(keyPreExpire, 0L);
    }

    /**
     * 开始倒计时120秒倒计时
     */
    public static void startCountdown(String keyPreExpire) {
        setExpireTime(keyPreExpire, 120000);
    }

    /**
     * 设置过期时间
     */
    public static void setExpireTime(String keyPreExpire, int movedMillisecond) {
        // Example: a call at 1000000 with 120000 stores 1120000.
        long time = System.currentTimeMillis() + movedMillisecond;
        PreferenceStore.put(keyPreExpire, Long.valueOf(time));
    }

    /**
     * 重置倒计时
     */
    public static void resetCountdown(String keyPreExpire)
    {
        PreferenceStore.put(keyPreExpire, Integer.valueOf(0));
    }

    /**
     * 获取剩余时间
     */
    public static long getRemainingMillis(String keyPreExpire)
    {
        // The value goes negative after expiry: an expiry 1000 ms in the past gives -1000.
        return getExpireTime(keyPreExpire) - System.currentTimeMillis();
    }


    public static ViewCountdownTimer bindCountdown(TextView countdownView, String keyPreExpire){
        // Example: an expiry 45000 ms from now gives a running 45000 ms timer. An expiry already
        // past gives a 120000 ms timer that is not started, and starting it is left to the caller.
        long remaining = getExpireTime(keyPreExpire) - System.currentTimeMillis();
        ViewCountdownTimer timer;
        if (remaining > 0)
        {
            timer = new ViewCountdownTimer(remaining, 1000);
            timer.setCountdownView(countdownView);
            timer.start();
        }
        else
        {
            timer = new ViewCountdownTimer(120000L, 1000);
            timer.setCountdownView(countdownView);
        }
        return timer;
    }

    /**
     * Works like bindCountdown but also gives the second TextView to the timer as its hint view,
     * in both branches.
     */
    public static ViewCountdownTimer bindCountdownWithSecondView(TextView countdownView,TextView secondView, String keyPreExpire){
        long remaining = getExpireTime(keyPreExpire) - System.currentTimeMillis();
        ViewCountdownTimer timer;
        if (remaining > 0)
        {
            timer = new ViewCountdownTimer(remaining, 1000);
            timer.setCountdownView(countdownView);
            timer.setHintView(secondView);
            timer.start();
        }
        else
        {
            timer = new ViewCountdownTimer(120000L, 1000);
            timer.setCountdownView(countdownView);
            timer.setHintView(secondView);
        }
        return timer;
    }

    /**
     * Works like bindCountdown but passes the finish text, tick text and finish callback into the
     * timer's constructor.
     */
    public static ViewCountdownTimer bindCountdownWithCallback(TextView countdownView, String keyPreExpire, String onFinishText, String onTickText, ViewCountdownTimer.FinishCallback callback){
        long remaining = getExpireTime(keyPreExpire) - System.currentTimeMillis();
        ViewCountdownTimer timer;
        if (remaining > 0)
        {
            timer = new ViewCountdownTimer(remaining, 1000, onFinishText, onTickText, callback);
            timer.setCountdownView(countdownView);
            timer.start();
        }
        else
        {
            timer = new ViewCountdownTimer(120000L, 1000, onFinishText, onTickText, callback);
            timer.setCountdownView(countdownView);
        }
        return timer;
    }

    /**
     * 判断是否已过期
     */
    public static boolean isExpired(String keyPreExpire) {
        // A remaining time of exactly 0 ms already counts as expired.
        return getExpireTime(keyPreExpire) - System.currentTimeMillis() <= 0;
    }
}
