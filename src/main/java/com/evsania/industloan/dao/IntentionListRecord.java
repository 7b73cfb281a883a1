/*
 * Maps one row of the IntentionList table through Sugar ORM with a purpose code, purpose name and
 * order number, the same columns CashPurposeRecord uses.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "IntentionList")
public class IntentionListRecord extends SugarRecord {

    @Column(name = "orderno")
    public int orderno;
    @Column(name = "purposecode")
    public String purposecode;
    @Column(name = "purposename")
    public String purposename;

    public IntentionListRecord() {
    }

    /**
     * Unlike CashPurposeRecord's constructor, the order number comes first here.
     */
    public IntentionListRecord(int orderno, String purposecode, String purposename) {
        this.orderno = orderno;
        this.purposecode = purposecode;
        this.purposename = purposename;
    }
}
