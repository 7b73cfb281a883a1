/*
 * Serializable home-page loan configuration: credit line maximum, minimum and default, a default
 * period, two tip strings and the selectable periods as a list of PeriodInfo.
 */
package com.evsania.industloan.model;

import java.io.Serializable;
import java.util.List;

public class HomeConfigInfo implements Serializable {

    /**
     * maxCreditline：以分为单位 50000分 500元
     */
    public int maxCreditline;

    /**
     * minCreditline：以分为单位 5000分 50元
     */
    public int minCreditline;

    /**
     * defalutCreditline：以分为单位 20000分 200元
     */
    public int defalutCreditline;

    /**
     * Plain int with no unit stated here, unlike the three credit line fields above.
     */
    public int defaultPeriod;

    public String applyTips;

    public String rateTips;

    public List<PeriodInfo> periodInfoList;

}
