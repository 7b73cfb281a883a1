package com.evsania.industloan.model;

import java.io.Serializable;

/**
 * The agreement pop-up of the review screen: its title, content link and interval.
 */
public class PopupsAgreementInfo implements Serializable {
    public String title;
    public String link;
    public String time;

    public PopupsAgreementInfo(String title, String link, String time) {
        this.title = title;
        this.link = link;
        this.time = time;
    }
}
