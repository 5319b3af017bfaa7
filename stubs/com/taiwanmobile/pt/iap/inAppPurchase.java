// Stand-in for Taiwan Mobile's in-app purchase SDK (com.taiwanmobile.pt.iap): authorisation
// ("aa"), billing and check of a transaction. Billing answers unpaid unless a test sets paid.
package com.taiwanmobile.pt.iap;

import android.app.Activity;

import com.twm.android.ssoutil.LoginData;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class inAppPurchase {
	/** set by a test only: billing then succeeds */
	public static boolean paid;
	private static final Set<String> billed = new HashSet<String>();

	private String iapType;
	private String rCode;
	private String rDesc;
	private String transId;

	public abstract void onReturnResult();

	private void answer(String type, String code, String desc, String trans) {
		iapType = type;
		rCode = code;
		rDesc = desc;
		transId = trans;
		onReturnResult();
	}

	public void getIAPInfo(Activity activity, LoginData loginData, String cid, String a, String b) {
		boolean signedIn = loginData != null && "0".equals(loginData.getRetCode());
		answer("aa", signedIn ? "0" : "1", signedIn ? "authorized" : "not signed in",
				UUID.randomUUID().toString());
	}

	public void getBillingInfo(Activity activity, LoginData loginData, String transid) {
		if (paid) {
			billed.add(transid);
			answer("billing", "0", "billed", transid);
		} else {
			answer("billing", "2", "unpaid", transid);
		}
	}

	public void getCheckInfo(Activity activity, String transid) {
		boolean ok = billed.contains(transid);
		answer("check", ok ? "0" : "3", ok ? "success" : "not billed", transid);
	}

	public String getIAPType() {
		return iapType;
	}

	public String getRCode() {
		return rCode;
	}

	public String getRDesc() {
		return rDesc;
	}

	public String getTransId() {
		return transId;
	}
}
