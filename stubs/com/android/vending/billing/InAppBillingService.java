// Stand-in for the Play Store's in-app billing service: what each app owns, the purchase screen
// (BuyActivity) and consumption. It answers unpaid unless a test sets pay.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class InAppBillingService extends Service {
	/** set by a test only: the purchase screen then pays */
	public static boolean pay;
	/** owned purchases: token to purchase JSON */
	static final Map<String, String> owned = new LinkedHashMap<String, String>();
	private static KeyPair keys;

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
			}

			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
					String developerPayload) {
				Bundle reply = new Bundle();
				for (String json : owned.values()) {
					if (json.contains("\"productId\":\"" + sku + "\"")) {
						reply.putInt("RESPONSE_CODE", 7); // already owned
						return reply;
					}
				}
				// developerPayload is dropped; the Play Store puts it into the purchase JSON.
				Intent buy = new Intent(InAppBillingService.this, BuyActivity.class)
						.putExtra("packageName", packageName).putExtra("sku", sku);
				reply.putInt("RESPONSE_CODE", 0);
				reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this,
						0, buy, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
				return reply;
			}

			// Ignores type and continuationToken and adds no INAPP_PURCHASE_ITEM_LIST, while the
			// Play Store filters by type, pages with a token and lists product ids.
			public Bundle getPurchases(int apiVersion, String packageName, String type,
					String continuationToken) {
				ArrayList<String> data = new ArrayList<String>();
				ArrayList<String> signatures = new ArrayList<String>();
				for (String json : owned.values()) {
					if (json.contains("\"packageName\":\"" + packageName + "\"")) {
						data.add(json);
						signatures.add(sign(json));
					}
				}
				Bundle reply = new Bundle();
				reply.putInt("RESPONSE_CODE", 0);
				reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
				reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
				return reply;
			}

			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				return owned.remove(purchaseToken) != null ? 0 : 8; // 8: not owned
			}
		};
	}

	/** the purchase screen's answer: a new owned purchase, or null while unpaid */
	static String buy(String packageName, String sku) throws Exception {
		if (!pay) {
			return null;
		}
		String token = UUID.randomUUID().toString();
		String json = new JSONObject().put("orderId", "GPA." + token.substring(0, 8))
				.put("packageName", packageName).put("productId", sku)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("purchaseToken", token).toString();
		owned.put(token, json);
		return json;
	}

	/**
	 * Signs with an RSA pair made once per process, not the key the Play Store signs the app's
	 * purchases with.
	 */
	static synchronized String sign(String json) {
		try {
			if (keys == null) {
				keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			}
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(keys.getPrivate());
			signature.update(json.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
