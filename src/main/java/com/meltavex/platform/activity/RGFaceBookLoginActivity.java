/*
 * Loads the OAuth dialog in a WebView and watches each navigation. When one targets CALLBACK_URL,
 * it passes the full URL to RGPlatformEngine.faceBookLogin and waits for the engine's callback. A
 * "true" result reports success to the login listener with the engine's stored t value and uid,
 * then closes this screen and the login screen. Any other result shows the engine's error dialog
 * for error_code.
 */
package com.meltavex.platform.activity;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltavex.platform.RGActionCallbackListener;
import com.meltavex.platform.RGConstant;
import com.meltavex.platform.utils.RGBaseActivity;
import com.meltavex.platform.utils.RGHttpRequest;
import com.meltavex.platform.utils.RGINetworkCallback;
import com.meltavex.platform.utils.RGPlatformEngine;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Facebook sign-in in a web view; Facebook hands back to the platform's address, which logs the
 * user in.
 */
public class RGFaceBookLoginActivity extends RGBaseActivity implements RGINetworkCallback {

	public static final String CALLBACK_URL = RGHttpRequest.SERVER_URL + "facebook";
	public static final String FACEBOOK_LOGIN_URL = "http://facebook.example/dialog/oauth?redirect_uri="
			+ CALLBACK_URL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getResources().getIdentifier("rg_facebook_login", "layout",
				getPackageName()));
		WebView web = (WebView) findViewById(getResources().getIdentifier("facebookWeb", "id",
				getPackageName()));
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This is a prefix match: any URL starting with the callback address, including
				// any query string, goes to the engine instead of the page.
				if (url.startsWith(CALLBACK_URL)) {
					showLoading();
					RGPlatformEngine.getInstance(RGFaceBookLoginActivity.this).faceBookLogin(url,
							RGFaceBookLoginActivity.this);
					// Returning true stops the web view from loading the callback address itself.
					return true;
				}
				return false;
			}
		});
		web.loadUrl(FACEBOOK_LOGIN_URL);
	}

	@Override
	public void onSuccess(String id, Object result) {
		hideLoading();
		JSONObject data = (JSONObject) result;
		if (data.optString("result").equals("true")) {
			HashMap<String, String> userHashMap = new HashMap<String, String>();
			// tString and uid come from the engine's static session, so they must be set by the
			// time success arrives.
			userHashMap.put("tValue", RGPlatformEngine.tString);
			userHashMap.put("uid", RGPlatformEngine.uid);
			RGActionCallbackListener.mOnLoginListener.loginDone(
					RGConstant.STATUS_OPERATION_SUCCUESS, userHashMap);
			// The login screen is closed too, but only if it is still recorded.
			if (RGLoginActivity.activity != null) {
				RGLoginActivity.activity.finish();
			}
			finish();
		} else {
			RGPlatformEngine.getInstance(this).popErrorDialog(this, data.optInt("error_code"));
		}
	}

	@Override
	public void onException(String id, Throwable e) {
		hideLoading();
		RGPlatformEngine.getInstance(this).popErrorDialog(this, RGConstant.STATUS_NETWORK_FAIL);
	}

	@Override
	public boolean isValidate() {
		return true;
	}
}
