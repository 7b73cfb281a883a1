/*
 * Reads names and codes from local record tables, and saves and loads the home-page configuration.
 * Each lookup runs find with one column condition and returns a field of the first match, or an
 * empty string when nothing matches; findAreaByCode returns null instead. saveHomeConfig deletes
 * all stored config and period rows, then writes one config row and one period row per period.
 * loadHomeConfig reads them back, and returns null when no config row exists.
 */
package com.evsania.industloan.utils;

import com.evsania.industloan.dao.AreaRecord;
import com.evsania.industloan.dao.BankRecord;
import com.evsania.industloan.dao.HomeCfgRecord;
import com.evsania.industloan.dao.IncomeTypeRecord;
import com.evsania.industloan.dao.IndivmtritalRecord;
import com.evsania.industloan.dao.PeriodRecord;
import com.evsania.industloan.model.HomeConfigInfo;
import com.evsania.industloan.model.PeriodInfo;
import com.evsania.industloan.platform.util.SignUtil;
import com.evsania.industloan.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalRecordStore {
    /**
     * An empty code returns "" without querying; getAreaParentCode and findAreaByCode make no such
     * check and pass the code straight to the query.
     */
    public static String getAreaName(String code) {
        if (StringUtils.isNotEmpty(code)) {
            // If several rows share the area code, only the first is used.
            List<AreaRecord> list = AreaRecord.find(AreaRecord.class,
                    "areacode = ?", code);
            if (list != null && list.size() > 0) {
                return list.get(0).areaname;
            }
        }
        return "";
    }

    public static String getAreaParentCode(String code) {
        List<AreaRecord> list = AreaRecord.find(AreaRecord.class,
                "areacode = ?", code);
        if (list != null && list.size() > 0) {
            return list.get(0).parentcode;
        }
        return "";
    }

    public static AreaRecord findAreaByCode(String code) {
        List<AreaRecord> list = AreaRecord.find(AreaRecord.class, "areacode = ?", code);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Reverse lookup: a bank name goes in and its bank code comes out.
     */
    public static String getBankCode(String bank) {
        List<BankRecord> list = BankRecord.find(BankRecord.class,
                "bankname = ?", bank);
        if (list != null && list.size() > 0) {
            return list.get(0).bankcode;
        }
        return "";
    }

    public static String getIncomeTypeName(String code) {
        if (StringUtils.isNotEmpty(code)) {
            List<IncomeTypeRecord> list = IncomeTypeRecord.find(IncomeTypeRecord.class,
                    "code = ?", code);
            // isNotNullOrEmpty covers both a null and an empty result.
            if (SignUtil.isNotNullOrEmpty(list)) {
                return list.get(0).name;
            }
        }
        return "";
    }

    public static String getMaritalStatusName(String code) {
        if (StringUtils.isNotEmpty(code)) {
            List<IndivmtritalRecord> list = IndivmtritalRecord.find
                    (IndivmtritalRecord.class, "indcode = ?", code);
            if (SignUtil.isNotNullOrEmpty(list)) {
                return list.get(0).indname;
            }
        }
        return "";
    }


    /**首页配置管理**/
    public static void saveHomeConfig(HomeConfigInfo info) {
        if (info == null) {
            return;
        }
        // Deleting both tables first leaves only the new config row and period list; if info has
        // no periods, the old ones are still removed and loadHomeConfig leaves periodInfoList
        // unset.
        HomeCfgRecord.deleteAll(HomeCfgRecord.class);
        PeriodRecord.deleteAll(PeriodRecord.class);

        HomeCfgRecord record = new HomeCfgRecord();
        record.defaultCreditline = info.defalutCreditline;
        record.maxCreditline = info.maxCreditline;
        record.minCreditline = info.minCreditline;
        record.defaultPeriod = info.defaultPeriod;
        record.tips = info.rateTips;
        HomeCfgRecord.save(record);

        if (SignUtil.isNotNullOrEmpty(info.periodInfoList)) {
            List<PeriodRecord> recordList = new ArrayList<>();
            for (PeriodInfo item : info.periodInfoList) {
                PeriodRecord re = new PeriodRecord();
                re.name = item.name;
                re.number = item.number;
                re.rate = item.rate;
                // The selected flag is stored as 1 or 0 and read back by loadHomeConfig as status
                // == 1.
                re.status = item.isSelected? 1 : 0;
                recordList.add(re);
            }
            // All period rows are saved together in one transaction.
            PeriodRecord.saveInTx(recordList);
        }

    }

    public static HomeConfigInfo loadHomeConfig() {
        HomeConfigInfo info = null;

        List<HomeCfgRecord> homeCfgList = HomeCfgRecord.listAll(HomeCfgRecord.class);
        if (SignUtil.isNotNullOrEmpty(homeCfgList)) {
            info = new HomeConfigInfo();

            // Only the first config row is read; saveHomeConfig keeps it as the only one.
            HomeCfgRecord record = homeCfgList.get(0);
            // Stored credit line values are narrowed to int by a cast.
            info.defalutCreditline = (int)record.defaultCreditline;
            info.minCreditline = (int)record.minCreditline;
            info.maxCreditline = (int)record.maxCreditline;
            info.defaultPeriod = record.defaultPeriod;
            info.rateTips = record.tips;

            // The class argument selects the period table, even though the call goes through
            // HomeCfgRecord.
            List<PeriodRecord> periodList = HomeCfgRecord.listAll(PeriodRecord.class);
            if (SignUtil.isNotNullOrEmpty(periodList)) {
                List<PeriodInfo> infoList = new ArrayList<>();
                PeriodInfo re = null;
                for (PeriodRecord record1 : periodList) {
                    re = new PeriodInfo();
                    re.name = record1.name;
                    re.number = record1.number;
                    re.rate = record1.rate;
                    re.isSelected = (record1.status == 1);
                    infoList.add(re);
                }
                info.periodInfoList = infoList;
            }

        }

        // Null tells the caller that no home config has been saved.
        return info;
    }

}
