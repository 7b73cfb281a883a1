/*
 * Maps one row of the Indivmtrital table through Sugar ORM, pairing indcode with indname and an
 * orderno.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "Indivmtrital")
public class IndivmtritalRecord extends SugarRecord {

    @Column(name = "indcode")
    public String indcode;
    @Column(name = "indname")
    public String indname;
    @Column(name = "orderno")
    public int orderno;

    public IndivmtritalRecord() {
    }

    /**
     * Sets all three columns; the empty constructor leaves the strings null and orderno 0.
     */
    public IndivmtritalRecord(String indcode, String indname, int orderno) {
        this.indcode = indcode;
        this.indname = indname;
        this.orderno = orderno;
    }
}
