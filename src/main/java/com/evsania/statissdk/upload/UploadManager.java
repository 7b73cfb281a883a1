/*
 * Single entry point for sending an event batch: it checks connectivity, passes the batch to its
 * one EventUploader, and acts as that uploader's callback. On success it deletes the sent rows
 * from EventStore by their ids, so events leave the local table only after the server has accepted
 * them. Success and failure both call StatisCore.resetUploading.
 */
package com.evsania.statissdk.upload;

import android.content.Context;

import com.evsania.industloan.platform.util.Logger;
import com.evsania.statissdk.db.event.EventStore;
import com.evsania.statissdk.model.CommonInfo;
import com.evsania.statissdk.tracking.StatisCore;
import com.evsania.industloan.platform.util.ActivityUtil;

public class UploadManager implements UploadCallback {
    private static final String TAG = EventUploader.class.getSimpleName();
    private static UploadManager instance;
    private Context context;
    private EventUploader uploader;

    public static synchronized UploadManager getInstance(Context context) {
        if (null == instance) {
            instance = new UploadManager(context);
        }
        return instance;
    }

    private UploadManager(Context context) {
        this.context = context;
        initUploader();

    }

    private void initUploader() {
        uploader = new EventUploader(this);
    }


    /**
     * 上传
     *
     * @param params 0: 发送的内容
     *               1: 事件Id
     */
    public void upload(CommonInfo commonInfo, String... params) {
        // With no network the failure callback runs at once, so the uploading state is reset even
        // though no request was made.
        if (ActivityUtil.isNetworkConnected(this.context)) { // 验证网络
            uploader.upload(commonInfo, params);
        } else {
            onUploadFailed();
        }
    }

    @Override
    public void onUploadSuccess(String eventIds) {
        /**
         * 上报成功, 开始删除事件库数据
         */
        EventStore store = EventStore.getInstance(this.context);
        // eventIds is the same comma-separated string that was passed in as params[1].
        store.delete(eventIds);
        Logger.debug("StatisSdk", "上报成功" + "ids: " + eventIds);
        /**
         * 重置正在上传状态
         */
        StatisCore.resetUploading();
    }

    @Override
    public void onUploadFailed() {
        /**
         * 失败, 重置正在上传状态
         */
        StatisCore.resetUploading();
    }
}
