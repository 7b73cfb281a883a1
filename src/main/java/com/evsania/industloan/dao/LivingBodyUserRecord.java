package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

/**
 * Sugar ORM entity for table LivingBodyUser. The String field id is stored in column livingId.
 */
@Table(name = "LivingBodyUser")
public class LivingBodyUserRecord extends SugarRecord {
    @Column(name = "livingId")
    public String id;// live body ID
    @Column(name = "mediaId")
    public String mediaid;// media id
    @Column(name = "accountId")
    public String accountId;// id of account
    @Column(name = "thumurl")
    public String thumurl;// live body thumb url
    @Column(name = "url")
    public String url;// live body image url

    public LivingBodyUserRecord() {
    }

    /**
     * Sets only mediaid and accountId; id, thumurl and url stay null until assigned.
     */
    public LivingBodyUserRecord(String mediaid, String accountId) {
        this.mediaid = mediaid;
        this.accountId = accountId;
    }
}
