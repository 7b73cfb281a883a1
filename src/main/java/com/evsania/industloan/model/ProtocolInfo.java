package com.evsania.industloan.model;

import java.io.Serializable;

/**
 * An agreement link: its name and page URL.
 */
public class ProtocolInfo implements Serializable {
    public String name;
    public String url;

    public ProtocolInfo() {
    }

    public ProtocolInfo(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
