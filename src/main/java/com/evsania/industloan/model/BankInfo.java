package com.evsania.industloan.model;

import java.io.Serializable;

/**
 * One bound bank card of the user, as listed on the card screen.
 */
public class BankInfo implements Serializable {
    public String id;
    public String bankCode;
    public String bankName;
    public String bankNumber;
    public String bankLogo;
    public String bankBackground;
    public String openProvince;
    public String openCity;
    public String phone;
    /**
     * 1 debit card, 2 credit card.
     */
    public int bankType;
    public int capType;
    public boolean isUpdate;
}
