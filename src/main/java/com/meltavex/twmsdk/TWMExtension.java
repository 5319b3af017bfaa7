/*
 * Extension entry point that returns a new TWMContext for every extension id; initialize and
 * dispose do nothing.
 */
package com.meltavex.twmsdk;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class TWMExtension implements FREExtension {

	@Override
	public FREContext createContext(String extId) {
		 return new TWMContext();
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void initialize() {
		
	}

}
