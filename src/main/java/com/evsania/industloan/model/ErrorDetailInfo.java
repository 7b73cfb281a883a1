/*
 * Serializable pair of an error code and its description text, used as the element type of a list
 * in ErrorInfo.
 */
package com.evsania.industloan.model;

import java.io.Serializable;

public class ErrorDetailInfo implements Serializable{

    /**
     * code： 错误编号
     */
    public String code;

    /**
     * desc： 限制描述
     */
    public String desc;
}
