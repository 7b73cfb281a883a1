/*
 * Static string helpers that treat null, whitespace-only and the exact text "null" as empty, cut
 * substrings with lenient bounds, and check Chinese mobile numbers after stripping an 86, +86 or
 * 0086 prefix. They also format amounts as two decimals, with a yuan sign or in cents, and
 * URL-encode text as UTF-8. Most helpers first call isEmpty.
 */
package com.evsania.industloan.platform.util;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;

public final class StringUtils {
	
	public static boolean isEmpty(String str) {
		// The "null" check is exact and untrimmed, so " null " or "NULL" is not empty here.
		if (str == null || "".equals(str.trim()) || "null".equals(str)) {
			return true;
		}
		return false;
	}

	public static boolean isNullText(String str) {
		if (isEmpty(str)) {
			return true;
		}
		// Adds a trimmed, case-insensitive match, so " NULL " returns true.
		return isNotEmpty(str) && "null".equals(str.trim().toLowerCase());
	}
	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

//	判断是否为手机号
	public static boolean isMobileNumber(String mobileNumber){
		// matches needs the whole string to fit: "1", one character from the class, then nine
		// digits, making 11 characters.
		String regex = "1[3,4,5,6,7,8,9]{1}\\d{9}";
		return mobileNumber.matches(regex);
	}

//    判断是否为中国的移动号码
	public static boolean isChinaMobileNumber(String mobileNumber){

	    // A prefix is stripped only when the total length fits it, e.g. "8613800000000" (13)
	    // becomes "13800000000". Other inputs are matched unchanged.
	    if(mobileNumber.length() == 13){
			if(mobileNumber.substring(0,2).equals("86")){
                return isMobileNumber(mobileNumber.substring(2,mobileNumber.length()));
			}
        }else if(mobileNumber.length()==14){

            if(mobileNumber.substring(0,3).equals("+86")){
                return isMobileNumber(mobileNumber.substring(3,mobileNumber.length()));
            }
        }else if(mobileNumber.length()==15){
            if(mobileNumber.substring(0,4).equals("0086")){
                return isMobileNumber(mobileNumber.substring(4,mobileNumber.length()));
            }
        }
        return isMobileNumber(mobileNumber);
	}

	public static String substringRange(String value, int start, int end) {
		if (isEmpty(value)) {
			return "";
		}
		int length = value.length();
		if (start > end) {
			return "";
		}
		if (start > length) {
			return "";
		}
		// end is clamped to the length: ("abcdef", 2, 10) gives "cdef".
		if (end > length) {
			return value.substring(start, length);
		}
		return value.substring(start, end);
	}

	public static String substringFrom(String value, int startIndex) {
		if (isEmpty(value)) {
			return "";
		}
		if (startIndex > value.length()) {
			return "";
		}
		return value.substring(startIndex);
	}

	public static boolean isLengthInRange(String value,int min,int max){
		if(isEmpty(value)){
			return false;
		}
		int len=value.length();
		// Both bounds are inclusive. An empty value gives false even when min is 0.
		if(len>=min&&len<=max){
			return true;
		}
		return false;
	}

	public static String formatAmount(double value) {
		if (value == 0) {
			return "0.00";
		}
		return new DecimalFormat("0.00").format(value);
	}

	public static String formatYuan(double value) {
		return "¥".concat(formatAmount(value));
	}

	public static String toCentsString(double value) {
		// BigDecimal.valueOf goes through the double's text, so 1.1 gives 110.0 rather than a
		// binary rounding error.
		double cents = BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(100)).doubleValue();
		String centsText = String.valueOf(cents);
		if (centsText.contains(".")) {
			// The digits after the point decide the form: 110.0 gives "110", 110.5 gives "110.5".
			double fraction = Double.parseDouble(centsText.substring(centsText.indexOf(".")+1,centsText.length()));
			if (fraction > 0){
				return "" + cents;
			}else {
				return "" + (int)cents;
			}
		} else {
			return "" + (int) cents;
		}
	}
	public static String urlEncode(String source) {
		if (source==null||source.equals("")) {
			return "";
		}
		if (isEmpty(source)) {
			return "";
		}
		try {
			source = URLEncoder.encode(new String(source.getBytes(), "UTF-8"),"UTF-8");
		} catch (Exception e) {
			// Any encoding failure is logged and yields "".
			Logger.error("toURLEncoded error:" + source, e);
			return "";
		}
		return source;
	}
}
