/*
 * Drives a three-step in-app purchase for a native extension and reports the outcome as status
 * events on the FREContext. login authenticates through TWMAuth, and a zero return code starts the
 * aa step. A successful aa starts billing and a successful billing starts check, each using the
 * transaction id from the step before. Each step replaces inAppPur with a new instance. A non-zero
 * code at any step dispatches an error event, while a successful check dispatches the message,
 * code, transaction id and cid.
 */
package com.meltavex.twmsdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREContext;
import com.taiwanmobile.pt.iap.inAppPurchase;
import com.twm.android.ssoutil.LoginData;
import com.twm.android.ssoutil.TWMAuth;
import com.twm.android.ssoutil.TWMAuthListener;

public class IAP 
{
	
	private TWMAuth ssoAuth;
	private String cid = "";
	private String networktype = "";
	private FREContext freContext;
	private InAppPur inAppPur;

	/**
	 * Static, and set on every onComplete whatever its return code; the aa and billing steps read
	 * it.
	 */
	public static LoginData loginData;


	public void login(FREContext context,String cid) 
	{
		this.freContext = context;

		this.cid = cid;

		ssoAuth = new TWMAuth(600);

		ssoAuth.getLoginData(freContext.getActivity(), new twmListener(), getNetworkType(freContext.getActivity()));

	}
	
	
	/**
	 * Classifies the connection: 3 when there is no active network, 2 for a non-mobile connection,
	 * 0 for mobile on one of the three listed SIM operator codes, and 1 for any other mobile
	 * operator. The result is also kept in networktype.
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
			IAP.loginData = loginData;

			// A non-zero return code ends the flow here, and no event is dispatched.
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
			freContext.dispatchStatusEventAsync("login_error", msg);
		}

		/**
		 * 用戶登出後的回呼
		 * 
		 * @param exit_code
		 *            離開code
		 */
		@Override
		public void onLogout(int exit_code) {

			freContext.dispatchStatusEventAsync("logout", String.valueOf(exit_code));
		}
	}
		
	

	private void callAA() {
		inAppPur = new InAppPur();
		inAppPur.getIAPInfo(freContext.getActivity(), loginData, cid, "0", "");
	}

	private void callBilling(String transid) {
		inAppPur = new InAppPur();
		inAppPur.getBillingInfo(freContext.getActivity(), loginData, transid);
	}

	private void callCheck(String transid) {
		inAppPur = new InAppPur();
		inAppPur.getCheckInfo(freContext.getActivity(), transid);
	}

	class InAppPur extends inAppPurchase {
		public InAppPur() {
		}

		/**
		 * Called with each step's result. The step name from getIAPType decides the next call, and
		 * an unknown step name is ignored.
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
					freContext.dispatchStatusEventAsync("error", "aa rcode="+ rcode);
				}
			} else if (optType.equals("billing")) {
				if (rcode.equals("0")) {
					callCheck(transid);
				} else {
					freContext.dispatchStatusEventAsync("error", "bill rcode="+ rcode);
				}
			} else if (optType.equals("check")) {
				if (rcode.equals("0")) {
					// Fields are joined with colons; for example, description desc, transaction T1
					// and cid C1 give desc:0:T1:C1.
					freContext.dispatchStatusEventAsync("check",message +":" +rcode + ":" + transid + ":" + cid);

				} else {
					freContext.dispatchStatusEventAsync("error", "check rcode="+ rcode);

				}
			}
		}
	}
}
