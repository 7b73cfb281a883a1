/*
 * Maps one row of the IDCardUsers table through Sugar ORM, linked to an account, with card number
 * and name, an entry type, race, two image ids and their URLs and thumbnail URLs, plus two modify
 * flags. It also implements Serializable.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.io.Serializable;

@Table(name = "IDCardUsers")
public class IDCardUserRecord extends SugarRecord implements Serializable {

    /**
     * Row key from the idcardId column; no constructor sets it.
     */
    @Column(name = "idcardId")
    public String id;
    @Column(name = "accountId")
    public String accountId;
    @Column(name = "cardno")
    public String cardno;
    @Column(name = "cardname")
    public String cardname;
    @Column(name = "entertype")
    public int entertype;
    @Column(name = "posimageid")
    public String posimageid;
    @Column(name = "oppimageid")
    public String oppimageid;
    @Column(name = "race")
    public String race;
    @Column(name = "posimageurl")
    public String posimageurl;
    @Column(name = "oppimageurl")
    public String oppimageurl;
    @Column(name = "posimagethumurl")
    public String posimagethumurl;
    @Column(name = "oppimagethumurl")
    public String oppimagethumurl;

    /**
     * Starts true on every new instance, including ones built by either constructor, as does
     * isModifyImages below.
     */
    @Column(name = "isModify")
    public boolean isModify = true;

    @Column(name = "isModifyImages")
    public boolean isModifyImages = true;

    public IDCardUserRecord() {

    }

    /**
     * Sets only the account, card and image id fields; race and all URL fields stay null.
     */
    public IDCardUserRecord(String accountId, String cardno, String cardname,
                            int entertype, String posimageid, String oppimageid) {
        this.accountId = accountId;
        this.cardno = cardno;
        this.cardname = cardname;
        this.entertype = entertype;
        this.posimageid = posimageid;
        this.oppimageid = oppimageid;
    }

}
