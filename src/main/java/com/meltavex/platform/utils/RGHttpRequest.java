/*
 * Sends form posts or plain requests to the platform server and parses every reply body as one
 * JSON object. Any reply carrying uid and t is copied into the static login fields of
 * RGPlatformEngine, so both sendRequest methods feed that shared state.
 */
package com.meltavex.platform.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * HTTP to the platform server. Every reply is a JSON object.
 */
public class RGHttpRequest {

	public static final String SERVER_URL = "http://platform.example/";

	/**
	 * the request types 1 to 6, by the path they are posted to
	 */
	private static final String[] PATHS = { "", "getkey", "login", "sign", "signcheck",
			"updatecpa", "updatecps" };

	/**
	 * posts the parameters as a form to the path of the request type.
	 */
	public Object sendRequest(int type, HashMap<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		// Null params give an empty body, and entries with null values are skipped; values are
		// URL-encoded, so {name=a b} becomes name=a+b.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					body.append(body.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		}
		// type indexes PATHS directly: 0 posts to SERVER_URL itself, 3 posts to SERVER_URL +
		// "sign", and a type outside 0 to 6 throws ArrayIndexOutOfBoundsException.
		HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL + PATHS[type])
				.openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return readReply(conn);
	}

	/**
	 * Requests a full URL with no body, and the reply goes through the same parsing and sign-in
	 * capture.
	 */
	public Object sendRequest(String url) throws Exception {
		return readReply((HttpURLConnection) new URL(url).openConnection());
	}

	/**
	 * a reply that signs a user in carries uid, t and the name: the engine keeps them.
	 */
	private JSONObject readReply(HttpURLConnection conn) throws Exception {
		// From status 400 on, the error stream is read so the server's error body still reaches
		// the caller; a body that is not JSON throws JSONException.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		JSONObject reply = new JSONObject(bytes.toString("UTF-8"));
		// Both keys must be present; a missing name sets userName to null rather than keeping an
		// earlier one.
		if (reply.has("uid") && reply.has("t")) {
			RGPlatformEngine.uid = reply.getString("uid");
			RGPlatformEngine.tString = reply.getString("t");
			RGPlatformEngine.userName = reply.optString("name", null);
		}
		return reply;
	}
}
