/*
 * Starts a carrier-billed purchase. initSDK stores the service id, secret and signing keys in
 * static fields, asks MpUtils to fetch payment data, and builds a signed request URL from sorted
 * parameters. startPayment shows a blocking progress dialog, arms a ten-second timeout and sends
 * that URL through RGPlatformEngine with this object as the callback. onSuccess accepts the reply
 * only if the timeout has not fired, checks its status and signature, and launches
 * FortumoIAPActivity with the order id. Every failure path calls onBackPressed on the stored
 * activity, and initSDK must run before startPayment.
 */
package com.meltavex.platform.utils.fortumo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.meltavex.platform.VelraNoInfo;
import com.meltavex.platform.utils.RGINetworkCallback;
import com.meltavex.platform.utils.RGPlatformEngine;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.UUID;

import mp.MpUtils;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fortumo充值 flow
 */
public class FortumoAPI extends Activity implements RGINetworkCallback {

	/**
	 * Shared log tag; FortumoIAPActivity and the status receiver also log under it.
	 */
	public static String DEBUG_TAG = "FortumoPayment";
	private ProgressDialog _httpProgress;
	/**
	 * True from startPayment until timerComplete clears it; onSuccess uses it to tell a reply that
	 * arrived in time from one that arrived after the wait ended.
	 */
	private boolean _isRunning;
	private Timer _httpTimer;
	/**
	 * Static so that FortumoIAPActivity, started through a new Intent, can read the service id and
	 * secret set by the last initSDK call.
	 */
	private static String _SERVICE_ID = null;
	private static String _IAP_SECRET = null;
	private static String G_KEY = null;
	

	/**
	 * Appended to the sorted key=value text before hashing, both when signing the request and when
	 * checking the reply's sign.
	 */
	private static String P_KEY = null;
	/**
	 * Milliseconds before the wait dialog is dismissed and late replies are ignored: 10000 gives
	 * ten seconds.
	 */
	private static int REQUEST_TIME_LIMIT = 10000;
	private String _userId = null;
	/**
	 * Holds the base address passed to initSDK, then is replaced by the full signed request URL
	 * that startPayment sends.
	 */
	private String _serverDomain = null;
	private String _showStr = "支付显示内容";
	/**
	 * Passed on as the consumeable extra; nothing in this class changes it from true.
	 */
	private boolean _productConsumable = true;

	private Activity act;
	private VelraNoInfo info;
	private String serverid;

	/**
	 * 
	 * @param act
	 *            app activity
	 * @param serviceId
	 *            service id, String
	 * @param iapSecret
	 *            iap secret , String
	 * @param userId
	 *            user id , String
	 * @param serverDomain
	 *            server url
	 * @param showString
	 *            string to use in payment activity
	 */
	public void initSDK(Activity act, String serviceId, String iapSecret,
			String userId, String serverDomain, String gkey,String pkey,
			String showString,String serverid,VelraNoInfo info)
	{
		this.act = act;
		_SERVICE_ID = serviceId;
		_IAP_SECRET = iapSecret;
		G_KEY = gkey;
		P_KEY = pkey;
		_userId = userId;
		_serverDomain = serverDomain;
		_showStr = showString;	
		this.serverid=serverid;
		
		this.info = info;

		// The service id and secret passed here are the same static values that FortumoIAPActivity
		// later uses to build its PaymentRequest.
		MpUtils.fetchPaymentData(act, _SERVICE_ID, _IAP_SECRET);
		
		// A TreeMap keeps its keys sorted, so getSign and getHTTPURL walk them in the same order:
		// area_id, channel_code, chare_id, chare_name, device_type, and so on up to uuid.
		TreeMap<String, String> tree = new TreeMap<String, String>();
		tree.put("plat_code", "hy");
		tree.put("channel_code", "fortumo");
		tree.put("user_id", _userId);
		// Spaces in the model name become underscores because getHTTPURL puts values into the
		// query string without URL encoding.
		tree.put("device_type", Build.MODEL.replace(" ", "_"));
		tree.put("area_id", "1");
		tree.put("server_id", this.serverid);
		tree.put("game_code", this.info.getGameCode());
		tree.put("game_domain", this.info.getGameDomain());
		tree.put("game_server_domain", this.info.getServerDomain());
		tree.put("uuid", getMyUUID());
		tree.put("chare_id", "");
		tree.put("chare_name", "");
		tree.put("gkey", G_KEY);
		// The sign is computed before it is inserted, so it covers every other parameter but not
		// itself.
		tree.put("sign", getSign(tree));

		// The result is the old base address followed by key=value& for each sorted key, so it
		// ends with a trailing ampersand.
		_serverDomain = getHTTPURL(tree);

		Log.e(DEBUG_TAG, _serverDomain + "");

	}

