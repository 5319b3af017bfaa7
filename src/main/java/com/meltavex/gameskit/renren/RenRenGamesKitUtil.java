/*
 * Static lookups of device, network and app values used to fill report parameters. Most read
 * system state on every call. getUUID2 stores a generated id in preferences. getF, getDomain and
 * getGameID read values set on the shared RenRenGamesKitHttpService, which ties these helpers to
 * that singleton.
 */
package com.meltavex.gameskit.renren;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;

/**
 * The device and app parameters that every report carries.
 */
public class RenRenGamesKitUtil {

	public static final String SDK_VERSION = "1.0";

	public static String getConnectInfo(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network, or one not yet connected, gives "none". Any connected type other than
		// Wi-Fi gives "mobile".
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public static String getDetailDeviceType() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * "1" where a su binary is on the device
	 */
	public static String isJailBroken() {
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists() ? "1" : "0";
	}

	public static String getAppID(Context context) {
		return context.getPackageName();
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that cannot be found yields an empty version instead of an exception.
			return "";
		}
	}

	public static String getDeviceType() {
		return Build.MODEL;
	}

	public static String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getUUID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * an id made once for this installation
	 */
	public static String getUUID2(Context context) {
		// Mode 0 is Context.MODE_PRIVATE, and the "gameskit" file keeps the id under "uuid2".
		android.content.SharedPreferences sp = context.getSharedPreferences("gameskit", 0);
		String uuid = sp.getString("uuid2", null);
		if (uuid == null) {
			// A new random id is made only when none is stored, so the same id returns until the
			// app's data is cleared.
			uuid = UUID.randomUUID().toString();
			// commit() writes synchronously, so the id is saved before it is returned.
			sp.edit().putString("uuid2", uuid).commit();
		}
		return uuid;
	}

	public static String getIMEI(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			// A SecurityException, as when the phone-state permission is missing, yields an empty
			// string.
			return "";
		}
	}

	public static String getMac(Context context) {
		return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo().getMacAddress();
	}

	public static String getAppType() {
		return "android";
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	/**
	 * the f value set on the service, else the one the app ships in res/raw/renrengame
	 */
	public static String getF(Context context) {
		// getSharedInstance creates the service if it does not exist, so this works even before
		// any report is sent.
		String f = RenRenGamesKitHttpService.getSharedInstance(context).f;
		if (f != null) {
			return f;
		}
		try {
			// The resource is found by name at run time. If the app has no raw "renrengame", the
			// id is 0, the open throws, and the catch returns an empty value.
			InputStream in = context.getResources().openRawResource(context.getResources()
					.getIdentifier("renrengame", "raw", context.getPackageName()));
			// available() sizes the buffer and one read fills it, so the whole file must be
			// readable at once. trim removes surrounding whitespace such as a final newline.
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			in.close();
			return new String(buffer, "UTF-8").trim();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDomain(Context context) {
		// Returns the setter value, or null if it was never set; there is no app fallback.
		return RenRenGamesKitHttpService.getSharedInstance(context).domain;
	}

	public static String getGameID(Context context) {
		// Like getDomain, this returns null if setGameID was never called.
		return RenRenGamesKitHttpService.getSharedInstance(context).gameID;
	}
}
