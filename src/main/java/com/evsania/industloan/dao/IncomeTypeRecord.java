/*
 * Maps one row of the IncomeType table through Sugar ORM: a code, a name and an order number.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "IncomeType")
public class IncomeTypeRecord extends SugarRecord {

    /**
     * The Java name orderNo maps to the lowercase orderno column.
     */
    @Column(name = "orderno")
    public int orderNo;
    @Column(name = "code")
    public String code;
    @Column(name = "name")
    public String name;

    public IncomeTypeRecord() {
    }

    public IncomeTypeRecord(int orderNo, String code, String name) {
        this.orderNo = orderNo;
        this.code = code;
        this.name = name;
    }

}
