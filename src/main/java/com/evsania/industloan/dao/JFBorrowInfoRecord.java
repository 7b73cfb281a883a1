/*
 * Maps one row of the JFBorrowInfo table through Sugar ORM: a data type and level, a code and
 * name, and a parentCode string.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "JFBorrowInfo")
public class JFBorrowInfoRecord extends SugarRecord {

    @Column(name = "dataType")
    public int dataType;
    @Column(name = "dataLevel")
    public int dataLevel;
    @Column(name = "code")
    public String code;
    @Column(name = "name")
    public String name;
    @Column(name = "parentCode")
    public String parentCode;

    public JFBorrowInfoRecord() {
    }

    /**
     * Sets all five columns in declaration order; the empty constructor leaves the strings null
     * and the ints 0.
     */
    public JFBorrowInfoRecord(int dataType, int dataLevel,
                              String code, String name, String parentCode) {
        this.dataType = dataType;
        this.dataLevel = dataLevel;
        this.code = code;
        this.name = name;
        this.parentCode = parentCode;
    }
}
