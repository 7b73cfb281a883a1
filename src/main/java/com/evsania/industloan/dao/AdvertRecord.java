/*
 * Maps one row of the Adverts table through Sugar ORM: its type, slot, link, content, opening
 * mode, priority, publish time, app place and two login flags, held as ints or strings.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "Adverts")
public class AdvertRecord extends SugarRecord {

    @Column(name = "adverttype")
    public int adverttype;
    @Column(name = "position")
    public int position;
    @Column(name = "adverturl")
    public String adverturl;
    @Column(name = "content")
    public String content;
    @Column(name = "opencontent")
    public String opencontent;
    @Column(name = "openmode")
    public int openmode;
    @Column(name = "priority")
    public int priority;
    @Column(name = "publishtime")
    public String publishtime;
    @Column(name = "appPlace")
    public int appPlace;
    /**
     * The Java field loginStatus maps to the lowercase loginstatus column, while isLogin below
     * keeps its own mixed-case column name.
     */
    @Column(name = "loginstatus")
    public int loginStatus;
    @Column(name = "isLogin")
    public int isLogin;

    public AdvertRecord() {
    }

    /**
     * Sets every field except position, which keeps the int default of 0 until assigned directly.
     */
    public AdvertRecord(int adverttype, String adverturl, String content,
                        String opencontent, int openmode, int priority, String publishtime,
                        int appPlace, int loginStatus, int isLogin) {
        this.adverttype = adverttype;
        this.adverturl = adverturl;
        this.content = content;
        this.opencontent = opencontent;
        this.openmode = openmode;
        this.priority = priority;
        this.publishtime = publishtime;
        this.appPlace = appPlace;
        this.loginStatus = loginStatus;
        this.isLogin = isLogin;
    }
}
