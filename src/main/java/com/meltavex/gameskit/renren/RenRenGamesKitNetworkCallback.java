/*
 * Receives finished reports from RenRenGamesKitHttpService: onFailure gets items whose
 * getFailError is set, and onSuccess gets the rest.
 */
package com.meltavex.gameskit.renren;

/**
 * What a report's sender hears back; called on the main thread while isValid() holds.
 */
public interface RenRenGamesKitNetworkCallback {
	void onSuccess(RenRenGamesKitHttpRequestItem callbackItem);

	void onFailure(RenRenGamesKitHttpRequestItem callbackItem);

	boolean isValid();
}
