/*
 * Null-safe string checks for blank text.
 */
package com.selnenia.adsdk.util;

public abstract class StringUtils {

	/**
	 * True for null, empty, or text that is only whitespace as Character.isWhitespace defines it.
	 */
	public static boolean isBlank(String str) {
		int strLen;
		if (str == null || (strLen = str.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			if ((!Character.isWhitespace(str.charAt(i)))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * False for a null or empty argument list, otherwise true only when no string is blank.
	 */
	public static boolean allNotBlank(String... strs){
		
		boolean result = false;
		
		if(strs==null||strs.length==0){
			return result;
		}
		
		result = true;
		
		for(String str : strs){
			result &= !isBlank(str);
		}
		
		return result;
	}

}
