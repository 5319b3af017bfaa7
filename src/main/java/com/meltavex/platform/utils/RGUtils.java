/*
 * Shows an alert on the given activity with "ERROR:" before the message and an OK button that only
 * dismisses it.
 */
package com.meltavex.platform.utils;

import android.app.Activity;
import android.app.AlertDialog;

public class RGUtils {

	public static void complain(String message, Activity act) {
		String s = "ERROR:" + message;
		AlertDialog.Builder bld = new AlertDialog.Builder(act);
		bld.setMessage(s);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}
}
