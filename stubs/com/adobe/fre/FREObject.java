// Stand-in for the Adobe AIR runtime API (com.adobe.fre): a value handed between AIR and Java.
package com.adobe.fre;

/**
 * Holds only a string, unlike AIR's FREObject, which also wraps numbers, booleans and ActionScript
 * objects.
 */
public class FREObject {
	private final String value;

	private FREObject(String value) {
		this.value = value;
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public String getAsString() {
		return value;
	}
}