	/**
	 * Runs on the Timer thread when the wait expires, and from onSuccess when a reply arrives in
	 * time. Either way it clears _isRunning, so any later reply leads to onBackPressed instead of
	 * being processed.
	 */
	private void timerComplete() {
		Log.i(DEBUG_TAG, "wait over");
		_httpTimer.cancel();
		_httpTimer = null;
		if (_httpProgress != null) {
			_httpProgress.dismiss();
			_httpProgress = null;
		}
		_isRunning = false;
	}

	public void startPayment(Context context) 
	{
		// Set before the request is sent so that an immediate reply still sees the wait as
		// running.
		_isRunning = true;
		_httpTimer = new Timer();
		// delay time to cancel the wait Dialog
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				timerComplete();
			}
		};
		_httpTimer.schedule(tt, REQUEST_TIME_LIMIT);

		_httpProgress = new ProgressDialog(context);
		_httpProgress.setCancelable(false);
		_httpProgress.setMessage("Wait while loading...");
		_httpProgress.show();
		// The reply comes back in onSuccess, which acts only when the action is "fortumo".
		RGPlatformEngine.getInstance(act).fortumo(_serverDomain, this);

	}

	/**
	 * Derives a stable id from three device values. String concatenation turns a null value into
	 * the text null, so hashCode can still be called on it.
	 */
	private String getMyUUID() {

		final TelephonyManager tm = (TelephonyManager) act.getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ Settings.Secure.getString(
						act.getContentResolver(),
						Settings.Secure.ANDROID_ID);

		// The high 64 bits come from the Android id hash; the low 64 bits combine the device id
		// hash, shifted into the upper half, with the SIM serial hash. The same three inputs
		// therefore always give the same UUID.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = deviceUuid.toString();
		Log.d("debug", "uuid=" + uniqueId);
		return uniqueId;

	}

	private String getHTTPURL(TreeMap<String, String> tree) {
		StringBuffer sb = new StringBuffer();
		sb.append(_serverDomain);
		for (String key : tree.keySet()) {
			sb.append(key + "=" + tree.get(key) + "&");
		}

		return sb.toString();
	}

	/**
	 * Joins the sorted entries as key=value with no separator, appends P_KEY and returns the
	 * lowercase hex MD5 of the UTF-8 bytes. For {a=1, b=2} the hashed text is a=1b=2 followed by
	 * P_KEY.
	 */
	private String getSign(TreeMap<String, String> tree) {
		String sign = "UnsupportedEncodingException";
		try {
			StringBuffer sb = new StringBuffer();
			for (String key : tree.keySet()) {
				sb.append(key + "=" + tree.get(key));
			}
			Log.e("getSign", sb.toString());
			sb.append(P_KEY);
			sign = DigestUtils
					.md5Hex(sb.toString().getBytes("UTF-8"));

			return sign;
		} catch (UnsupportedEncodingException e) {
			return sign;
		}
	}

	/**
	 * Returns the reply's order id only when its status passes checkStatus and its sign matches a
	 * fresh signature over order_id and status; onSuccess treats an empty result as failure.
	 */
	private String checkOrderId(String resultData) {
		String ret = "";
		try {
			JSONObject result = new JSONObject(resultData);
			String status = result.getString("status");
			if (!checkStatus(status)) {
				Log.e("checkStatus false", status + "");

				return "";
			} else {

				ret = result.get("order_id").toString();
				String sign = result.getString("sign");

				// Only these two fields are signed. For example, order id 123 with status 1 hashes
				// order_id=123status=1 followed by P_KEY.
				TreeMap<String, String> tree = new TreeMap<String, String>();
				tree.put("order_id", ret);
				tree.put("status", status);

				boolean isCheck = checkSign(sign, tree);
				if (!isCheck) {
					Log.e("checkSign false", sign + "");

					return "";
				}

			}
		} catch (JSONException e) {

			Log.e(DEBUG_TAG, "JSONException");

		}
		return ret;
	}

	/**
	 * Status "0" and "-1" mean failure; any other value, including an unrecognised one, counts as
	 * success.
	 */
	private boolean checkStatus(String status) {
		boolean ret = true;
		if ("0".equals(status)) {
			ret = false;
		}
		if ("-1".equals(status)) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Rebuilds the signature exactly as getSign does and compares it case-sensitively with the
	 * received one.
	 */
	private boolean checkSign(String chsign, TreeMap<String, String> tree) {
		boolean ret = false;
		try {
			StringBuffer sb = new StringBuffer();
			for (String key : tree.keySet()) {
				sb.append(key + "=" + tree.get(key));
			}
			sb.append(P_KEY);

			String sign = DigestUtils
					.md5Hex(sb.toString().getBytes("UTF-8"));
			ret = sign.equals(chsign);

		} catch (UnsupportedEncodingException e) {

			return ret;
		}

		return ret;
	}

	@Override
	public void onSuccess(String action, Object result) {
		// Check the result
		Log.i(DEBUG_TAG, "平台:" + result);

		if ("fortumo".equals(action)) {
			String responseString;
			// A null reply ends the flow by backing out of the calling activity.
			if (result == null) {
				Log.e("FrotumoAPI", "responseString=null");
				
				act.onBackPressed();
				return;
			} else if (result instanceof JSONObject) {
				responseString = result.toString();
			} else {
				Log.e("FrotumoAPI ::" + this.getClass().getName(), "result:"
						+ result);

				// Replies of any other type are logged and otherwise ignored, so the wait is left
				// to time out.
				return;
			}

			if (!_isRunning) {
				// the wait already timed out
				act.onBackPressed();
			} else {
				// Cancels the timeout first, so the dialog closes and any second reply is treated
				// as late.
				timerComplete();
				Log.i(DEBUG_TAG, "平台订单号返回:" + responseString);
				String orderId = this.checkOrderId(responseString);
				if (orderId.equals("")) {
					act.onBackPressed();
				} else {
					// productName carries the server order id. FortumoIAPActivity reads these
					// extras by the same keys, including the spelling consumeable.
					Intent i = new Intent(act, FortumoIAPActivity.class);
					i.putExtra("displayString", _showStr);
					i.putExtra("productName", orderId);
					i.putExtra("consumeable", _productConsumable);
					act.startActivity(i);
				}
			}
		}

	}

	@Override
	public void onException(String action, Throwable ex) {
		Log.e("Fortumo", "onException" + action + ":::" + ex);
		// Any request failure just backs out of the calling activity; no retry is made.
		act.onBackPressed();
	}

	@Override
	public boolean isValidate() {
		Log.e("Fortumo", "isValidate");
		return true;
	}

	
	/**
	 * Read by FortumoIAPActivity; the value is null until initSDK has run.
	 */
	public static String get_SERVICE_ID() {
		return _SERVICE_ID;
	}

	public static String get_IAP_SECRET() {
		return _IAP_SECRET;
	}


}
