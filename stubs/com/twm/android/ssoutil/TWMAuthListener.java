// Stand-in for Taiwan Mobile's sign-in SDK (com.twm.android.ssoutil): the sign-in callbacks.
package com.twm.android.ssoutil;

public interface TWMAuthListener {
	void onComplete(LoginData loginData);

	void onError(int errorCode, String msg, Throwable ex);

	void onLogout(int exit_code);
}
