// Stand-in for Fortumo's billing SDK (mp): its settings for the payment screen.
package mp;

import android.content.Context;

public class MpUtils {
	static String broadcastPermission;

	/**
	 * Empty here, whereas Fortumo's SDK fetches the service's payment data in the background.
	 */
	public static void fetchPaymentData(Context context, String serviceId, String secret) {
	}

	/** payment status broadcasts are sent, guarded by this permission */
	public static void enablePaymentBroadcast(Context context, String permission) {
		broadcastPermission = permission;
	}
}
