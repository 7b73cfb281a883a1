/*
 * Maps the HomeConfig table through Sugar ORM: tip text, minimum, maximum and default credit line
 * as doubles, and a default period as an int. With no constructor declared, fields are set
 * directly.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "HomeConfig")
public class HomeCfgRecord extends SugarRecord {

    @Column(name = "tips")
    public String tips;
    @Column(name = "min_creditline")
    public double minCreditline;
    @Column(name = "max_creditline")
    public double maxCreditline;
    @Column(name = "default_creditline")
    public double defaultCreditline;
    @Column(name = "default_period")
    public int defaultPeriod;
}
