/*
 * Sugar ORM entity for the OperationsAdTipsRecord table that keeps an integer count for a user id
 * and ad id against a date. The date is a String, so matching on it is textual and depends on the
 * exact format callers write.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "OperationsAdTipsRecord")
public class OperationsAdTipsRecord extends SugarRecord {
    @Column(name = "userId")
    public String userId;
    @Column(name = "operationsAdId")
    public String operationsAdId;
    @Column(name = "date")
    public String date;
    @Column(name = "count")
    public int count;

    public OperationsAdTipsRecord() {
    }

    public OperationsAdTipsRecord(String userId, String operationsAdId, String date, int count) {
        this.userId = userId;
        this.operationsAdId = operationsAdId;
        this.date = date;
        this.count = count;
    }
}
