/*
 * Wraps an in-app billing helper behind a lazily created singleton and reports billing outcomes as
 * key/value messages through a static listener. init must run first: it stores the activity that
 * complain uses for error dialogs and creates the helper that getbuy, GetPurchases and consume all
 * call. On successful setup it reports "isBillingSupported"/"ok". Inventory and consume results
 * arrive on the two listener fields, which turn failures into alert dialogs and successes into
 * messages.
 */
package com.meltavex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.example.gp3.util.IabResult;
import com.example.gp3.util.Inventory;
import com.example.gp3.util.Purchase;
import com.meltavex.googleplay.ane.MHelper;
import com.meltavex.googleplay.ane.MyActivity;
import com.meltavex.twmsdk.MessageListener;

import java.util.Map;

public class IAP_GooglePlay {
	// IAB Helper
	public MHelper mHelper;

	// The request code must be 0xffff or less.
	public static final int RC_REQUEST = 10001;
	public static IAP_GooglePlay iap;
	public static MessageListener listener;
	public static Activity act;
	public String operationFlag = "";

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static IAP_GooglePlay getInstance() {
		if (iap == null) {
			iap = new IAP_GooglePlay();
		}
		return iap;
	}

	public void init(Activity _act, String _operationFlag) {
		act = _act;
		operationFlag = _operationFlag;
		mHelper = new MHelper(act);
		mHelper.isbilling(new MHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}
				else
				{
					// The static listener must already be assigned when this runs, since nothing
					// in this class sets it.
					listener.logMessage("isBillingSupported", "ok");
				}
			}
		});
	}

	public void complain(String message) {
		String msg = "ERROR:" + message;
		AlertDialog.Builder bld = new AlertDialog.Builder(act);
		bld.setMessage(msg);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	public void getbuy(String sku) {
		mHelper.getBuyIntent(sku);
	}

	public void GetPurchases() {
		mHelper.getPurchase(mGotInventoryListener);
	}

	public void consume(String str) {
		mHelper.consume(str, mConsumeFinishedListener);
	}

	MHelper.QueryInventoryFinishedListener mGotInventoryListener = new MHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// A null inventory means the query failed, so the result is shown in an alert and no
			// message is reported.
			if (inventory == null) {
				complain("Failed to query inventory: " + result);
			} else {
				Map<String, Purchase> mPurchaseMap = inventory.mPurchaseMap;
				// With no purchases, the only message sent is "GetPurchases" carrying the flag
				// given to init.
				if (mPurchaseMap.size() == 0) {
					listener.logMessage("GetPurchases", operationFlag);
				} else {
					for (String string : mPurchaseMap.keySet()) {
						Log.i("GETPurchase " + string,
								mPurchaseMap.get(string).toString());

						// Each purchase becomes one "Purchase" message made of its text, then
						// "###", then its signature, so two owned purchases give two messages.
						String purchaseAndSignature = mPurchaseMap.get(string).toString() + "###" + mPurchaseMap.get(string).getSignature();
						listener.logMessage("Purchase", purchaseAndSignature);
					}
				}
			}
		}
	};

	// Called when consumption is complete
	MHelper.OnConsumeFinishedListener mConsumeFinishedListener = new MHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				listener.logMessage("CONSUME", "true");
				// On success, finish is called on the object held in MyActivity.ma only when that
				// field is set.
				if (MyActivity.ma != null) {
					MyActivity.ma.finish();
				}

			} else {
				// handle error
				listener.logMessage("CONSUME", "false");
				complain("Error while consuming: " + result);
			}
		}
	};

}
