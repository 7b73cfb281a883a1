package com.evsania.industloan.model;

import java.io.Serializable;
import java.util.List;

/**
 * Element of HomeStatusInfo.Fefuse.errorList. status and type are codes, and the int default 0
 * matches none of the listed values.
 */
public class ErrorInfo implements Serializable{

    /**
     * status： 可执行动作 1-跳转x、2-进入客服界面、3-呼起电话
     */
    public int status;

    /**
     * type： 限制类型 1-借款人限制、2-国家限制、3-平台限制、4-机构限制
     */
    public int type;


    /**
     * errorMsg： 错误码提示语
     */
    public String errorMsg;

    /**
     * errorDetails： 错误码单元对象
     */
    public List<ErrorDetailInfo> errorDetails;
}
