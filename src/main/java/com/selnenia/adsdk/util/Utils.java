/*
 * Static device and app helpers. They cover network state, device IDs, screen and CPU details, int
 * preferences, opening an app in the Play Store or an APK installer, and MD5 hashing. getUid and
 * sign build on getImei and md5.
 */
package com.selnenia.adsdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.selnenia.adsdk.AppGlobals;
import com.selnenia.adsdk.download.DownloadConfig;
import com.selnenia.adsdk.model.AppInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressLint({ "WorldWriteableFiles", "WorldReadableFiles", "DefaultLocale" })
public class Utils {

	public static final String suPath = File.separator + "system"
			+ File.separator + "bin" + File.separator + "su";

	// Shared static reference, reassigned on each preference call.
	private static SharedPreferences prefs;

	// Returns a ConnectivityManager type, or -100 when there is no manager or no network connected
	// or connecting.
	public static int getNetworkType(Context context) {
		int networkType = -100;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (manager == null) {
			return networkType;
		} else {
			NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

			if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
				networkType = activeNetwork.getType();
			}

			return networkType;

		}
	}

	public static String getNetworkName(Context context) {
		int type = getNetworkType(context);
		String name;
		switch (type) {
		case ConnectivityManager.TYPE_MOBILE:
			name = "MOBILE";
			break;

		case ConnectivityManager.TYPE_WIFI:
			name = "WIFI";
			break;

		// Unknown types, including -100, come back as their number in text.
		default:
			name = Integer.toString(type);
		}

		return name;
	}

	public static boolean isSdCardMounted() {
		boolean mounted = false;
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(android.os.Environment.MEDIA_MOUNTED)) {
			mounted = true;
		}
		return mounted;
	}

	public static boolean isAutoInstall(Context context){
		SharedPreferences  sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		boolean status = sp.getBoolean("auto_install", true);

		return status;
	}

	// 0 stands for both a blank name and a missing value.
	public static int getPrefInt(Context context, String name) {
		if (!StringUtils.isBlank(name)) {
			prefs = context.getSharedPreferences(DownloadConfig.PREF_NAME,
					Context.MODE_PRIVATE);
			if (prefs != null) {
				return prefs.getInt(name, 0);
			}
		}

		return 0;
	}

	public static void putPrefInt(Context context, String name, int value) {
		if (!StringUtils.isBlank(name)) {
			prefs = context.getSharedPreferences(DownloadConfig.PREF_NAME,
					Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt(name, value);
				edit.commit();
			}
		}
	}

	public static String getImei(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	public static String getImsi(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
	}

	public static String getScreenResolution(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		return width + "x" + height;
	}

	// Returns "" unless Wi-Fi is connected.
	public static String getMacAddress(Context context) {
		if (((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
			return ((WifiManager) context
					.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
					.getMacAddress();
		}

		return "";
	}

	// The first line's words after the second token are joined with trailing spaces. "Processor :
	// ARMv7 rev 0" becomes "ARMv7 rev 0 ". The second line adds its third token. An IOException
	// leaves empty strings.
	public static String[] getCpuInfo() {

		String line = "";
		String[] cpuInfo = { "", "" }; // 1-cpu型号 //2-cpu频率
		String[] fields;
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader reader = new BufferedReader(fr, 8192);
			line = reader.readLine();
			fields = line.split("\\s+");
			for (int i = 2; i < fields.length; i++) {
				cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
			}
			line = reader.readLine();
			fields = line.split("\\s+");
			cpuInfo[1] += fields[2];
			reader.close();
		} catch (IOException e) {
		}
		return cpuInfo;
	}

	// The Play Store counts as installed when a context for its package can be made.
	public static boolean hasMarketApp(Context context)
			throws PackageManager.NameNotFoundException {
		try {
			context.createPackageContext("com.android.vending",
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	public static void openMarket(AppInfo app) throws Exception {

		if (StringUtils.isBlank(app.getGpUrl())
				&& StringUtils.isBlank(app.getJumpUrl())) {
			return;
		}

		if (hasMarketApp(AppGlobals.context)) {
			Intent in = new Intent(Intent.ACTION_VIEW);
			// The jump URL comes before the Play Store URL.
			if (StringUtils.isBlank(app.getJumpUrl())) {
				in.setData(Uri.parse(app.getGpUrl()));
			} else {
				in.setData(Uri.parse(app.getJumpUrl()));
			}
			// A new task flag is needed because the activity is started from a context that may
			// not be an Activity.
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.setPackage("com.android.vending");
			AppGlobals.context.startActivity(in);
		} else {
			return;
		}
	}

	/**
	 * 
	 * @param file
	 *            安装包
	 */
	public static void installApk(Context context, File file) {

		if (context == null || file == null || !file.exists())
			return;

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void saveUid(Context context, String value) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("local_uid", value);
		editor.commit();
	}

	// Made once as "0000" plus the IMEI plus the current time in milliseconds, and stored so later
	// calls return the same value.
	public static String getUid(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		String uid = sp.getString("local_uid", "");
		if (StringUtils.isBlank(uid)) {
			uid = "0000" + getImei(context) + System.currentTimeMillis();
			saveUid(context, uid);
		}
		return uid;
	}

	// Halves and rounds away from zero: 7 gives 4, 6 gives 3, -7 gives -4.
	public static int ceilHalf(int x) {
		int d = x / 2;
		int m = x % 2;
		return m != 0 ? d + m : d;
	}

	// Uppercase MD5 hex of the fixed prefix followed by pdt and appver.
	public static String sign(String pdt, String appver) {
		StringBuilder sb = new StringBuilder();
		sb.append("YOUR_SIGN_SALT").append(pdt).append(appver);
		return md5(sb.toString().getBytes()).toUpperCase();
	}

	// Returns null for a null input or when MD5 is not available.
	public static String md5(byte[] source) {
		String s = null;
		if (source != null) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(source);
				byte tmp[] = md.digest();
				s = toHex(tmp);
			} catch (NoSuchAlgorithmException e) {
			}
		}

		return s;
	}

	private static String toHex(byte[] tmp) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < tmp.length; ++i) {
			// Only bytes 0 to 15 need the leading zero; negative bytes already give two digits
			// after masking with 255, so 10 gives "0a" and -1 gives "ff".
			if (tmp[i] >= 0 && tmp[i] < 16) {
				sb.append("0");
			}

			sb.append(Integer.toHexString(255 & tmp[i]));
		}

		return sb.toString();
	}

}
