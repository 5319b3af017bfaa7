/*
 * Builds a report URL from explicit arguments, then service-wide defaults, then app and device
 * values. It fetches that URL on one background thread and delivers the outcome on the main
 * thread. Callers set defaults through the setters, may register a callback, then call
 * reportActivateEvent or reportLoginEvent. Because one executor runs every request, reports are
 * fetched in the order they were sent. The shared instance keeps only the application context.
 */
package com.meltavex.gameskit.renren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the activation and login reports to the report server. A value left null in a report
 * takes the one set here, else the one read from the app.
 */
public class RenRenGamesKitHttpService {

	public static final String REPORT_URL = "http://report.example/";

	private static RenRenGamesKitHttpService sInstance;

	private final Context context;
	/**
	 * The handler is bound to the main looper, so callback methods run on the UI thread whichever
	 * thread called send.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A single worker thread means requests never overlap and finish in submission order.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * This field is read when a result is delivered, not when the report is sent, so a callback
	 * set after sending still receives earlier results.
	 */
	private RenRenGamesKitNetworkCallback callback;

	/**
	 * These are the defaults used when a report argument is null. RenRenGamesKitUtil also reads f,
	 * domain and gameID from here directly.
	 */
	String appID, domain, f, gameID, platformID, roleID, userID, versionID;

	private RenRenGamesKitHttpService(Context context) {
		// Holding the application context means the singleton does not keep the calling activity
		// alive.
		this.context = context.getApplicationContext();
	}

	/**
	 * Only the first call's Context is kept; later calls ignore their argument.
	 */
	public static synchronized RenRenGamesKitHttpService getSharedInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RenRenGamesKitHttpService(context);
		}
		return sInstance;
	}

	public void setNetworkCallback(RenRenGamesKitNetworkCallback callback) {
		this.callback = callback;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setF(String f) {
		this.f = f;
	}

	public void setGameID(String gameID) {
		this.gameID = gameID;
	}

	public void setPlatformID(String platformID) {
		this.platformID = platformID;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setVersionID(String versionID) {
		this.versionID = versionID;
	}

	/**
	 * Each value falls back from the argument to the setter value. For f, appid and version it
	 * then falls back to a value read from the app, and getF itself checks the setter f before the
	 * raw resource. For example, if appid is null and setAppID was never called, the package name
	 * is sent. A gameid or domain that is still null is left out of the URL.
	 */
	public void reportActivateEvent(String gameid, String fValue, String gamedomain, String appid,
			String version) {
		send("activate", "gameid", or(gameid, gameID), "f", or(fValue, RenRenGamesKitUtil.getF(context)),
				"domain", or(gamedomain, domain), "appid",
				or(appid, or(appID, RenRenGamesKitUtil.getAppID(context))), "version",
				or(version, or(versionID, RenRenGamesKitUtil.getAppVersion(context))));
	}

	/**
	 * Login values have no app fallback, so a value that is null here and in the setters is
	 * dropped from the URL.
	 */
	public void reportLoginEvent(String userid, String roleid, String gameid, String platformid) {
		send("login", "userid", or(userid, userID), "roleid", or(roleid, roleID), "gameid",
				or(gameid, gameID), "platformid", or(platformid, platformID));
	}

	/**
	 * Only null triggers the fallback; any non-null value, even an empty one, wins.
	 */
	private static String or(String value, String otherwise) {
		return value != null ? value : otherwise;
	}

	/**
	 * the report's own values, then the device's, as a query string
	 */
	private void send(String type, String... pairs) {
		// For example, type "login" with only userid "u1" set gives REPORT_URL +
		// "login?userid=u1&connecttype=wifi&…". Because apptype and sdkversion are never null, the
		// URL always ends with '&'.
		StringBuilder url = new StringBuilder(REPORT_URL).append(type).append('?');
		// The device values are read on the calling thread, and getUUID2 may write preferences the
		// first time it runs. They are appended after the report's own pairs.
		String[] device = { "connecttype", RenRenGamesKitUtil.getConnectInfo(context), "devicetype",
				RenRenGamesKitUtil.getDeviceType(), "deviceversion",
				RenRenGamesKitUtil.getDeviceVersion(), "uuid", RenRenGamesKitUtil.getUUID2(context),
				"apptype", RenRenGamesKitUtil.getAppType(), "sdkversion",
				RenRenGamesKitUtil.getSDKVersion() };
		try {
			for (String[] list : new String[][] { pairs, device }) {
				// Each array must hold name/value pairs of even length, because index i + 1 is
				// read.
				for (int i = 0; i < list.length; i += 2) {
					// A null value drops the whole pair instead of sending an empty parameter.
					if (list[i + 1] != null) {
						// Only values are URL-encoded, because the names are fixed literals.
						url.append(list[i]).append('=').append(URLEncoder.encode(list[i + 1], "UTF-8"))
								.append('&');
					}
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			throw new IllegalStateException(e);
		}
		// The item is built before submission so the worker and the main-thread delivery share one
		// object.
		final RenRenGamesKitHttpRequestItem item = new RenRenGamesKitHttpRequestItem(type,
				url.toString());
		executor.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(item.getTheURL())
							.openConnection();
					// A status below 400 reads the normal body; otherwise the error body is read
					// so that its text goes into the failure message.
					InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream()
							: conn.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					for (int n; (n = in.read(buffer)) != -1;) {
						body.write(buffer, 0, n);
					}
					in.close();
					// Any status of 400 or more becomes a failure carrying the status and body;
					// every lower status counts as success.
					if (conn.getResponseCode() >= 400) {
						throw new java.io.IOException("HTTP " + conn.getResponseCode() + ": " + body);
					}
					item.successMsg = body.toString("UTF-8");
				} catch (Exception e) {
					item.failError = e;
				}
				// Delivery always moves to the main thread, on failure as well as on success.
				handler.post(new Runnable() {
					public void run() {
						// If there is no callback, or the callback reports itself invalid, the
						// result is dropped without notice.
						if (callback != null && callback.isValid()) {
							if (item.failError == null) {
								callback.onSuccess(item);
							} else {
								callback.onFailure(item);
							}
						}
					}
				});
			}
		});
	}
}
