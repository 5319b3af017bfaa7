// Stand-in for Taiwan Mobile's sign-in SDK (com.twm.android.ssoutil): signs the device's user in,
// which needs a network (network type "3" is none).
package com.twm.android.ssoutil;

import android.app.Activity;

public class TWMAuth {
	public TWMAuth(int timeoutSeconds) {
	}

	public void getLoginData(Activity activity, TWMAuthListener listener, String networkType) {
		if ("3".equals(networkType)) {
			listener.onError(-1, "no network, sign-in not possible", null);
		} else {
			listener.onComplete(new LoginData("0"));
		}
	}
}
