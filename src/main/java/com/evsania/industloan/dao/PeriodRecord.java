/*
 * A loan period row stored by Sugar ORM in the PeriodInfo table; UserContext.clearHomeConfig
 * deletes every row of it.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "PeriodInfo")
public class PeriodRecord extends SugarRecord {

    @Column(name = "name")
    public String name;
    @Column(name = "number")
    public int number;
    @Column(name = "rate")
    public double rate;
    /**
     * 1 when the period is the selected one.
     */
    @Column(name = "status")
    public int status;
}
