/*
 * Builds event records from page, click and lifecycle calls, stores each one through EventStore,
 * and sends them in batches through UploadManager on a background thread. Shared static state
 * links the calls. eventInfo holds the last shown page, so later leave, click and hover events
 * reuse its page name. referrer chains each shown page into the next. foreground is set by
 * page-leave checks and makes the next page show emit a wakeup event. Every saved event triggers a
 * batch check, and an upload starts only when the store holds at least batchSize rows and no
 * upload is marked running. init must be called first.
 */
package com.evsania.statissdk.tracking;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.evsania.industloan.platform.util.DateUtil;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.statissdk.config.SdkConfig;
import com.evsania.statissdk.db.event.EventStore;
import com.evsania.statissdk.model.CommonInfo;
import com.evsania.statissdk.model.EventInfo;
import com.evsania.statissdk.service.UploadService;
import com.evsania.statissdk.upload.UploadManager;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.statissdk.util.JsonUtils;
import com.evsania.statissdk.util.MemoryInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 埋点数据采集，合成事件信息对象，调用数据上报核心类
 */

public class StatisCore {

    private static String logTag = "StatisSdk";
    private static int logLevel = 1;

    private static String accountId = "";
    /**
     * Event of the most recent page show; trackPageLeave mutates it in place, and trackEvent and
     * trackHover read its currPage.
     */
    private static EventInfo eventInfo;
    /**
     * Page name of the last shown page, written as the reference of the events that follow.
     */
    private static String referrer;
    /**
     * Starts true so the first page show emits no wakeup; only checkForeground can set it false.
     */
    private static boolean foreground = true;
    /**
     * Guards against overlapping uploads; it is set before a worker starts and cleared when the
     * worker finds no rows or when resetUploading is called.
     */
    private static volatile boolean uploading = false;
    /**
     * Wall-clock milliseconds of the last page show, used to compute the leave duration.
     */
    private static long visitStartMillis;
    private static String productId;
    private static String appKey;
    private static CommonInfo commonInfo;
    private static Context appContext;
    /**
     * Marks that init has run, so later init calls change nothing.
     */
    private static StatisCore instance;
    private static UploadService uploadService;
    private static ServiceConnection connection;

    private StatisCore() {
    }

    /**
     * Repeated calls are ignored, so the first context, product id, key and channel stay in
     * effect.
     */
    public static void init(Context context, String productId, String appKey, String channel) {

        if (null == instance) {
            instance = new StatisCore();

            appContext=context;
            StatisCore.productId = productId;
            StatisCore.appKey=appKey;

            // commonInfo is passed to UploadManager with every batch, so the channel and productId
            // set here go out with each upload.
            commonInfo=new CommonInfo(context);
            commonInfo.channel=channel;
            commonInfo.productId=productId;

            // Prepares the table that saveEvent inserts into and that upload counts and queries.
            EventStore.getInstance(context).initTable();

            // IP
            SdkConfig.ipv4 = MemoryInfo.getIpAddress(appContext);
        }

    }


    /**
     * BIND_AUTO_CREATE creates UploadService if needed; once connected, the binder yields the
     * service and start is called on it. The connection is kept so the same binding can be
     * released later.
     */
    public static void bindUploadService() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                UploadService.LocalBinder localBinder = (UploadService.LocalBinder) service;
                uploadService = localBinder.getService();
                uploadService.start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent serviceIntent = new Intent(appContext, UploadService.class);
        appContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Call only after bindUploadService, because it unbinds the connection object that method
     * stored.
     */
    public static void unbindUploadService() {
        appContext.unbindService(connection);
        if (uploadService!=null){
            uploadService=null;
        }
    }


    /**
     * Starts a new current-page event that later leave, click and hover calls read. Example:
     * showing from an object of class a.b.Home with no params gives currPage and currEvent both
     * a.b.Home, reference set to the previously shown page, and a start time formatted to seconds.
     */
    public static void trackPageShow(Object object, Map<String, String> params, boolean record) {

        eventInfo = new EventInfo();
        eventInfo.accountId=accountId;
        eventInfo.source = "Z001";

        if (null != params && params.containsKey("currPage")) {
            eventInfo.currPage = params.get("currPage");
        } else {
            eventInfo.currPage = object.getClass().getName();
        }

        eventInfo.currEvent = object.getClass().getName();
        eventInfo.action = "show";
        eventInfo.reference = referrer;
        // Order matters here: reference takes the old referrer before referrer moves on to this
        // page.
        referrer = eventInfo.currPage;
        visitStartMillis = System.currentTimeMillis();
        eventInfo.visitStartTime = DateUtil.formatTime("yyyy-MM-dd HH:mm:ss", visitStartMillis);


        eventInfo = fillCommonInfo(eventInfo);

        if (null != params) {
            eventInfo.currPageParams = params.get("currPageParams");
            eventInfo.currEventParams = params.get("currEventParams");
            // The caller's visitDuration entry is stored in the dedicated field.
            eventInfo.dedicated = params.get("visitDuration");
            eventInfo.ext = params.get("ext");
        }

        // Even an unrecorded show replaces eventInfo, so a later leave reports against this page.
        if (record)  saveEvent(eventInfo);

        //检测程序是否唤醒
        onAppWakeup(object);
    }

