package com.evsania.industloan.platform.net.base;

import java.io.Serializable;

/**
 * Transport or HTTP error of one request: the HTTP status (or -1 when no reply came) and a message.
 */
public class NetError implements Serializable {
    private String errorCode;
    private String errorMessage;

    public NetError(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
