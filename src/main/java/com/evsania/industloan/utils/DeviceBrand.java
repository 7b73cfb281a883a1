/*
 * Reports whether Build.MANUFACTURER is OPPO or Meizu, comparing in upper case, and returns false
 * when reading or comparing it throws.
 */
package com.evsania.industloan.utils;

import android.os.Build;

/**
 * 根据 Build.MANUFACTURER 判断手机品牌
 */
public class DeviceBrand{
	public static boolean isOppo(){
		try{
			String MANUFACTURER = Build.MANUFACTURER;
			if ("OPPO".equals(MANUFACTURER.toUpperCase())) {
				return true;
			}
		}catch(Exception ex){
			return false;
		}
		return false;
	}
	
	
	public static boolean isMeizu() {
		try {
	        String MANUFACTURER = Build.MANUFACTURER;
	        if ("Meizu".toUpperCase().equals(MANUFACTURER.toUpperCase())) {
	            return true;
	        }
		} catch (Exception ex) {

		}
		return false;
    }
}
