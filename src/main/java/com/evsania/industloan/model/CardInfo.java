/*
 * Serializable record of an identity card entry, holding the card name and number, front and back
 * image URLs, thumbnails and ids, validity start and end strings, an entry type and race.
 */
package com.evsania.industloan.model;

import java.io.Serializable;

public class CardInfo implements Serializable {

    public String id;
    public String cardname;
    public String cardno;
    public String posimageurl;
    public String oppimageurl;
    public String posimagethumurl;
    public String oppimagethumurl;
    public String posimageid;
    public String oppimageid;
    public String starttime;
    public String endtime;
    /**
     * "enterType": "附加信息",
     */
    public int entertype;

    public String race;

    public CardInfo() {
    }

    /**
     * Sets only the name, number, both image ids, entry type and race; id, every image URL and
     * thumbnail URL, and both time strings stay null.
     */
    public CardInfo(String cardname, String cardno, String posimageid, String oppimageid, int entertype, String race) {
        this.cardname = cardname;
        this.cardno = cardno;
        this.posimageid = posimageid;
        this.oppimageid = oppimageid;
        this.entertype = entertype;
        this.race = race;
    }
}
