/*
 * Picks a storage directory and state, and falls back to a phone-storage location when external
 * storage reports "removed". The fallback calls two non-public Environment methods that are looked
 * up by reflection once, when the class loads. If either lookup fails, the flag stays false and
 * only the standard Environment calls are used.
 */
package com.as.ytb.downloader.util;

import android.os.Environment;

import java.io.File;
import java.lang.reflect.Method;

/**
 * SD存储空间相关工具类，提供了一些兼容性的方法。
 */
public class StorageUtils {
	
	private static Method phoneStorageStateMethod;
	private static Method phoneStorageDirMethod;
	
	private static final boolean reflectionAvailable;
	static {
		// Both methods must be found for the flag to be true; if only the first is found, the flag
		// is still false.
		boolean isAvailable = true;
		try {
			phoneStorageDirMethod = Environment.class.getDeclaredMethod("getPhoneStorageDirectory");
			phoneStorageDirMethod.setAccessible(true);
	
			phoneStorageStateMethod = Environment.class.getDeclaredMethod("getPhoneStorageState");
			phoneStorageStateMethod.setAccessible(true);
		}
		catch(Exception e){
			isAvailable = false;
		}
		reflectionAvailable = isAvailable;
	}

	/**
	 * 获取存储目录，外部存储被移除时尝试手机存储目录
	 * */
	public static File getStorageDirectory(){
		if(reflectionAvailable) {
			// Only the exact state "removed" triggers the fallback; any other state keeps the
			// standard directory.
			if("removed".equals(getExternalStorageStateStandard())) {
				return getPhoneStorageDirReflect();
			}
			else {
				return Environment.getExternalStorageDirectory();
			}
		}
		else {
			return Environment.getExternalStorageDirectory();
		}
	}
	
	/**
	 * 获取存储状态，外部存储被移除时尝试手机存储状态
	 * */
	public static String getStorageState(){
		if(reflectionAvailable) {
			if("removed".equals(getExternalStorageStateStandard())) {
				return getPhoneStorageStateReflect();
			}
			else {
				return Environment.getExternalStorageState();
			}
		}
		else {
			return Environment.getExternalStorageState();
		}
	}
	
	/**
	 * 获取标准存储目录状态
	 * @return state - 存储状态
	 */
	private static String getExternalStorageStateStandard() {
		return Environment.getExternalStorageState();
	}
	
	/**
	 * 通过反射得到手机存储状态。
	 * @return 手机存储状态
	 */
	private static String getPhoneStorageStateReflect() {
		try {
			if(reflectionAvailable) {
				return (String)phoneStorageStateMethod.invoke(null);
			}
		} catch (Exception e) {
		}
		// A failed reflective call reports "removed", the same answer as missing storage.
		return "removed";
	}
	
	/**
	 * 通过反射得到手机存储目录
	 * @return 手机存储目录
	 */
	private static File getPhoneStorageDirReflect() {
		try {
			if(reflectionAvailable) {
				return (File)phoneStorageDirMethod.invoke(null);
			}
		} catch (Exception e) {
		}
		// getStorageDirectory returns this null to its caller when the reflective call fails.
		return null;
	}

	
}
