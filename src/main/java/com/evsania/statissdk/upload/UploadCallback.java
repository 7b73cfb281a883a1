package com.evsania.statissdk.upload;

/**
 * Outcome of one batch upload; eventIds are the uploaded rows' ids, comma-separated.
 */
public interface UploadCallback {
    void onUploadSuccess(String eventIds);

    void onUploadFailed();
}
