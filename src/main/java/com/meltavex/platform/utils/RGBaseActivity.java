/*
 * Base for the SDK's screens. Each instance shows and hides one loading dialog that cannot be
 * cancelled, and on destruction it removes itself from RGRechargeActivity.activityList.
 */
package com.meltavex.platform.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.meltavex.platform.LanConstant;
import com.meltavex.platform.activity.RGRechargeActivity;

/**
 * The base of the SDK's screens: a loading dialog while a request runs.
 */
public class RGBaseActivity extends Activity {

	private ProgressDialog loadingDialog;

	public void showLoading() {
		// The dialog is built on first use and then reused, so repeated showLoading calls show the
		// same dialog, and hideLoading before any show does nothing.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(LanConstant.STR8);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
	}

	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * a payment screen destroyed without finish(), as on a configuration change, leaves the
	 * shared list of payment screens too
	 */
	@Override
	protected void onDestroy() {
		RGRechargeActivity.activityList.remove(this);
		super.onDestroy();
	}
}
