/*
 * Carries one bank card's details as returned by the server: bank, branch, opening region, bind
 * id, reserved phone, validity and card type.
 */
package com.evsania.industloan.api.bank.data;

import com.evsania.industloan.platform.api.base.CommonResult;

public class BankInfoResult extends CommonResult {
    public String bankname;// :"农业银行",
    public String bankcode;// :"9503",
    public String openprovince;// :"广东省",
    public String opencity;// :"深圳市",
    public String bankno;// 银行分行名称： "交银一支行"
    public String id;// 主键ID 绑卡操作的唯一标示
    public String phone;// 银行卡预留手机号
    public String validitycode;// 有效期
    public int banktype;// 储蓄卡1、信用卡0
    public BankInfoResult() {}


    /**
     * Leaves bankno, id and banktype unset, so banktype stays 0, which the field comment lists as
     * a credit card.
     */
    public BankInfoResult(String bankname, String bankcode, String openprovince, String opencity, String phone, String validitycode) {
        this.bankname = bankname;
        this.bankcode = bankcode;
        this.openprovince = openprovince;
        this.opencity = opencity;
        this.phone = phone;
        this.validitycode = validitycode;
    }
}
