// Stand-in for the Adobe AIR runtime API (com.adobe.fre): an extension context. The runtime
// gives it the app's Activity and receives its status events; here they are kept in a list.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
	private Activity activity;
	/** the status events dispatched so far, as "code level" */
	public final List<String> statusEvents = new ArrayList<String>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/** the runtime's part: the Activity the AIR app runs in */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Only records and prints; in AIR the event goes to the ActionScript side asynchronously.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		statusEvents.add(code + " " + level);
		System.out.println("status event: " + code + " " + level);
	}
}
