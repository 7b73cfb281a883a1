/*
 * Serializable set of plain string fields read from an identity card: name, sex, number, address,
 * birthday and race.
 */
package com.evsania.industloan.model;

import java.io.Serializable;

public class IDCardInfo implements Serializable{
    public String cardName;
    public String sex;
    public String cardNo;
    public String address;
    public String brithday;
    public String race;
}
