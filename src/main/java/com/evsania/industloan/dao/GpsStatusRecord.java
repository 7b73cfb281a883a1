/*
 * Keeps one upload flag per account in the GpsStatus table through Sugar ORM, with static helpers
 * that read the flag and save it as set.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.util.List;

@Table(name = "GpsStatus")
public class GpsStatusRecord extends SugarRecord {

    @Column(name = "accountId")
    public String accountId;
    @Column(name = "is_upload")
    public boolean isUpload;

    public GpsStatusRecord(String accountId, boolean isUpload) {
        this.accountId = accountId;
        this.isUpload = isUpload;
    }

    public GpsStatusRecord() {
    }

    /**
     * Returns the flag of the first row the query yields for accountId, or false when it yields
     * null or no rows.
     */
    public static boolean isUpload(String accountId) {
        List<GpsStatusRecord> list =
                find(GpsStatusRecord.class, "accountId = ?", accountId);
        if(null != list && list.size() > 0){
            GpsStatusRecord status = list.get(0);
            return status.isUpload;
        }else{
            return false;
        }
    }

    /**
     * Each call saves a new row with the flag true rather than updating an existing one.
     */
    public static void setUpload(String accountId){
        new GpsStatusRecord(accountId, true).save();
    }

}
