/*
 * Maps one row of the Contacts table through Sugar ORM: a contact name, phone and int type tied to
 * an account. It also implements Serializable.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.io.Serializable;

@Table(name = "Contacts")
public class ContactRecord extends SugarRecord implements Serializable {

    /**
     * Row key from the contactId column; the four-argument constructor leaves it null.
     */
    @Column(name = "contactId")
    public String id;
    @Column(name = "accountId")
    public String accountId;
    @Column(name = "contactname")
    public String contactname;
    @Column(name = "contactphone")
    public String contactphone;
    @Column(name = "contacttype")
    public int contacttype;

    public ContactRecord() {

    }

    public ContactRecord(String accountId, String contactname, String contactphone, int contacttype) {
        this.accountId = accountId;
        this.contactname = contactname;
        this.contactphone = contactphone;
        this.contacttype = contacttype;
    }

}
