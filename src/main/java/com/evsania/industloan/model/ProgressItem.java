package com.evsania.industloan.model;

import java.io.Serializable;

/**
 * One step of the loan-progress timeline: title is the status, amount the description, code the
 * time and sortOrder the period.
 */
public class ProgressItem implements Serializable {
    public String title;
    public String amount;
    public String code;
    public String sortOrder;
    public boolean type;
    public boolean remark;
    public String note;
    public String bankNumber;
}
