/*
 * Runs the payment itself. It builds a PaymentRequest from the static service id and secret held
 * by FortumoAPI and the extras FortumoAPI put in the Intent, passes it to makePayment, and
 * immediately backs out, which also closes RGFortumoActivity.
 */
package com.meltavex.platform.utils.fortumo;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.meltavex.platform.Manifest;
import com.meltavex.platform.activity.RGFortumoActivity;

import mp.MpUtils;
import mp.PaymentActivity;
import mp.PaymentRequest;

public class FortumoIAPActivity extends PaymentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Enables payment status broadcasts, guarded by the app's payment permission.
		MpUtils.enablePaymentBroadcast(this,
				Manifest.permission.PAYMENT_BROADCAST_PERMISSION);

		PaymentRequest.PaymentRequestBuilder builder = new PaymentRequest.PaymentRequestBuilder();
		
		Bundle b = this.getIntent().getExtras();
		
		builder.setService(FortumoAPI.get_SERVICE_ID(),
				FortumoAPI.get_IAP_SECRET());
		builder.setDisplayString(b.getString("displayString"));
		builder.setProductName(b.getString("productName"));
		builder.setConsumable(b.getBoolean("consumeable"));
		
		makePayment(builder.build());
		Log.d(FortumoAPI.DEBUG_TAG, "payment started");
		// Leaves straight after starting the payment; the overridden onBackPressed also steps back
		// in RGFortumoActivity.
		this.onBackPressed();
	}

	@Override
	public void onBackPressed() 
	{
		// An exception from either step is only logged.
		try {
			super.onBackPressed();
			RGFortumoActivity._ins.onBackPressed();
		} catch (Exception e) {
			Log.e("FortumoIAPActivity", "Exception" + e);
		}

	}
}
