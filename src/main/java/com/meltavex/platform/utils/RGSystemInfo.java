/*
 * Gathers device details into static fields and publishes them through the static mConfigmap under
 * the keys devicetype, ostype, uuid and mac. init must run first: it stores the application
 * context that getIMEI and isWifi rely on, fills the fields, then builds the map. The singleton
 * holds no state of its own.
 */
package com.meltavex.platform.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.HashMap;

public class RGSystemInfo {
	private static Context mContext;
	private static RGSystemInfo sInstance = null;

	private static String mOsVersion = null;

	private static String mUUID = null;

	private static String mDeviceType = null;

	private static String mMacAddress;

	public static HashMap<String, String> mConfigmap = new HashMap<String, String>();

	/**
	 * set Context for PhoneInfo
	 * 
	 * @param aContext
	 */
	public void setContext(Context aContext) {
		// Keeps the application context rather than the caller's, so an activity passed to init is
		// not retained.
		mContext = aContext.getApplicationContext();
	}

	/**
	 * get Singleton of PhoneInfo
	 * 
	 * @return
	 */
	public static RGSystemInfo getInstance() {
		synchronized (RGSystemInfo.class) {
			if (sInstance == null) {
				sInstance = new RGSystemInfo();
			}
		}
		return sInstance;
	}

	/**
	 * 初始化对象配置
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// 设置Context上下文
		setContext(context);

		// 1.get osVersion
		mOsVersion = Build.VERSION.RELEASE;
		// 格式化系统参数为android+系统参数
		mOsVersion = "android" + mOsVersion;

		// 2.get deviceid & mac
		mDeviceType = Build.MODEL;
		// Spaces are removed from the model, so "My Phone 2" becomes "MyPhone2", just as the OS
		// entry becomes "android" followed by the release, e.g. "android4.4".
		mDeviceType = mDeviceType.replace(" ", "");
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String macaddress = info.getMacAddress();
		if (macaddress != null && !macaddress.equals("")) {
			// Colons are stripped, so aa:bb:cc:dd:ee:ff becomes aabbccddeeff; a null or empty
			// address falls back to a fixed all-zero string.
			macaddress = macaddress.replace(":", "");
		} else {
			macaddress = "000000000000";
		}
		// 取得手机的UUID
		mUUID = getIMEI();
		mMacAddress = macaddress;
		// A null or empty device id likewise gets an all-zero fallback, so after init the map
		// never holds null for uuid or mac.
		if ((mUUID == null) || (mUUID.equals(""))) {
			mUUID = "000000000000000";
		}

		// Build map for config
		buildMapForConfig();
	}

	/***
	 * 取得手机的IMEI
	 * 
	 * @return
	 */
	public String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	/***
	 * 创建客户端配置的Map,其中devicetype:设备类型; ostype:系统版本; uuid:设备IMEI;
	 * mac:MAC地址;
	 */
	public static void buildMapForConfig() {
		// put overwrites, so calling this again refreshes the four keys; called before init, it
		// stores nulls.
		mConfigmap.put("devicetype", mDeviceType);
		mConfigmap.put("ostype", mOsVersion);
		mConfigmap.put("uuid", mUUID);
		mConfigmap.put("mac", mMacAddress);
	}

	/**
	 * wifi is connected is checked
	 * 
	 * @return
	 */
	public static boolean isWifi() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// No active network counts as not Wi-Fi.
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}
}
