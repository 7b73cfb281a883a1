/*
 * Serializable settings for intercepting a back action in a web page: a title, a back URL and the
 * two button labels.
 */
package com.evsania.industloan.model;

import java.io.Serializable;

public class InterceptBackOfWebEntity implements Serializable{

    /**
     * 携带参数的干预拦截
     */
    public String title;
    public String backUrl;
    public String sureTitle;
    public String cancelTitle;
}
