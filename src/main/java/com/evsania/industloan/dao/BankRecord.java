/*
 * Maps one row of the Banks table through Sugar ORM: a bank code, a name, an optional icon and an
 * order number.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "Banks")
public class BankRecord extends SugarRecord {

    @Column(name = "bankcode")
    public String bankcode;
    @Column(name = "bankname")
    public String bankname;
    @Column(name = "icon")
    public String icon;
    @Column(name = "orderno")
    public int orderno;

    public BankRecord() {

    }

    /**
     * Leaves icon null; the four-argument form is the one that sets it.
     */
    public BankRecord(String bankcode, String bankname, int orderno) {
        this.bankcode = bankcode;
        this.bankname = bankname;
        this.orderno = orderno;
    }

    /**
     * Matches the three-argument constructor plus icon, assigning field by field rather than
     * chaining.
     */
    public BankRecord(String bankcode, String bankname, int orderno, String icon) {
        this.bankcode = bankcode;
        this.bankname = bankname;
        this.orderno = orderno;
        this.icon = icon;
    }
}
