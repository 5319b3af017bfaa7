// Stand-in for Fortumo's billing SDK (mp): the payment screen. It answers unpaid (billing_status
// 3) unless a test sets creditAmount: then billed (2) with that credit_amount.
package mp;

import android.app.Activity;
import android.content.Intent;

public class PaymentActivity extends Activity {
	/** set by a test only */
	public static String creditAmount;

	protected final void makePayment(PaymentRequest request) {
		// The status is broadcast at once with no payment screen shown, whereas Fortumo's
		// makePayment opens its payment screen first.
		Intent status = new Intent("mp.info.PAYMENT_STATUS_CHANGED").setPackage(getPackageName());
		status.putExtra("service_id", request.serviceId);
		status.putExtra("product_name", request.productName);
		if (creditAmount == null) {
			status.putExtra("billing_status", 3);
		} else {
			status.putExtra("billing_status", 2);
			status.putExtra("credit_amount", creditAmount);
		}
		if (MpUtils.broadcastPermission != null) {
			sendBroadcast(status, MpUtils.broadcastPermission);
		}
	}
}
