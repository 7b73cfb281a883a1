/*
 * Serializable entry for one data sync item: a name, tips, status code, result text, link and
 * selected flag.
 */
package com.evsania.industloan.model;

import java.io.Serializable;

public class SendSyncInfo implements Serializable {

    /**
     * 名称
     */
    public String name;

    /**
     * 提示语
     */
    public String tips;

    /**
     * 同步资料状态编码
     */
    public String code;

    /**
     * 按钮上传结果
     */
    public String desc;

    /**
     * 跳转连接
     */
    public String link;

    /**
     * 选择0
     */
    public boolean isSelected;


}
