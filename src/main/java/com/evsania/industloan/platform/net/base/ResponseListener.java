package com.evsania.industloan.platform.net.base;

/**
 * Callback of HttpRequest, called on the main thread for each event of the request.
 */
public interface ResponseListener {
    void onResponse(ProtocolType.ResponseEvent event, DownloadResult result);
}
