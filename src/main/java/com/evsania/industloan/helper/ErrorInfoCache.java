package com.evsania.industloan.helper;

import android.util.SparseArray;

import com.evsania.industloan.model.ErrorInfo;

/**
 * Latest rejection detail of each application item, filled from the home-status error list so
 * the item screens can show why it was refused. Keys: 0 ID card, 1 bank card, 2 basic info,
 * 3 contacts, 4 video, 5 liveness.
 */
public class ErrorInfoCache {
    private static final ErrorInfoCache INSTANCE = new ErrorInfoCache();

    private final SparseArray<ErrorInfo> errors = new SparseArray<>();

    private ErrorInfoCache() {
    }

    public static ErrorInfoCache getInstance() {
        return INSTANCE;
    }

    public synchronized void putErrorInfo(int item, ErrorInfo errorInfo) {
        errors.put(item, errorInfo);
    }

    /**
     * Null when no error was stored for the item.
     */
    public synchronized ErrorInfo getErrorInfo(int item) {
        return errors.get(item);
    }
}
