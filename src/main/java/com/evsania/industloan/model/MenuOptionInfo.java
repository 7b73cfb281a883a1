/*
 * Serializable code and name option, with an order number, built through one of three
 * constructors.
 */
package com.evsania.industloan.model;

import java.io.Serializable;

public class MenuOptionInfo implements Serializable{

    public MenuOptionInfo(){}

    /**
     * orderNo keeps its default of 0 here, so options made this way all tie when sorted by order.
     */
    public MenuOptionInfo(String code, String name){
        this.code = code;
        this.name = name;
    }

    public MenuOptionInfo(String code, String name, int orderNo){
        this.code = code;
        this.name = name;
        this.orderNo = orderNo;
    }

    public String code;
    public String name;
    public int orderNo;
}
