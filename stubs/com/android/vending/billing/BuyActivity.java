// Stand-in for the Play Store's purchase screen: answers at once, unpaid (cancelled) unless a
// test set InAppBillingService.pay.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BuyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		try {
			String json = InAppBillingService.buy(getIntent().getStringExtra("packageName"),
					getIntent().getStringExtra("sku"));
			if (json == null) {
				setResult(RESULT_CANCELED, result.putExtra("RESPONSE_CODE", 1));
			} else {
				setResult(RESULT_OK, result.putExtra("RESPONSE_CODE", 0)
						.putExtra("INAPP_PURCHASE_DATA", json)
						.putExtra("INAPP_DATA_SIGNATURE", InAppBillingService.sign(json)));
			}
		} catch (Exception e) {
			setResult(RESULT_CANCELED, result.putExtra("RESPONSE_CODE", 6));
		}
		// No screen here; the Play Store's waits for the user to buy or cancel.
		finish();
	}
}
