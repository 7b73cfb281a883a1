package com.evsania.industloan.platform.net.http;

/**
 * What a request expects back: a JSON body or a file saved to disk.
 */
public enum ResponseDataType {
    JSON, FILE;

    public enum HttpMethod {
        GET, POST
    }

    public enum RequestType {
        NORMAL, UPLOAD, DOWNLOAD
    }
}
