/*
 * Groups a user's stored credit profile in one result: the bank record, the ID card record, and
 * lists of contacts, media records and addresses, each held as a DAO record type.
 */
package com.evsania.industloan.api.credit.data;

import com.evsania.industloan.dao.AddressUserRecord;
import com.evsania.industloan.dao.BankUserRrecord;
import com.evsania.industloan.dao.ContactRecord;
import com.evsania.industloan.dao.IDCardUserRecord;
import com.evsania.industloan.dao.MediaRecord;
import com.evsania.industloan.platform.api.base.CommonResult;

import java.util.List;

public class CreditQueryResult extends CommonResult {

    public BankUserRrecord bankUserRrecord; // 个人银行信息
    public List<ContactRecord> contactRecordList; // 联系人
    public IDCardUserRecord idCardUserRecord; // 用户身份证信息
    public List<MediaRecord> mediaRecordList; // 个人媒案信息
    public List<AddressUserRecord> addressUserRecordList; // 用户地址列表
}
