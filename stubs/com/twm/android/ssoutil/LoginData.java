// Stand-in for Taiwan Mobile's sign-in SDK (com.twm.android.ssoutil): a signed-in user's data.
package com.twm.android.ssoutil;

public class LoginData {
	private final String retCode;
	private final String token;

	LoginData(String retCode, String token) {
		this.retCode = retCode;
		this.token = token;
	}

	public String getRetCode() {
		return retCode;
	}

	public String getToken() {
		return token;
	}
}
