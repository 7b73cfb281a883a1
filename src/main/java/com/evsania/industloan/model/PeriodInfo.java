/*
 * Serializable loan period option: an int number, a selected flag, a display name and a double
 * rate.
 */
package com.evsania.industloan.model;

import java.io.Serializable;

public class PeriodInfo implements Serializable {

    public int number;
    public boolean isSelected;
    public String name;
    public double rate;


}
