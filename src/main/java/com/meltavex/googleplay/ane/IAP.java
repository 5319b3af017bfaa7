/*
 * Holds one billing helper for the whole process. Each init replaces any earlier MHelper with one
 * bound to the context's activity. It then reports setup through an "isBillingSupported" status
 * event carrying "ok" for response 0, or else the IabResult text.
 */
package com.meltavex.googleplay.ane;

import com.adobe.fre.FREContext;
import com.example.gp3.util.IabResult;

/**
 * The Google Play extension's billing: reports to the AIR side through status events.
 */
public class IAP {

	private static IAP sInstance;
	public MHelper mHelper;

	public static IAP getInstance() {
		if (sInstance == null) {
			sInstance = new IAP();
		}
		return sInstance;
	}

	public void init(final FREContext context, String operationFlag) {
		mHelper = new MHelper(context.getActivity());
		mHelper.isbilling(new MHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				context.dispatchStatusEventAsync("isBillingSupported",
						result.isSuccess() ? "ok" : result.toString());
			}
		});
	}
}
