/*
 * Native extension function that keeps the calling context in a static field, starts billing setup
 * with an empty flag, logs any exception and always returns null.
 */
package com.meltavex.googleplay.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class IsBillingSupported implements FREFunction {

	public static FREContext context;

	@Override
	public FREObject call(FREContext cxt, FREObject[] args) {
		try {
			IsBillingSupported.context = cxt;
			IAP.getInstance().init(cxt, "");
		} catch (Exception e) {
			Log.e("IsBillingSupported Exception", "e:" + e);
		}
		return null;
	}

}
