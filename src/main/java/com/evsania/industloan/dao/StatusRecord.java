/*
 * Key/value store over the StatusRecord table: the static save inserts a row or updates an
 * existing one by key, optionally narrowed to an account, and getValue reads the value back.
 * getValue returns an empty string when no row matches.
 */
package com.evsania.industloan.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.StringUtils;

import java.util.List;

/**
 * Key/value status stored in the database, optionally per account.
 */
@Table(name = "StatusRecord")
public class StatusRecord extends SugarRecord {
    @Column(name = "key")
    public String key;
    @Column(name = "value")
    public String value;
    @Column(name = "accountId")
    public String accountId;

    public StatusRecord() {
    }

    public StatusRecord(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public StatusRecord(String key, String value, String accountId) {
        this.key = key;
        this.value = value;
        this.accountId = accountId;
    }

    public static void save(String key, String val) {
        // Passes an empty account id, which the three-argument save treats as the case with no
        // account.
        save(key, "", val);
    }

    public static void save(String key, String accountId, String val) {
        Logger.debug("状态值:", "-->保存状态值 key = " + key + "，val = " + val);
        // A key rejected by StringUtils.isNotEmpty is ignored after the log line, so nothing is
        // stored.
        if (!StringUtils.isNotEmpty(key)) {
            return;
        }
        List<StatusRecord> find;
        // With an empty account the lookup uses the key alone, so it updates the first row with
        // that key whatever its accountId. For example, save("k","","v") after save("k","a1","x")
        // overwrites the row of account a1.
        if (StringUtils.isEmpty(accountId)) {
            find = find(StatusRecord.class, "key = ?", key);
        } else {
            find = find(StatusRecord.class, "key = ? and accountId = ?", key, accountId);
        }
        // Only the first match is updated; any duplicate rows keep their old values.
        if (find.size() > 0) {
            StatusRecord r = find.get(0);
            r.value = val;
            r.save();
        } else {
            // A new row stores accountId as passed, so a save with no account leaves an empty
            // account id in the row.
            StatusRecord r = new StatusRecord(key, val, accountId);
            r.save();
        }
    }

    public static String getValue(String key) {
        List<StatusRecord> find = find(StatusRecord.class, "key = ?", key);
        // The lookup ignores accountId, so the first row with this key wins whichever account
        // wrote it; a missing key yields "" rather than null.
        return find.size() > 0 ? find.get(0).value : "";
    }

    public static String getValue(String key, String accountId) {
        // The match on accountId must be exact; rows saved without an account hold an empty
        // account id, so this finds them only when accountId is "".
        List<StatusRecord> find = find(StatusRecord.class, "key = ? and accountId = ?", key, accountId);
        return find.size() > 0 ? find.get(0).value : "";
    }
}
