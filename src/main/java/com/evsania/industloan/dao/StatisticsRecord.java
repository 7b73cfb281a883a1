/*
 * Sugar ORM entity for the Statistics table that holds one event as an event id, a start time and
 * a result. All three are Strings, so the table enforces no type or format on them.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "Statistics")
public class StatisticsRecord extends SugarRecord {
    @Column(name = "eventid")
    public String eventid;
    @Column(name = "starttime")
    public String starttime;
    @Column(name = "result")
    public String result;

    public StatisticsRecord() {
    }

    public StatisticsRecord(String eventid, String starttime, String result) {
        this.eventid = eventid;
        this.starttime = starttime;
        this.result = result;
    }
}
