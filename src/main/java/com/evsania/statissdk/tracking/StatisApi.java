/*
 * Static facade over StatisCore in which each tracking method forwards to the matching StatisCore
 * call. init also records an app-start event, and exit records an app-exit event and then asks for
 * an upload. init must run before any tracking call, since StatisCore stores the context and
 * prepares its event table there.
 */
package com.evsania.statissdk.tracking;

import android.content.Context;

import com.evsania.statissdk.config.SdkConfig;

import java.util.Map;

/**
 * <p/>
 * 数据上报对外接口
 */
public final class StatisApi {

    public static void init(Context context, String productId, String appKey, String channel) {
        StatisCore.init(context, productId, appKey, channel);
        // start runs only after StatisCore.init, so the start event has a context and an event
        // store to write into.
        start();
    }

    public static void pageShow(Object object, Map<String, String> params) {
        StatisCore.trackPageShow(object, params, true);
    }

    /**
     * pageHide uses the page-show path with record set to false: referrer, start time and the
     * wakeup check are still updated, but no row is saved.
     */
    public static void pageHide(Object object, Map<String, String> params) {
        StatisCore.trackPageShow(object, params, false);
    }

    public static void customEvent(Object object, Map<String, String> params) {
        StatisCore.trackCustomEvent(object, params);
    }

    public static void pageLeave(Context context, Map<String, String> params) {
        StatisCore.trackPageLeave(context, params, true);
    }

    /**
     * This variant still computes the leave time and duration and checks the foreground state, but
     * saves no row.
     */
    public static void pageLeaveQuiet(Context context, Map<String, String> params) {
        StatisCore.trackPageLeave(context, params, false);
    }

    public static void clickEvent(String currEvent) {
        click(currEvent, null);
    }

    public static void click(String currEvent, Map<String, String> params) {
        StatisCore.trackClick(currEvent, params);
    }

    public static void hover(String currEvent, Map<String, String> params) {
        StatisCore.trackHover(currEvent, params);
    }

    public static void push(Map<String, String> params) {
        StatisCore.trackPush(params);
    }

    public static void tips(Map<String, String> params) {
        StatisCore.trackTips(params);
    }

    public static void popover(String currEvent, Map<String, String> params) {
        StatisCore.trackPopover(currEvent, params);
    }

    public static void load(String currEvent, Map<String, String> params) {
        StatisCore.trackLoad(currEvent, params);
    }

    public static void error(String currEvent, Map<String, String> params) {
        StatisCore.trackError(currEvent, params);
    }

    public static void start() {
        StatisCore.trackAppStart();
    }

    public static void exit() {
        StatisCore.trackAppExit();
        // uploadNow passes true, so the upload is still skipped while fewer than batchSize events
        // are stored.
        uploadNow();
    }

    public static void uploadNow() {
        StatisCore.upload(true);
    }

    /**
     * The URL is always replaced, and a null or empty value makes StatisCore.upload return early.
     * A batchSize of zero or less keeps the current value.
     */
    public static void setUploadConfig(String uploadUrl, int batchSize) {
        SdkConfig.uploadUrl = uploadUrl;
        if (batchSize > 0) {
            SdkConfig.batchSize = batchSize;
        }
    }

    public static void setAccountId(String openId, String accountId) {
        StatisCore.setAccountId(openId, accountId);
    }
}
