/*
 * Handles payment status broadcasts. A billed status reports the credited amount to
 * RGRechargeActivity's listener under the tag fortumo; failed and pending statuses are only
 * logged.
 */
package com.meltavex.platform.utils.fortumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.meltavex.platform.activity.RGRechargeActivity;

/**
 * receiver for payment status broadcasts
 */
public class FortumoPaymentStatusReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{

		Bundle extras = intent.getExtras();

		// Bundle.getInt returns 0 when the key is missing, which matches no case, so nothing
		// happens.
		int billingStatus = extras.getInt("billing_status");

		int coins = 0;

		switch (billingStatus)
		{

		case 2:
			// mp billing status on server is billed and credit amount has been
			// reported in message
			// extract credit amount
			String amountBilledString = intent.getStringExtra("credit_amount");
			// credit_amount must be a decimal integer string, because parseInt throws otherwise;
			// the amount is forwarded as text.
			coins = Integer.parseInt(amountBilledString);
			Log.d(FortumoAPI.DEBUG_TAG, "credit_amount: " + coins);
			
			RGRechargeActivity.sdklistener.logMessage("fortumo", coins+"");
			
			
			
			break;

		case 3:
			// mp billing status on server is failed and no credit amount has
			// been reported
			Log.d(FortumoAPI.DEBUG_TAG, "payment fail");

			break;

		case 1:
			// mp billing status on server is pending and no credit amount has
			// been reported
			Log.d(FortumoAPI.DEBUG_TAG, "payment pending");
			break;
		}

	}

}
