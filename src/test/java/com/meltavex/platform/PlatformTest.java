/*
 * Starts the sample app with RGPlatformEngine.pkey cleared and checks what the SDK does on its
 * own. It shows the four buttons, fetches the keys and reports the launch. It also answers update
 * checks by type and, on logout, clears the user and turns auto login off.
 */
package com.meltavex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltavex.platform.activity.RGLoginActivity;
import com.meltavex.platform.utils.RGPlatformEngine;
import com.sample.MainActivity;

import host.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;
import standin.ReportServer;
import standin.StandInServers;

/** The SDK's start, update checks and logout, from the sample app. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
	private Device device;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		// The key is cleared first so that one left by an earlier test cannot satisfy the wait for
		// the fetched key.
		RGPlatformEngine.pkey = null;
		device = new Device();
		main = device.start(MainActivity.class);
	}

	@Test
	public void startShowsTheButtonsFetchesTheKeysAndReportsTheLaunch() {
		for (int id : new int[] { R.id.loginBtn, R.id.rechargeBtn, R.id.logoutBtn, R.id.checkupdateBtn }) {
			assertTrue(main.findViewById(id).isShown());
		}
		assertTrue(device.until(() -> PlatformServer.pkey.equals(RGPlatformEngine.pkey), 5000));
		assertTrue(RGPlatformEngine.gkey.length() > 0);
		// The activation report must carry the sample's game id, domain, f value and app id.
		assertTrue(device.until(() -> ReportServer.reports.stream().anyMatch(r -> r.get("type").equals("activate")
				&& "dddxx".equals(r.get("gameid")) && "gamedomain.example".equals(r.get("domain"))
				&& "1000000001".equals(r.get("f")) && "com.meltavex.googleplaytest".equals(r.get("appid"))), 5000));
	}

	@Test
	public void checkUpdateAsksByTypeAndTellsAFailure() throws Exception {
		device.click("checkupdateBtn");
		String shown = device.screen();
		// checkupdateBtn asks for the cps type and shows the server's JSON reply, which here has
		// update Y and f 1000000001.
		assertTrue(shown, shown.contains("\"type\":\"cps\"") && shown.contains("\"update\":\"Y\"")
				&& shown.contains("\"f\":\"1000000001\""));
		device.click("确定");
		Object[] got = new Object[2];
		// A direct call for the cpa type with "8" gets a success code and update N through the
		// callback.
		RGPlatform.getInstance().checkUpdate(RGConstant.CheckUpdateType.GET_UPDATE_TYPE_CPA, "8",
				(code, result) -> { got[0] = code; got[1] = result; });
		assertTrue(device.until(() -> got[0] != null, 5000));
		assertEquals(RGConstant.STATUS_CHECKUPDATE_SUCCESS, got[0]);
		assertEquals("cpa", ((JSONObject) got[1]).getString("type"));
		assertEquals("N", ((JSONObject) got[1]).getString("update"));
		// With the servers stopped, the same button shows the failure text; finally restarts the
		// servers for later tests.
		StandInServers.stop();
		try {
			device.click("checkupdateBtn");
			assertTrue(device.screen().contains("检测更新请求失败"));
		} finally {
			StandInServers.start();
		}
	}

	@Test
	public void logoutForgetsTheUserAndAutoLogin() {
		device.signUp("logout" + System.nanoTime(), "secret1", "login_auto", "login_cb_savepwd");
		assertTrue(RGPlatformEngine.uid != null);
		device.click("loginBtn");
		assertTrue(device.top() instanceof MainActivity); // auto login
		device.click("logoutBtn");
		assertNull(RGPlatformEngine.uid);
		assertNull(RGPlatformEngine.tString);
		assertNull(RGPlatformEngine.userName);
		// Logout stores IS_AUTO as 0, so the next loginBtn opens the login screen again.
		assertEquals(0, main.getSharedPreferences("autologin", 0).getInt("IS_AUTO", -1));
		device.click("loginBtn");
		assertTrue(device.top() instanceof RGLoginActivity);
	}
}
