/*
 * Maps one row of the DrawingsError table through Sugar ORM: an account id, a day stored as an int
 * and an error count.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "DrawingsError")
public class DrawingsErrorRecord extends SugarRecord {

    @Column(name = "accountId")
    public String accountId;
    @Column(name = "day")
    public int day;
    @Column(name = "errorCount")
    public int errorCount;

    /**
     * Takes the count as given; no increment happens here.
     */
    public DrawingsErrorRecord(String accountId, int day, int errorCount) {
        this.accountId = accountId;
        this.day = day;
        this.errorCount = errorCount;
    }

    public DrawingsErrorRecord() {
    }

}
