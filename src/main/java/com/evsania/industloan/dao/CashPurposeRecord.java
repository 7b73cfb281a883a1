/*
 * Maps one row of the CashPurposes table through Sugar ORM, pairing a purpose code with its name
 * and an order number.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "CashPurposes")
public class CashPurposeRecord extends SugarRecord {

    @Column(name = "purposecode")
    public String purposecode;
    @Column(name = "purposename")
    public String purposename;
    @Column(name = "orderno")
    public int orderno;

    public CashPurposeRecord() {

    }

    /**
     * Sets all three columns; the empty constructor leaves the strings null and orderno 0.
     */
    public CashPurposeRecord(String purposecode, String purposename, int orderno) {
        this.purposecode = purposecode;
        this.purposename = purposename;
        this.orderno = orderno;
    }

}
