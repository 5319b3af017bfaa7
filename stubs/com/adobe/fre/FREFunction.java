// Stand-in for the Adobe AIR runtime API (com.adobe.fre): a native function the AIR side calls.
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
