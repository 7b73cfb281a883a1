/*
 * Runs on the main thread: a device sync is fired through LoanRequestApi, while a location request
 * starts GpsLocator with a timeout, the fix is posted through ParamsView and the upload reply
 * returns on a MessageBus handler. The flags locating and uploading allow one fix at a time; the
 * timeout and the upload reply each clear their flag and call stopIfIdle, so the service ends once
 * both are false.
 */
package com.evsania.industloan.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.api.device.bean.DeviceInfo;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.dao.GpsRecord;
import com.evsania.industloan.dao.GpsStatusRecord;
import com.evsania.industloan.helper.DeviceInfoCollector;
import com.evsania.industloan.helper.GpsLocator;
import com.evsania.industloan.platform.base.manager.MessageBus;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.presenter.params.ParamsView;
import com.evsania.industloan.presenter.request.LoanRequestApi;

/**
 * 设备数据服务。Started with action com.evsania.industloan.action.device.SERVICE_TYPE and the int
 * extra "do_type": 101 sends the device snapshot (with the config sync), 22 sends one location
 * fix, 23 sends one fix and then tells TemplateFragment (-2147483577) that the account's location
 * is uploaded. The service stops itself when no location is being fetched or sent.
 */
public class DeviceService extends Service {
    private static final String TAG = "DeviceService";
    /**
     * Same wait as TemplateFragment's locating dialog.
     */
    private static final long GPS_TIMEOUT = 15000L;

    private GpsLocator gpsLocator;
    private ParamsView paramsService;
    private boolean locating;
    private boolean uploading;
    private boolean replyToTemplate;

    /**
     * Registered with MessageBus in onCreate; this is the only path that clears uploading.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 定位上传结果
            if (msg.what == -2147483645 || msg.what == -2147483644) {
                // Any reply ends the upload, but only retcode 200 marks the account; a null result
                // or another code skips onGpsUploaded.
                uploading = false;
                DynaCommonResult result = (DynaCommonResult) msg.obj;
                if (result != null && result.retcode == 200) {
                    onGpsUploaded();
                }
                // Cleared after either outcome so a later plain location request does not also
                // answer TemplateFragment.
                replyToTemplate = false;
                stopIfIdle();
            }
        }
    };

    private Runnable gpsTimeout = new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, "-->定位超时");
            // Stops the locator so a late fix cannot start an upload after the service has given
            // up.
            gpsLocator.stopLocation();
            locating = false;
            replyToTemplate = false;
            stopIfIdle();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        paramsService = ModuleRegistry.get(ParamsView.class);
        gpsLocator = new GpsLocator(getApplicationContext());
        gpsLocator.setCallback(new GpsLocator.LocationCallback() {
            @Override
            public void onGpsRecord(GpsRecord record) {
                // Cancelling the timeout first keeps it from stopping the locator and the service
                // while the upload runs.
                handler.removeCallbacks(gpsTimeout);
                locating = false;
                // uploading is set before the send so any stopIfIdle in between keeps the service
                // alive until the reply.
                uploading = true;
                paramsService.sendParams(JSON.toJSONString(record));
            }
        });
        // Undone in onDestroy so the bus holds no handler of a destroyed service.
        MessageBus.getInstance().addHandler(handler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra gives 0, which matches no branch and just stops the
        // service.
        int doType = intent == null ? 0 : intent.getIntExtra("do_type", 0);
        Logger.info(TAG, "-->do_type=" + doType);
        if (doType == 101) {
            syncAppInfo(this);
        } else if (doType == 22 || doType == 23) {
            if (doType == 23) {
                // Set even when a fix is already under way, so the pending fix answers this
                // request too.
                replyToTemplate = true;
            }
            if (!locating && !uploading) {
                locating = true;
                gpsLocator.startLocation();
                handler.postDelayed(gpsTimeout, GPS_TIMEOUT);
            }
        }
        // After a 101 with no location pending this stops at once; the sync reply is not awaited
        // here.
        stopIfIdle();
        // The service is not restarted after being killed.
        return START_NOT_STICKY;
    }

    /**
     * 记录该账户已上传定位，并通知等待的页面
     */
    private void onGpsUploaded() {
        String accountId = UserContext.getCurrentUser().getAccountId();
        // The account is marked once; repeat uploads leave the record as it is.
        if (UserContext.isLoggedIn() && !GpsStatusRecord.isUpload(accountId)) {
            GpsStatusRecord.setUpload(accountId);
        }
        if (replyToTemplate) {
            MessageBus.getInstance().sendEmpty(-2147483577);
        }
    }

    /**
     * 同步app配置，同时上传设备信息。The reply is message 268435473 after AppDataParser.saveAppConfig.
     */
    public static void syncAppInfo(Context context) {
        DeviceInfo deviceInfo;
        try {
            // Static so it can run without the service; a failed collection falls back to an empty
            // DeviceInfo below, so the sync is still sent.
            deviceInfo = new DeviceInfoCollector(context).collectDeviceInfo();
        } catch (Exception e) {
            // e.g. SecurityException: reading the SIM serial needs the phone-state permission.
            Logger.error(TAG, e);
            deviceInfo = new DeviceInfo();
        }
        // Sends the five stored *_time preference values with the device info.
        ModuleRegistry.get(LoanRequestApi.class).syncAppInfo(PreferenceStore.getString("bank_list_time"),
                PreferenceStore.getString("area_list_time"), PreferenceStore.getString("cashpurpose_list_time"),
                PreferenceStore.getString("ios_app_list_time"), PreferenceStore.getString("income_list_time"),
                deviceInfo);
    }

    private void stopIfIdle() {
        if (!locating && !uploading) {
            // stopSelf ends the service regardless of how many starts are pending.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(gpsTimeout);
        gpsLocator.stopLocation();
        MessageBus.getInstance().removeHandler(handler);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
