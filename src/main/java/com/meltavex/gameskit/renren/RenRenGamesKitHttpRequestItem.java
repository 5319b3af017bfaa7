/*
 * Carries one report from the caller's thread to the worker thread and then to the main-thread
 * callback. The service sets exactly one of successMsg and failError before delivery.
 */
package com.meltavex.gameskit.renren;

/**
 * One report: its type ("activate" or "login"), its URL, and the server's answer or the error.
 */
public class RenRenGamesKitHttpRequestItem {
	private final String theType;
	private final String theURL;
	/**
	 * These two fields are package-private and not final so that the service's worker can fill
	 * them after the item is built.
	 */
	String successMsg;
	Throwable failError;

	RenRenGamesKitHttpRequestItem(String theType, String theURL) {
		this.theType = theType;
		this.theURL = theURL;
	}

	public String getTheType() {
		return theType;
	}

	public String getTheURL() {
		return theURL;
	}

	public String getSuccessMsg() {
		return successMsg;
	}

	public Throwable getFailError() {
		return failError;
	}
}
