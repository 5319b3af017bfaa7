/*
 * Adds itself to RGRechargeActivity.activityList, configures FortumoAPI, and starts the payment at
 * once. The configuration uses service ids from string resources and the engine's session, keys,
 * server and app info. finish removes it from the list again.
 */
package com.meltavex.platform.activity;

import android.os.Bundle;

import com.meltavex.platform.utils.RGBaseActivity;
import com.meltavex.platform.utils.RGHttpRequest;
import com.meltavex.platform.utils.RGPlatformEngine;
import com.meltavex.platform.utils.fortumo.FortumoAPI;

/**
 * Fortumo payment: asks the platform for an order, then Fortumo's payment screen takes over.
 */
public class RGFortumoActivity extends RGBaseActivity {

	/**
	 * Points at the instance created most recently.
	 */
	public static RGFortumoActivity _ins;
	/**
	 * the engine holds its callbacks weakly
	 */
	private FortumoAPI fortumo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_ins = this;
		RGRechargeActivity.activityList.add(this);
		fortumo = new FortumoAPI();
		// Resources are looked up by name, so the app must define the fortumo_service_id and
		// fortumo_iap_secret strings. The engine's uid, keys and userServer must already be set.
		fortumo.initSDK(this, getString(getResources().getIdentifier("fortumo_service_id",
				"string", getPackageName())), getString(getResources().getIdentifier(
				"fortumo_iap_secret", "string", getPackageName())), RGPlatformEngine.uid,
				RGHttpRequest.SERVER_URL + "fortumo?", RGPlatformEngine.gkey,
				RGPlatformEngine.pkey, getString(getApplicationInfo().labelRes),
				RGPlatformEngine.userServer, RGPlatformEngine.getInstance(this).mAppInfo);
		fortumo.startPayment(this);
	}

	@Override
	public void finish() {
		// Removing before super.finish keeps activityList to screens that have not finished.
		RGRechargeActivity.activityList.remove(this);
		super.finish();
	}
}
