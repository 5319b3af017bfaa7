// Stand-in for Taiwan Mobile's sign-in SDK (com.twm.android.ssoutil): a signed-in user's data.
package com.twm.android.ssoutil;

public class LoginData {
	private final String retCode;

	LoginData(String retCode) {
		this.retCode = retCode;
	}

	public String getRetCode() {
		return retCode;
	}
}
