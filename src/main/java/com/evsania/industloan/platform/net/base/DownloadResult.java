package com.evsania.industloan.platform.net.base;

/**
 * What one request has produced so far: the parsed body (a ResultItem for JSON, the saved file's
 * path for FILE), the error, and the byte counters of PROGRESS events.
 */
public class DownloadResult {
    private Object result;
    private NetError error;
    private long totalSize;
    private long completeSize;

    public DownloadResult(Object result, NetError error, long totalSize, long completeSize) {
        this.result = result;
        this.error = error;
        this.totalSize = totalSize;
        this.completeSize = completeSize;
    }

    /**
     * The body as the given type, or null when it is missing or of another type.
     */
    public <T> T getResult(Class<T> cls) {
        return cls.isInstance(result) ? cls.cast(result) : null;
    }

    public NetError getError() {
        return error;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getCompleteSize() {
        return completeSize;
    }
}
