/*
 * Sugar ORM entity for the Medias table that ties one media item to an account id. It stores the
 * item's media id, an integer type, and a full and a thumbnail URL.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "Medias")
public class MediaRecord extends SugarRecord {
    @Column(name = "accountId")
    public String accountId;// account ID
    /**
     * The String field id is stored in the primaryId column and set by callers; it is separate
     * from the numeric row id that SugarRecord returns from getId().
     */
    @Column(name = "primaryId")
    public String id;
    @Column(name = "mediaid")
    public String mediaid;// media id
    @Column(name = "mediatype")
    public int mediatype;// media type
    @Column(name = "mediaurl")
    public String mediaurl;// media url
    @Column(name = "mediathumurl")
    public String mediathumurl;// media thumb url

    public MediaRecord() {
    }

    public MediaRecord(String accountId, String mediaid, int mediatype, String mediaurl) {
        this.accountId = accountId;
        this.mediaid = mediaid;
        this.mediatype = mediatype;
        this.mediaurl = mediaurl;
    }
}
