/*
 * Pairs a billing response code with a message that repeats the code, and only code 0 counts as
 * success. For example, new IabResult(3, "x") prints "IabResult: x (response: 3)".
 */
package com.example.gp3.util;

/**
 * The outcome of an in-app billing operation: the billing response code and a message.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
