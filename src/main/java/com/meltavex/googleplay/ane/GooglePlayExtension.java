/*
 * Extension entry point: every createContext call returns a new GooglePlayContext whatever the id.
 * initialize and dispose do no work.
 */
package com.meltavex.googleplay.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class GooglePlayExtension implements FREExtension {

	@Override
	public FREContext createContext(String extId) {
		return new GooglePlayContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}
}
