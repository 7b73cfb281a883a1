/*
 * Sugar ORM entity for the NoticeRecord table that stores one notice as a URL, a summary text and
 * an integer type, all set together by the full constructor.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "NoticeRecord")
public class NoticeRecord extends SugarRecord {
    @Column(name = "url")
    public String url;
    @Column(name = "summary")
    public String summary;
    @Column(name = "type")
    public int type;

    public NoticeRecord() {
    }

    public NoticeRecord(String url, String summary, int type) {
        this.url = url;
        this.summary = summary;
        this.type = type;
    }
}
