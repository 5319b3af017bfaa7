/*
 * Hosts a single purchase. onCreate launches the buy PendingIntent that MHelper.getBuyIntent put
 * in the intent, and onActivityResult passes the result to the static helper. ma always points at
 * the instance created most recently.
 */
package com.meltavex.googleplay.ane;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.meltavex.android.IAP_GooglePlay;

/**
 * The activity the purchase flow runs in: it opens the Play Store's purchase screen and hands its
 * result to the helper. It closes when nothing was bought, else once the purchase is consumed.
 */
public class MyActivity extends Activity {

	public static MyActivity ma;
	static MHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ma = this;
		PendingIntent pendingIntent = getIntent().getParcelableExtra("BUY_INTENT");
		try {
			// A missing extra or a failed launch lands in the catch, which closes the activity at
			// once.
			startIntentSenderForResult(pendingIntent.getIntentSender(), IAP_GooglePlay.RC_REQUEST,
					new Intent(), 0, 0, 0);
		} catch (Exception e) {
			Log.e("MyActivity", "purchase " + e);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// helper must already have been set by getBuyIntent. A true return leaves the activity
		// open.
		if (!helper.handleActivityResult(requestCode, resultCode, data)) {
			finish();
		}
	}
}