    /**
     * Completes the event from the last trackPageShow in place, setting its end time, its duration
     * and the action leave, and saves it when record is true. With no earlier page show, only the
     * foreground check runs. A second leave without a new show recomputes the duration from the
     * same start.
     */
    public static void trackPageLeave(Context context, Map<String, String> params, boolean record) {

        if (null != eventInfo) {

            long currTime = System.currentTimeMillis();
			eventInfo.visitEndTime = DateUtil.formatTime("yyyy-MM-dd HH:mm:ss", currTime);
			// The start time is kept in milliseconds, since visitStartTime holds only seconds.
			// Shown at 10:00:00.900 and left at 10:00:05.200, it gives 4300.
			long startTime = visitStartMillis;
			eventInfo.visitDuration = String.valueOf(currTime - startTime);
            eventInfo.action = "leave";

            if (null != params) {
                eventInfo.currPageParams = params.get("currPageParams");
                eventInfo.currEventParams = params.get("currEventParams");
                eventInfo.dedicated = params.get("visitDuration");
                eventInfo.ext = params.get("ext");
            }

            // Refreshes ipv4 and gps so that values changed since the show are used.
            eventInfo = fillCommonInfo(eventInfo);

            if (record) saveEvent(eventInfo);
        }

        // check whether the app is still in foreground

        checkForeground(context);

    }

    /**
     * Builds an event entirely from params, and null params record nothing. An empty currPage
     * falls back to the caller's class name, and an empty reference falls back to the last shown
     * page. Other fields are copied as given, so absent keys become null.
     */
    public static void trackCustomEvent(Object object, Map<String, String> params) {

        if (null != params) {

            EventInfo evtInfo = new EventInfo();
            evtInfo.accountId=accountId;
            evtInfo.source ="Z002";
            evtInfo.currPageParams = params.get("currPageParams");
            evtInfo.currEvent = params.get("currEvent");
            evtInfo.currEventParams = params.get("currEventParams");
            evtInfo.action = params.get("action");
            evtInfo.currPage = params.get("currPage");
            evtInfo.reference = params.get("reference");

            if (StringUtils.isEmpty(evtInfo.currPage)){
                evtInfo.currPage=object.getClass().getName();
            }

            if (StringUtils.isEmpty(evtInfo.reference)){
                evtInfo.reference=referrer;
            }

            evtInfo.visitStartTime = params.get("visitStartTime");
            evtInfo.visitEndTime = params.get("visitEndTime");
            evtInfo.visitDuration = params.get("visitDuration");
            evtInfo.userAgent = params.get("userAgent");
            evtInfo.dedicated = params.get("dedicated");
            evtInfo.ext = params.get("ext");

            evtInfo.ipv4 = SdkConfig.ipv4;
            // gps is set only when a latitude is configured and is written as latitude;longitude;
            // for example, 31.2 and 121.5 give 31.2;121.5.
            if (StringUtils.isNotEmpty(SdkConfig.latitude)) {
                evtInfo.gps = SdkConfig.latitude + ";" + SdkConfig.longitude;
            }

            saveEvent(evtInfo);

        }

    }

    public synchronized static void trackHover(String currEvent, Map<String, String> params) {

        // currPage comes from the last page show, or stays empty if none has happened.
        String currPage = "";
        if (null != eventInfo) {
            currPage = eventInfo.currPage;
        }


        // Unlike trackEvent, this sets no visitStartTime, though params may still supply one.
        EventInfo evInfo = new EventInfo();
        evInfo.accountId=accountId;
        evInfo.currEvent = currEvent;
        evInfo.action = "hover";
        evInfo.source="Z001";
        if ("Z001".equalsIgnoreCase(evInfo.source)){
            evInfo.currPage=currPage;
        }
        evInfo.reference = referrer;

        evInfo = applyParams(evInfo, params);

        evInfo.ipv4 = SdkConfig.ipv4;
        if (StringUtils.isNotEmpty(SdkConfig.latitude)) {
            evInfo.gps = SdkConfig.latitude + ";" + SdkConfig.longitude;
        }
        saveEvent(evInfo);

    }

