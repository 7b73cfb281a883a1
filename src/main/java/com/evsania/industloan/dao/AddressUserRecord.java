/*
 * Maps one row of the AddressUsers table through Sugar ORM, tying an address to an account by
 * accountId with area, city, province, full address, a numeric type and company contact fields.
 * The empty constructor leaves every field unset; the two others fill fields before a save.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "AddressUsers")
public class AddressUserRecord extends SugarRecord {

    /**
     * Holds the row key from the addressId column; neither filling constructor sets it, so it
     * stays null until assigned or loaded.
     */
    @Column(name = "addressId")
    public String id;
    @Column(name = "accountId")
    public String accountId;
    @Column(name = "addrarea")
    public String addrarea;
    @Column(name = "addrcity")
    public String addrcity;
    @Column(name = "addrprovince")
    public String addrprovince;
    @Column(name = "fulladdr")
    public String fulladdr;
    @Column(name = "addrtype")
    public int addrtype;
    @Column(name="income")
    public String income;
    @Column(name="companyzone")
    public String companyzone;
    @Column(name="comptelephone")
    public String comptelephone;
    @Column(name="compextensionnum")
    public String compextensionnum;
    @Column(name="companyname")
    public String companyname;

    public AddressUserRecord() {
    }

    /**
     * Fills only the six address fields; income and the four company fields stay null.
     */
    public AddressUserRecord(String accountId, String addrarea, String addrcity, String addrprovince, String fulladdr, int addrtype) {
        this.accountId = accountId;
        this.addrarea = addrarea;
        this.addrcity = addrcity;
        this.addrprovince = addrprovince;
        this.fulladdr = fulladdr;
        this.addrtype = addrtype;
    }

    /**
     * Delegates the address fields to the six-argument constructor, then adds the company details;
     * income is still left null.
     */
    public AddressUserRecord(String accountId, String addrarea, String addrcity, String addrprovince, String fulladdr, int addrtype, String companyzone, String comptelephone, String compextensionnum, String companyname) {
        this(accountId, addrarea, addrcity, addrprovince, fulladdr, addrtype);
        this.companyzone = companyzone;
        this.comptelephone = comptelephone;
        this.compextensionnum = compextensionnum;
        this.companyname = companyname;
    }
}
