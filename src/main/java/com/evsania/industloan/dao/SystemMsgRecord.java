/*
 * Sugar ORM entity for the SystemMsg table that holds a message text, an integer message type and
 * an integer sort order. It also implements Serializable, so instances can go through Java
 * serialization.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.io.Serializable;

@Table(name = "SystemMsg")
public class SystemMsgRecord extends SugarRecord implements Serializable {
    @Column(name = "msgcontent")
    public String msgcontent;
    @Column(name = "msgtype")
    public int msgtype;
    @Column(name = "orderno")
    public int orderno;// 排序


    public SystemMsgRecord() {
    }

    public SystemMsgRecord(String msgcontent, int msgtype, int orderno) {
        this.msgcontent = msgcontent;
        this.msgtype = msgtype;
        this.orderno = orderno;
    }
}
