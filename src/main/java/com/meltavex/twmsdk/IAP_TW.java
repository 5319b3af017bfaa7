/*
 * Runs the same three-step purchase as IAP, but from a plain Activity, and reports through the
 * static MessageListener instead of extension events. login authenticates with TWMAuth, and a zero
 * return code starts aa, then billing, then check. Each step passes on the transaction id and uses
 * a fresh InAppPur. A non-zero code reports error with the step and code; a successful check
 * reports message, code, transaction id and cid joined by colons.
 */
package com.meltavex.twmsdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.taiwanmobile.pt.iap.inAppPurchase;
import com.twm.android.ssoutil.LoginData;
import com.twm.android.ssoutil.TWMAuth;
import com.twm.android.ssoutil.TWMAuthListener;

public class IAP_TW {
	
	private TWMAuth ssoAuth;
	private String cid = "";
	private String networktype = "";
	private Activity activity;
	private InAppPur inAppPur;

	public static LoginData loginData;
	/**
	 * Must be assigned before login, because every error, logout and final result is reported
	 * through it.
	 */
	public static MessageListener listener;

	public void login(Activity context,String cid) 
	{
		this.activity = context;

		this.cid = cid;

		ssoAuth = new TWMAuth(600);

		ssoAuth.getLoginData(activity, new twmListener(), getNetworkType(activity));

	}
	
	
	/**
	 * Returns 3 with no active network, 2 for a non-mobile connection, 0 for mobile on one of the
	 * three listed operator codes, and 1 for any other mobile operator.
	 */
	public String getNetworkType(Activity activity) {
		ConnectivityManager conMan = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		if (netInfo != null) {
			TelephonyManager telMan = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String simOpt = telMan.getSimOperator();
				if (simOpt.equals("46697") || simOpt.equals("46699")
						|| simOpt.equals("46693")) {
					networktype = "0";
				} else {
					networktype = "1";
				}
			} else {
				networktype = "2";
			}
		} else {
			networktype = "3";
		}
		return networktype;
	}

	
	
	class twmListener implements TWMAuthListener {
		/**
		 * 當認證成功後會回呼此方法
		 * 
		 * @param loginData
		 *            登入資料
		 */
		@Override
		public void onComplete(LoginData loginData) {
			IAP_TW.loginData = loginData;

			// A failed login code stops here, and nothing is reported through listener.
			if (loginData.getRetCode().equals("0")) {
				callAA();
			}
		}

		/**
		 * 當認證失敗後會回呼此方法
		 * 
		 * @param errorCode
		 *            錯誤代碼
		 * @param msg
		 *            錯誤訊息
		 * @param ex
		 *            例外
		 */
		@Override
		public void onError(int errorCode, String msg, Throwable ex) {
			listener.logMessage("login_error", msg);
		}

		/**
		 * 用戶登出後的回呼
		 * 
		 * @param exit_code
		 *            離開code
		 */
		@Override
		public void onLogout(int exit_code) {

			listener.logMessage("logout", String.valueOf(exit_code));
		}
	}
		
	

	private void callAA() {
		inAppPur = new InAppPur();
		inAppPur.getIAPInfo(activity, loginData, cid, "0", "");
	}

	private void callBilling(String transid) {
		inAppPur = new InAppPur();
		inAppPur.getBillingInfo(activity, loginData, transid);
	}

	private void callCheck(String transid) {
		inAppPur = new InAppPur();
		inAppPur.getCheckInfo(activity, transid);
	}

	class InAppPur extends inAppPurchase {
		public InAppPur() {
		}

		/**
		 * The step name decides what happens next: aa leads to billing, billing leads to check,
		 * and check reports the final result. Unknown step names are ignored.
		 */
		public void onReturnResult() {
			String transid = getTransId();
			String message = getRDesc();
			String rcode = getRCode();
			String optType = getIAPType();
			if (optType.equals("aa")) {
				if (rcode.equals("0")) {
					callBilling(transid);
				} else {
					listener.logMessage("error", "aa rcode="+ rcode);
				}
			} else if (optType.equals("billing")) {
				if (rcode.equals("0")) {
					callCheck(transid);
				} else {
					listener.logMessage("error", "bill rcode="+ rcode);
				}
			} else if (optType.equals("check")) {
				if (rcode.equals("0")) {
					listener.logMessage("check",message +":" +rcode + ":" + transid + ":" + cid);

				} else {
					listener.logMessage("error", "check rcode="+ rcode);

				}
			}
		}
	}
}