    /**
     * Push events carry no page or reference unless params add them. The start time is stamped
     * after params are applied, so a visitStartTime param is overwritten.
     */
    public synchronized static void trackPush(Map<String, String> params) {

        EventInfo evInfo = new EventInfo();
        evInfo.accountId=accountId;
        evInfo.currEvent = "";
        evInfo.action = "push";
        evInfo.source="Z004";

        evInfo = applyParams(evInfo, params);

        evInfo.ipv4 = SdkConfig.ipv4;

        if (StringUtils.isNotEmpty(SdkConfig.latitude)) {
            evInfo.gps = SdkConfig.latitude + ";" + SdkConfig.longitude;
        }
        evInfo.visitStartTime = DateUtil.formatNow("yyyy-MM-dd HH:mm:ss");

        saveEvent(evInfo);

    }

    /**
     * Tips, popover, load, error and click all go through trackEvent and differ only in action and
     * currEvent.
     */
    public synchronized static void trackTips(Map<String, String> params) {

        trackEvent("",params,"tips","Z001");
    }

    public synchronized static void trackPopover(String currEvent, Map<String, String> params) {
        trackEvent(currEvent,params,"popover","Z001");
    }

    public synchronized static void trackLoad(String currEvent, Map<String, String> params) {
        trackEvent(currEvent,params,"load","Z001");
    }

    public synchronized static void trackError(String currEvent, Map<String, String> params) {
        trackEvent(currEvent,params,"error","Z001");
    }

    public synchronized static void trackClick(String currEvent, Map<String, String> params) {
        trackEvent(currEvent,params,"click","Z001");
    }


    /**
     * Shared builder for page-bound events. It takes currPage from the last page show, reference
     * from referrer and the start time from now, then fills ipv4 and gps, and applies params last.
     */
    private synchronized static void trackEvent(String currEvent,
                                                Map<String, String> params,
                                                String action,
                                                String source) {

        String currPage = "";
        if (null != eventInfo) {
            currPage = eventInfo.currPage;
        }


        EventInfo evInfo = new EventInfo();
        evInfo.accountId=accountId;
        evInfo.currEvent = currEvent;
        evInfo.action = action;
        evInfo.source=source;
        // Only this source literal attaches the page name; with any other source, currPage stays
        // null unless params provide it.
        if ("Z001".equalsIgnoreCase(evInfo.source)){
            evInfo.currPage=currPage;
        }
        evInfo.reference = referrer;

        evInfo.visitStartTime = DateUtil.formatNow("yyyy-MM-dd HH:mm:ss");

        evInfo = fillCommonInfo(evInfo);

        // Applied last so caller params override the defaults; for example, params with
        // action=start turn a click into an event whose action is start.
        evInfo = applyParams(evInfo, params);

        saveEvent(evInfo);
    }

    /**
     * Writes the current IP and, when a latitude is set, latitude;longitude onto the event, then
     * returns the same object.
     */
    private synchronized static EventInfo fillCommonInfo(EventInfo e) {
        e.ipv4 = SdkConfig.ipv4;
        if (StringUtils.isNotEmpty(SdkConfig.latitude)) {
            e.gps = SdkConfig.latitude + ";" + SdkConfig.longitude;
        }
        return e;
    }

    /**
     * Copies only keys present in params, so a key mapped to null sets its field to null while an
     * absent key keeps the current value. Null params leave the event unchanged.
     */
    private synchronized static EventInfo applyParams(EventInfo eventInfo, Map<String, String> params) {

        if (null != params) {

            if (params.containsKey("action")) {
                eventInfo.action = params.get("action");
            }

            if (params.containsKey("source")) {
                eventInfo.source = params.get("source");
            }

            if (params.containsKey("currEventParams")) {
                eventInfo.currEventParams = params.get("currEventParams");
            }

            if (params.containsKey("dedicated")) {
                eventInfo.dedicated = params.get("dedicated");
            }

            if (params.containsKey("ext")) {
                eventInfo.ext = params.get("ext");
            }

            if (params.containsKey("currPage")) {
                eventInfo.currPage = params.get("currPage");
            }

            if (params.containsKey("currPageParams")) {
                eventInfo.currPageParams = params.get("currPageParams");
            }

            if (params.containsKey("currEvent")) {
                eventInfo.currEvent = params.get("currEvent");
            }

            if (params.containsKey("visitStartTime")) {
                eventInfo.visitStartTime = params.get("visitStartTime");
            }

            if (params.containsKey("visitEndTime")) {
                eventInfo.visitEndTime = params.get("visitEndTime");
            }

            if (params.containsKey("visitDuration")) {
                eventInfo.visitDuration = params.get("visitDuration");
            }

        }
        return eventInfo;
    }


