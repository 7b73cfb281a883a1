/*
 * Maps one bank card row of the BankUsers table through Sugar ORM, linked to an account by
 * accountId, with card number, name, type, opening province and city, a phone, and logo and
 * background strings. It also implements Serializable.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.io.Serializable;

@Table(name = "BankUsers")
public class BankUserRrecord extends SugarRecord implements Serializable {

    /**
     * Row key from the bankId column; no constructor sets it.
     */
    @Column(name = "bankId")
    public String id;
    @Column(name = "accountId")
    public String accountId;
    @Column(name = "bankCode")
    public String bankCode;
    @Column(name = "bankNumber")
    public String bankNumber;
    @Column(name = "bankName")
    public String bankName;
    @Column(name = "bankType")
    public int bankType;
    @Column(name = "openProvince")
    public String openProvince;
    @Column(name = "openCity")
    public String openCity;
    @Column(name = "phone")
    public String phone;
    @Column(name = "bankLogo")
    public String bankLogo;
    @Column(name = "bankBackground")
    public String bankBackground;

    public BankUserRrecord() {

    }

    /**
     * Fills the eight card and account fields; id, bankLogo and bankBackground stay null.
     */
    public BankUserRrecord(String accountId, String bankCode, String bankNumber, String bankName,
                           int bankType, String openProvince, String openCity, String phone) {
        this.accountId = accountId;
        this.bankCode = bankCode;
        this.bankNumber = bankNumber;
        this.bankName = bankName;
        this.bankType = bankType;
        this.openProvince = openProvince;
        this.openCity = openCity;
        this.phone = phone;
    }
}
