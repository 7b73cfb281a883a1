/*
 * Pairs a chunk of bytes with an end-of-data flag, and has no logic beyond the two constructors.
 */
package com.evsania.industloan.model;

public class ByteData {

    public ByteData(){}

    /**
     * Stores the array reference as given, so later changes to the caller's array show through in
     * data.
     */
    public ByteData(boolean flag,byte[] data){
        this.flag = flag;
        this.data = data;
    }
    //true表示结束了  false 表示没有结束
    public boolean flag;

    public byte[] data;
}
