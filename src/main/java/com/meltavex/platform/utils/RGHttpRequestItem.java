/*
 * Holds one server request, fixed at construction: its type, the id its reply is reported under,
 * and the parameter map, which is kept by reference rather than copied.
 */
package com.meltavex.platform.utils;

import java.util.HashMap;

/**
 * One request to the platform server: its type, the id its reply is reported under, and its
 * parameters.
 */
public class RGHttpRequestItem {
	private int type;
	private String id;
	private HashMap<String, String> params;

	public RGHttpRequestItem(int type, String id, HashMap<String, String> params) {
		this.type = type;
		this.id = id;
		this.params = params;
	}

	public int getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public HashMap<String, String> getParams() {
		return params;
	}
}