    /**
     * Logs, then records a start lifecycle event through trackClick.
     */
    public static void trackAppStart() {
        String tag = StatisCore.logTag;
        Logger.info(tag, "-->start app Recard");
        trackLifecycle("start");
    }

    /**
     * Records the exit event, then releases the upload service binding made by bindUploadService.
     */
    public static void trackAppExit() {
        String tag = StatisCore.logTag;
        Logger.info(tag, "-->exit app Recard");
        trackLifecycle("exit");

        unbindUploadService();
    }

    /**
     * Accepts only an Activity or a Context (an Activity is a Context) and updates foreground from
     * ActivityUtil; null or any other object leaves the flag unchanged.
     */
    public static void checkForeground(Object object) {

        if (object == null || (!(object instanceof Activity) && !(object instanceof Context))) {
            return;
        }

        foreground = ActivityUtil.isAppInForeground((Context) object);

        if (!foreground) {
            Logger.info(logTag, "-->app: app在后台运行");
        } else {
            Logger.info(logTag, "-->app: app在前台运行");
        }
    }

    /**
     * Emits a wakeup only when the last checkForeground found the app in the background.
     */
    private static void onAppWakeup(Object object) {
        if (!foreground) {
            Logger.info(logTag, "-->app: app被唤醒");
            // Set so one background check yields at most one wakeup event.
            foreground = true;
            trackLifecycle("wakeup");
        }
    }

    /**
     * Maps a lifecycle action, ignoring case, to a click with a fixed event code, passing the
     * action itself as a param. For example, start becomes trackClick("AA001", {action=start}),
     * and unknown actions record nothing.
     */
    private static void trackLifecycle(String action) {

        Map<String, String> params = new HashMap<>();
        params.put("action", action);

        if ("start".equalsIgnoreCase(action)) {
            trackClick("AA001", params);
        } else if ("exit".equalsIgnoreCase(action)) {
            trackClick("AA002", params);
        } else if ("wakeup".equalsIgnoreCase(action)) {
            trackClick("AA003", params);
        }
    }

    /**
     * Each successful insert triggers a batch check; a failed insert skips the upload attempt.
     */
    private static void saveEvent(Object data) {
        if (EventStore.getInstance(appContext).insert(data)) {
            upload(true);
        }
    }


    /**
     * Returns early when no upload URL is set, or when byBatch is true and fewer than batchSize
     * rows are stored. For example, with batchSize 10, nine rows do nothing and ten start a
     * worker. Passing false uploads whatever is stored.
     */
    public static void upload(boolean byBatch) {

        if (TextUtils.isEmpty(SdkConfig.uploadUrl)){
            return;
        }

        long total = EventStore.getInstance(appContext).count();
        if (byBatch && total < SdkConfig.batchSize) {
            return;
        }

        // The check-and-set under the class lock lets only one caller start a worker; after the
        // data is handed off, the flag stays set until resetUploading is called.
        synchronized (StatisCore.class) {
            if (uploading) return;
            uploading = true;
        }

        new Thread(new Runnable() {
            public void run() {

                uploading = true;

                // Each upload sends at most batchSize rows.
                List<EventInfo> eventInfos = EventStore.getInstance(appContext)
                        .queryEvents(SdkConfig.batchSize);

                if (eventInfos != null && eventInfos.size() != 0) {

                    String json = JsonUtils.toJsonString(eventInfos);

                    Logger.debug(logTag, "-->json：" + json);

                    Logger.debug(logTag, "-->Upload is Start");

                    // The comma-joined row ids go along with the JSON payload, and the worker
                    // returns with uploading still set.
                    UploadManager.getInstance(appContext).upload(commonInfo,json, joinEventIds(eventInfos));

                    return;
                }

                // Nothing to send, so the flag is cleared and the next saved event can try again.
                uploading = false;
            }
        }).start();
    }

    public static void resetUploading() {
        uploading = false;
    }


    /**
     * Joins the ids with commas and strips the trailing one; for example, ids 3, 4 and 7 give
     * 3,4,7, while a null or empty list gives an empty string.
     */
    public static String joinEventIds(List<EventInfo> eventInfos) {
        if (eventInfos == null || eventInfos.size() == 0) {
            return "";
        }
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < eventInfos.size(); i++) {
            ids.append(eventInfos.get(i).id).append(",");
        }
        return ids.deleteCharAt(ids.toString().length() - 1).toString();
    }

    public static void setAccountId(String openId, String accountId) {
        StatisCore.accountId=accountId;
    }
}
