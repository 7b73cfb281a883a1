/*
 * Maps one row of the HelpTypeRecord table through Sugar ORM: an id string, an int type code and a
 * type name.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "HelpTypeRecord")
public class HelpTypeRecord extends SugarRecord {

    @Column(name = "typecode")
    public int typecode;
    @Column(name = "typename")
    public String typename;
    @Column(name = "helptypeid")
    public String helptypeid;

    public HelpTypeRecord() {
    }

    /**
     * Parameter order is helptypeid, typecode, typename, which differs from the field declaration
     * order.
     */
    public HelpTypeRecord(String helptypeid, int typecode, String typename) {
        this.helptypeid = helptypeid;
        this.typecode = typecode;
        this.typename = typename;
    }
}
