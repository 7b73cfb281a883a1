/*
 * Serializable in-app message holding an id, title, image URL, target URL, type, read flag,
 * creation time and summary.
 */
package com.evsania.industloan.model;

import java.io.Serializable;

public class MessageInfo implements Serializable{
    public MessageInfo(){}

    /**
     * Sets every field except msgsummary, which stays null unless assigned later.
     */
    public MessageInfo(String usermsgid, String msgtitle, String msgimgurl, String msgopenurl, int msgtype, int readflag, String createtime){

        this.usermsgid = usermsgid;
        this.msgtitle = msgtitle;
        this.msgimgurl = msgimgurl;
        this.msgopenurl = msgopenurl;
        this.msgtype = msgtype;
        this.readflag = readflag;
        this.createtime = createtime;
    }

    /**消息ID
     */
    public String usermsgid;

    /**
     * 标题
     */
    public String msgtitle;

    /**
     * 消息图片URL
     */
    public String msgimgurl;

    /**
     * 点击消息后，打开的URL
     */
    public String msgopenurl;

    /**
     * 消息类型
     * 1 - 系统通知
     * 5 - 网页跳转
     */
    public int msgtype;
    /**
     * 是否已读
     */
    public int readflag;

    /**
     * 时间
     */
    public String createtime;

    /**
     * Not set by either constructor.
     */
    public String msgsummary;
}
