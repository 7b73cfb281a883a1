/*
 * Line item of a loan breakdown with a title, code, note, sort order, amount and remark; unlike
 * most models here it is not Serializable.
 */
package com.evsania.industloan.model;

public class LoanItem {

    public String title;//项目名称

    public String code;//项目代码

    public String note;

    public int sortOrder;

    public double amount;

    public String remark;

    /**
     * ==0 --- 是服务费
     * ！= 0  --- 不是服务费
     */
    public int type;
}
