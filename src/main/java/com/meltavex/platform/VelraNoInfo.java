/*
 * Plain holder for a server domain, game code, game domain and application context. Each field
 * starts null and has a getter and setter, and the setters store any value given, null included,
 * without checks.
 */
package com.meltavex.platform;

import android.content.Context;

public class VelraNoInfo {
	private String 	serverDomain;
	private String 	gameCode;
	private String	gameDomain;
	private Context appContext;

	public String getServerDomain() {
		return serverDomain;
	}

	public void setServerDomain(String serverDomain) {
		this.serverDomain = serverDomain;
	}

	public String getGameCode() {
		return gameCode;
	}

	public void setGameCode(String gameCode) {
		this.gameCode = gameCode;
	}

	public String getGameDomain() {
		return gameDomain;
	}

	public void setGameDomain(String gameDomain) {
		this.gameDomain = gameDomain;
	}

	public Context getAppContext() {
		return appContext;
	}

	public void setAppContext(Context appContext) {
		this.appContext = appContext;
	}
}
