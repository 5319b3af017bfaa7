/*
 * Singleton entry point that connects a game to RGPlatformEngine and the SDK's screens. initialSDK
 * must run first: it stores the app info and the context that login, recharge and checkUpdate
 * later read from the engine. Results come back through listeners registered on
 * RGActionCallbackListener, and the login and recharge screens call those listeners after this
 * class returns.
 */
package com.meltavex.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.meltavex.platform.activity.RGLoginActivity;
import com.meltavex.platform.activity.RGRechargeActivity;
import com.meltavex.platform.utils.RGINetworkCallback;
import com.meltavex.platform.utils.RGKeyStoreUtil;
import com.meltavex.platform.utils.RGPlatformEngine;
import com.meltavex.platform.utils.RGRsaUtil;
import com.meltavex.platform.utils.RGSystemInfo;
import com.meltavex.twmsdk.MessageListener;

import java.util.HashMap;

/**
 * The SDK facade a game calls: start, login, recharge, logout and update checks.
 */
public class RGPlatform {

	private static RGPlatform sInstance;

	/**
	 * the engine holds its callbacks weakly, so the update check's callback is kept here
	 */
	private RGINetworkCallback checkUpdateCallback;

	public static synchronized RGPlatform getInstance() {
		if (sInstance == null) {
			sInstance = new RGPlatform();
		}
		return sInstance;
	}

	/**
	 * starts the SDK: device information, the game's information, the keys and the launch report.
	 */
	public void initialSDK(VelraNoInfo appInfo) {
		Context context = appInfo.getAppContext();
		RGSystemInfo.getInstance().init(context);
		RGPlatformEngine engine = RGPlatformEngine.getInstance(context);
		engine.mAppInfo = appInfo;
		// The engine is passed as its own callback for the key request.
		engine.rgGetpKey(engine);
		engine.rgLaunchReport();
	}

	/**
	 * logs in with the saved account when the last login chose auto login, else opens the login
	 * screen.
	 */
	public void rgLogin(Activity activity, RGActionCallbackListener.OnLoginListener listener) {
		// The listener is registered first so that both the auto-login path and the login screen
		// report to it.
		RGActionCallbackListener.setOnLoginListener(listener);
		int isAuto = activity.getSharedPreferences("autologin", 0).getInt("IS_AUTO", 0);
		SharedPreferences sp = activity.getSharedPreferences("RGLOGIN", 0);
		String user = sp.getString("user", "noUser");
		String word = sp.getString("word", "noWord");
		// Auto login needs IS_AUTO equal to 1 and both saved values; the "noUser" and "noWord"
		// defaults mark a value never saved. For example, IS_AUTO 1 with no saved word opens the
		// login screen.
		if (isAuto == 1 && !user.equals("noUser") && !word.equals("noWord")) {
			RGPlatformEngine engine = RGPlatformEngine.getInstance(activity);
			HashMap<String, String> userMap = new HashMap<String, String>();
			userMap.put("username", user);
			// The saved word is decrypted locally, then RSA-encoded with RGPlatformEngine.pkey,
			// which must be set before this runs.
			userMap.put("password", RGRsaUtil.RGRSAEncode(RGPlatformEngine.pkey, RGKeyStoreUtil.decrypt(word)));
			engine.rgLogin(userMap, engine);
		} else {
			activity.startActivity(new Intent(activity, RGLoginActivity.class));
		}
	}

	/**
	 * opens the chooser of payment methods; every payment message reaches the listener.
	 */
	public void rgRecharge(Activity activity, String info,
			final RGActionCallbackListener.OnRechargeListener listener) {
		RGActionCallbackListener.setOnRechargeListener(listener);
		// The payment listener is static on RGRechargeActivity, so each call replaces the earlier
		// one.
		RGRechargeActivity.sdklistener = new MessageListener() {
			@Override
			public void logMessage(String status, String code) {
				Log.i("rgRecharge", status + ":" + code);
				// "logout" becomes back-to-game, and "error" or "login_error" becomes server
				// error. Any other status, such as "trans" from RGTransActivity, counts as
				// success.
				int result = RGConstant.STATUS_OPERATION_SUCCUESS;
				if (status.equals("logout")) {
					result = RGConstant.STATUS_BACKTO_GAME;
				} else if (status.equals("error") || status.equals("login_error")) {
					result = RGConstant.STATUS_SERVER_ERROR;
				}
				// This reads the static listener rather than the parameter, so the listener from
				// the most recent rgRecharge call receives the result.
				RGActionCallbackListener.mOnRechargeListener.rechargeDone(result);
			}
		};
		activity.startActivity(new Intent(activity, RGRechargeActivity.class));
	}

	/**
	 * forgets the user and the auto login choice.
	 */
	public void rgLogOut(Activity activity) {
		// Only the in-memory session is cleared. The saved account in RGLOGIN stays, but IS_AUTO 0
		// stops rgLogin from using it.
		RGPlatformEngine.uid = null;
		RGPlatformEngine.tString = null;
		RGPlatformEngine.userName = null;
		activity.getSharedPreferences("autologin", 0).edit().putInt("IS_AUTO", 0).commit();
	}

	/**
	 * asks the platform whether a newer version than the given one is out.
	 */
	public void checkUpdate(RGConstant.CheckUpdateType type, String version,
			final RGActionCallbackListener.OnCheckUpdateListener listener) {
		// Copying the map means adding version leaves RGSystemInfo.mConfigmap unchanged.
		HashMap<String, String> dataMap = new HashMap<String, String>(RGSystemInfo.mConfigmap);
		dataMap.put("version", version);
		// A second checkUpdate replaces the stored callback.
		checkUpdateCallback = new RGINetworkCallback() {
			@Override
			public void onSuccess(String id, Object result) {
				listener.checkDone(RGConstant.STATUS_CHECKUPDATE_SUCCESS, result);
			}

			@Override
			public void onException(String id, Throwable e) {
				listener.checkDone(RGConstant.STATUS_CHECKUPDATE_FAIL, e);
			}

			@Override
			public boolean isValidate() {
				return true;
			}
		};
		// This uses the engine's static context, so initialSDK must have run.
		RGPlatformEngine.getInstance(RGPlatformEngine.mContext).checkUpdate(type, dataMap,
				checkUpdateCallback);
	}
}
