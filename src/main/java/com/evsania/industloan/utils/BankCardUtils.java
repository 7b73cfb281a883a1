/*
 * Fetches the current user's stored bank card of type "1" and copies its name, background and
 * space-free number into a new record. It looks up the card's logo by bank code in the stored bank
 * list. It also cuts a card number down to its last four digits.
 */
package com.evsania.industloan.utils;

import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.dao.BankRecord;
import com.evsania.industloan.dao.BankUserRrecord;
import com.evsania.industloan.platform.util.StringUtils;

import java.util.List;

public class BankCardUtils {

	public static BankUserRrecord getBankCardInfo() {
		BankUserRrecord bankUserRecord = new BankUserRrecord();
		// If several rows match this account and type, only the first one is used; an empty or
		// null result makes the method return null.
		List<BankUserRrecord> bankUserRrecordList = BankUserRrecord.find(BankUserRrecord.class, "accountId = ? and bankType = ?",
				UserContext.getCurrentUser().getAccountId(), "1");
		if (bankUserRrecordList != null && bankUserRrecordList.size() > 0) {
			bankUserRecord.bankName = bankUserRrecordList.get(0).bankName;
			// Spaces are stripped, so "6222 0000 1234" becomes "622200001234".
			bankUserRecord.bankNumber = bankUserRrecordList.get(0).bankNumber.replaceAll(" ", "");
			bankUserRecord.bankLogo = getBankLogo(bankUserRrecordList.get(0).bankCode);
			bankUserRecord.bankBackground = bankUserRrecordList.get(0).bankBackground;
			return bankUserRecord;
		} else {
			return null;
		}
	}

	/**
	 * Scans every stored bank in turn. The first bankcode equal to the given code supplies the
	 * icon; if nothing matches, the result is an empty string.
	 */
	public static String getBankLogo(String bankCode) {
		List<BankRecord> bankRecordList = BankRecord.listAll(BankRecord.class);
		for (BankRecord bankRecord : bankRecordList) {
			if (bankRecord.bankcode.equals(bankCode)) {
				return bankRecord.icon;
			}
		}
		return "";
	}

	/**
	 * 获取银行卡后四位
	 */
	public static String getLastFourDigits(String bankNumber) {
		// Four characters or fewer give an empty string: "1234" returns "", while "12345678"
		// returns "5678".
		if (StringUtils.isNotEmpty(bankNumber) && bankNumber.length() > 4) {
			return StringUtils.substringFrom(bankNumber, bankNumber.length() - 4);
		}
		return "";
	}
}
