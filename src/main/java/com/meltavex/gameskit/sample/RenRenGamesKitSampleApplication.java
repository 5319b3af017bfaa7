/*
 * Application subclass that stores the flag passed to setActivityState in memory only, so it
 * resets whenever the process restarts.
 */
package com.meltavex.gameskit.sample;

import android.app.Application;

/**
 * The app; it knows whether the sample's screen has the focus.
 */
public class RenRenGamesKitSampleApplication extends Application {

	private boolean activityActive;

	public void setActivityState(boolean active) {
		activityActive = active;
	}
}
