/*
 * Binds to the Play Store billing service, then uses that binding to list owned purchases, start a
 * purchase through MyActivity, and consume purchases. isbilling must finish binding before
 * getPurchase, getBuyIntent or consume runs, because they all call mService. Every purchase
 * parsed, whether from getPurchases or from a purchase result, is remembered by token in
 * mPurchases so that consume can hand the Purchase back to its listener.
 */
package com.meltavex.googleplay.ane;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.example.gp3.util.IabResult;
import com.example.gp3.util.Inventory;
import com.example.gp3.util.Purchase;
import com.meltavex.android.IAP_GooglePlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The billing helper: talks to the Play Store's in-app billing service (version 3, "inapp").
 */
public class MHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Activity mActivity;
	/**
	 * This is set when the binding connects and cleared when it drops. A call made while it is
	 * null ends in that method's catch.
	 */
	private IInAppBillingService mService;
	/**
	 * the purchases seen, by token, for the consume report
	 */
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public MHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * binds the Play Store's billing service and asks whether in-app billing is supported.
	 */
	public void isbilling(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Naming the package restricts the bind to the Play Store app's billing service.
		intent.setPackage("com.android.vending");
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The support check is made here because the interface can be used only once the
				// connection exists.
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// This asks with API version 3 and type "inapp"; a return of 0 means
					// supported, and isSuccess reflects that.
					int response = mService.isBillingSupported(3, mActivity.getPackageName(), "inapp");
					listener.onIabSetupFinished(new IabResult(response, "isBillingSupported"));
				} catch (Exception e) {
					// Local failures all report code 6, so listeners always see a non-success
					// result.
					listener.onIabSetupFinished(new IabResult(6, "isBillingSupported " + e));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		// If bindService returns false, no connection will follow, so the listener hears code 3
		// directly. Otherwise it waits for onServiceConnected.
		if (!mActivity.getApplicationContext().bindService(intent, connection,
				Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable"));
		}
	}

	public void getPurchase(QueryInventoryFinishedListener listener) {
		try {
			// A null continuation token requests the first page of owned purchases, and only that
			// page is read.
			Bundle owned = mService.getPurchases(3, mActivity.getPackageName(), "inapp", null);
			int response = owned.getInt("RESPONSE_CODE");
			// A non-zero response gives the listener a null inventory.
			if (response != 0) {
				listener.onQueryInventoryFinished(new IabResult(response, "getPurchases"), null);
				return;
			}
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			Inventory inventory = new Inventory();
			// The two lists are index-aligned: signature i belongs to data entry i.
			for (int i = 0; i < data.size(); i++) {
				Purchase purchase = keep(data.get(i), signatures.get(i));
				// Because the map is keyed by product id, two purchases of one id leave only the
				// later one.
				inventory.mPurchaseMap.put(purchase.getSku(), purchase);
			}
			listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful"),
					inventory);
		} catch (Exception e) {
			// Parse errors, a missing binding and remote errors all arrive here as code 6 with no
			// inventory.
			listener.onQueryInventoryFinished(new IabResult(6, "getPurchases " + e), null);
		}
	}

	/**
	 * starts the Play Store's purchase screen for the product in MyActivity.
	 */
	public void getBuyIntent(String sku) {
		try {
			Bundle buy = mService.getBuyIntent(3, mActivity.getPackageName(), sku, "inapp", "");
			// A non-zero response is only logged; no listener is told.
			if (buy.getInt("RESPONSE_CODE") != 0) {
				Log.e("MHelper", "getBuyIntent response " + buy.getInt("RESPONSE_CODE"));
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// This is a static hand-off: MyActivity gives the result to this helper, so only the
			// most recent getBuyIntent caller receives purchase results.
			MyActivity.helper = this;
			// The PendingIntent travels as an extra, and MyActivity launches it with
			// startIntentSenderForResult.
			mActivity.startActivity(new Intent(mActivity, MyActivity.class).putExtra("BUY_INTENT",
					pendingIntent));
		} catch (Exception e) {
			Log.e("MHelper", "getBuyIntent " + e);
		}
	}

	public void consume(String token, OnConsumeFinishedListener listener) {
		try {
			int response = mService.consumePurchase(3, mActivity.getPackageName(), token);
			// remove returns the kept Purchase, or null for a token this helper never parsed. The
			// entry is dropped whether or not consumption succeeded.
			listener.onConsumeFinished(mPurchases.remove(token), new IabResult(response, "consume"));
		} catch (Exception e) {
			listener.onConsumeFinished(mPurchases.remove(token), new IabResult(6, "consume " + e));
		}
	}

	/**
	 * the purchase screen's result: a bought product is reported as "PAYOK", its JSON ### its
	 * signature. Returns whether a purchase came back.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, a missing intent, a cancel or a non-zero RESPONSE_CODE counts as
		// no purchase. A missing RESPONSE_CODE is read as 0.
		if (requestCode != IAP_GooglePlay.RC_REQUEST || data == null
				|| resultCode != Activity.RESULT_OK || data.getIntExtra("RESPONSE_CODE", 0) != 0) {
			Log.i("MHelper", "purchase not made: " + resultCode);
			return false;
		}
		String json = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		try {
			// Parsing also keeps the purchase by token for a later consume, and unparsable data
			// stops the PAYOK message.
			keep(json, signature);
		} catch (Exception e) {
			Log.e("MHelper", "purchase data " + e);
			return false;
		}
		// For example, JSON J and signature S are sent as the single string "J###S".
		IAP_GooglePlay.listener.logMessage("PAYOK", json + "###" + signature);
		return true;
	}

	private Purchase keep(String json, String signature) throws Exception {
		Purchase purchase = new Purchase(json, signature);
		// A second purchase with the same token replaces the first.
		mPurchases.put(purchase.getToken(), purchase);
		return purchase;
	}
}
