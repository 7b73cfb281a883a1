/*
 * Maps one row of the CloseAccount table through Sugar ORM, holding an account id, a day string, a
 * click count and an end time as a long.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "CloseAccount")
public class CloseAccountRecord extends SugarRecord {

    @Column(name = "accountId")
    public String accountId;
    @Column(name = "day")
    public String day;
    @Column(name = "clickCount")
    public int clickCount;
    @Column(name = "endTime")
    public long endTime;

    /**
     * Stores clickCount and endTime exactly as passed; nothing is counted or computed here.
     */
    public CloseAccountRecord(String accountId, String day, int clickCount, long endTime) {
        this.accountId = accountId;
        this.day = day;
        this.clickCount = clickCount;
        this.endTime = endTime;
    }

    public CloseAccountRecord() {
    }

}
