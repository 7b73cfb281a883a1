/*
 * Mutable key and value string pair, not Serializable, with both fields null after the no-arg
 * constructor.
 */
package com.evsania.industloan.model;

public class StringPair {
    public StringPair(){}
    public StringPair(String key, String value){
        this.key = key;
        this.value = value;
    }
    public String key;
    public String value;
}
