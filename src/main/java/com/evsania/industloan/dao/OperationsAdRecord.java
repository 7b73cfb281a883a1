/*
 * Sugar ORM entity for the OperationsAd table that links a user id to an ad id and stores the ad
 * URL with two integer values, promptrate and times. Sugar ORM uses the no-argument constructor
 * when it rebuilds rows; callers use the five-argument one.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "OperationsAd")
public class OperationsAdRecord extends SugarRecord {
    @Column(name = "userId")
    public String userId;
    @Column(name = "operationsAdId")
    public String operationsAdId;
    @Column(name = "url")
    public String url;
    @Column(name = "promptrate")
    public int promptrate;
    @Column(name = "times")
    public int times;

    public OperationsAdRecord() {
    }

    public OperationsAdRecord(String userId, String operationsAdId, String url, int promptrate, int times) {
        this.userId = userId;
        this.operationsAdId = operationsAdId;
        this.url = url;
        this.promptrate = promptrate;
        this.times = times;
    }
}
