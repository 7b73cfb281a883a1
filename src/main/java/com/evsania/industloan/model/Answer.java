/*
 * Serializable holder for one answer option to a question: an answer code, its text and an int
 * order number.
 */
package com.evsania.industloan.model;

import java.io.Serializable;

public class Answer implements Serializable{

    public String bocanswercode;
    public String itemcontent;
    public int orderno;

}
