// Stand-in for the Adobe AIR runtime API (com.adobe.fre): the runtime loads an extension through this.
package com.adobe.fre;

public interface FREExtension {
	FREContext createContext(String extId);

	void dispose();

	void initialize();
}
