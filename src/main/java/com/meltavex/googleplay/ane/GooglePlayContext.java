/*
 * Native-extension context that exposes one function to the AIR side under the name
 * "isBillingSupported". It rebuilds the map on every getFunctions call, and dispose has nothing to
 * release.
 */
package com.meltavex.googleplay.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayContext extends FREContext {

	@Override
	public void dispose() {
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> funs = new HashMap<String, FREFunction>();
		funs.put("isBillingSupported", new IsBillingSupported());
		return funs;
	}
}
