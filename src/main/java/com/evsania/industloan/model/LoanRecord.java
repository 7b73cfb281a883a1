/*
 * Non-serializable display record for a loan entry, holding a title, count, rate, message,
 * description and URL; enabled starts true.
 */
package com.evsania.industloan.model;

public class LoanRecord {

    public String title;

    public int count;

    public double rate;

    public String message;

    public boolean enabled = true;

    public String description;

    public String url;
}
