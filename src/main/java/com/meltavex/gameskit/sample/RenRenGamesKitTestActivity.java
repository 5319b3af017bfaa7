/*
 * Shows the service's current gameid, f value and domain, then sends one activate report and one
 * login report with null arguments. Each sent value therefore comes from the setters or from the
 * app.
 */
package com.meltavex.gameskit.sample;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.meltavex.gameskit.renren.RenRenGamesKitHttpService;
import com.meltavex.gameskit.renren.RenRenGamesKitUtil;

/**
 * Reports with the parameters set on the service, every value left out; the answers reach the
 * service's callback.
 */
public class RenRenGamesKitTestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView theTextView = new TextView(this);
		// getF falls back to the raw resource, so the f shown may be one no setter supplied. An
		// unset gameid or domain prints as "null".
		theTextView.setText("Reporting with the set parameters\ngameid:"
				+ RenRenGamesKitUtil.getGameID(this) + "\nfvalue:" + RenRenGamesKitUtil.getF(this)
				+ "\ndomain:" + RenRenGamesKitUtil.getDomain(this));
		setContentView(theTextView);
		RenRenGamesKitHttpService httpService = RenRenGamesKitHttpService.getSharedInstance(this);
		// Both reports share one worker thread, so activate is fetched before login.
		httpService.reportActivateEvent(null, null, null, null, null);
		httpService.reportLoginEvent(null, null, null, null);
	}
}
