package com.evsania.industloan.platform.api.base;

import com.evsania.industloan.platform.net.base.NetError;

import java.io.Serializable;

/**
 * Envelope of a parsed reply: the server's code and message, the raw JSON, the transport error and
 * the progress of an upload or download.
 */
public class CommonResult implements Serializable {
    public int retcode;
    public String msg;
    public SizeInfo progress;
    public NetError error;
    private String jsonString;

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public String getJsonString() {
        return jsonString;
    }

    @Override
    public String toString() {
        return "retcode=" + retcode + " msg=" + msg;
    }
}
