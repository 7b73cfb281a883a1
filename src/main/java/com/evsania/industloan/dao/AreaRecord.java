/*
 * Maps one row of the Areas table through Sugar ORM: a code and name with a level, an order number
 * and a parent code.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "Areas")
public class AreaRecord extends SugarRecord {

    @Column(name = "areacode")
    public String areacode;
    @Column(name = "areaname")
    public String areaname;
    @Column(name = "datalevel")
    public int datalevel;
    @Column(name = "orderno")
    public int orderno;
    @Column(name = "parentcode")
    public String parentcode;

    public AreaRecord() {
    }

    /**
     * Sets all five columns; the empty constructor leaves the strings null and the ints 0.
     */
    public AreaRecord(String areacode, String areaname, int datalevel, int orderno, String parentcode) {
        this.areacode = areacode;
        this.areaname = areaname;
        this.datalevel = datalevel;
        this.orderno = orderno;
        this.parentcode = parentcode;
    }

}
