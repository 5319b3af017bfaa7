/*
 * Checks the GamesKit sample screen, which writes each outcome into resultTextView, against the
 * reports the report server records. Reports are cleared before each start, so the start's own
 * activation report is the one seen, and lastReport picks the latest report of a type. Stopping
 * the servers forces the failure paths; they are restarted in finally so later tests can still
 * reach them.
 */
package com.meltavex.gameskit.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.meltavex.gameskit.renren.RenRenGamesKitHttpService;

import host.Device;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ReportServer;
import standin.StandInServers;

/** The GamesKit sample app and its reports. */
@RunWith(RobolectricTestRunner.class)
public class GamesKitTest {
	private Device device;

	@Before
	public void start() throws Exception {
		device = new Device();
		ReportServer.reports.clear();
		device.start(RenRenGamesKitSampleActivity.class);
	}

	private String result() {
		return ((TextView) device.find("resultTextView")).getText().toString();
	}

	private Map<String, String> lastReport(String type) {
		Map<String, String> last = null;
		for (Map<String, String> report : ReportServer.reports) {
			// Later matches replace earlier ones, so the last report of the type wins; the result
			// is null if there is none.
			last = type.equals(report.get("type")) ? report : last;
		}
		return last;
	}

	@Test
	public void startReportsTheActivationOrTheFailure() throws Exception {
		assertTrue(result(), result().startsWith("onSuccess with type:activate msg:{\"result\":\"true\""));
		assertTrue(result().contains("\nhttp://report.example/activate?gameid=testgameid&f=0000000000&domain=testdomain"));
		assertEquals("com.renre.testappid", lastReport("activate").get("appid"));
		// A second start with the servers down must show the activation as failed.
		StandInServers.stop();
		try {
			device.start(RenRenGamesKitSampleActivity.class);
			assertTrue(result(), result().startsWith("onFailure with type:activate\nhttp://report.example/activate?"));
		} finally {
			StandInServers.start();
		}
	}

	@Test
	public void parametersAreReadThenSetAndReportedWith() {
		device.click("btnGet");
		String[] lines = result().split("\n");
		// btnGet prints 16 name:value lines; before any set, fvalue is 1000000001 and gameid is
		// null.
		assertEquals(16, lines.length);
		assertEquals("appid:com.meltavex.googleplaytest", lines[3]);
		assertEquals("appversion:1.0", lines[4]);
		assertEquals("fvalue:1000000001", lines[13]);
		assertEquals("gameid:null", lines[15]);
		ReportServer.reports.clear();
		// btnSet stores the test values, opens the test activity, and sends activate and login
		// reports carrying those values.
		device.click("btnSet");
		assertTrue(device.top() instanceof RenRenGamesKitTestActivity);
		Map<String, String> activate = lastReport("activate");
		assertEquals("com.meltavex.testappid", activate.get("appid"));
		assertEquals("0000000000", activate.get("f"));
		assertEquals("testgameid", activate.get("gameid"));
		assertEquals("1.0", activate.get("version"));
		assertEquals("testplatformid", lastReport("login").get("platformid"));
		// After going back, btnGet shows the values that btnSet stored.
		device.top().onBackPressed();
		device.settle();
		device.click("btnGet");
		assertTrue(result().endsWith("fvalue:0000000000\ndomain:testdomain\ngameid:testgameid"));
	}

	@Test
	public void loginReportCarriesItsIdsAndAReportWithoutThemIsRefused() {
		device.click("btnLogin");
		assertTrue(result(), result().startsWith("onSuccess with type:login"));
		Map<String, String> login = lastReport("login");
		assertEquals("testuserid", login.get("userid"));
		assertEquals("testroleid", login.get("roleid"));
		assertEquals("testgameid", login.get("gameid"));
		assertEquals("testplatformid", login.get("platformid"));
		ReportServer.reports.clear();
		// An empty roleid is refused before sending, so the result shows the failure and the
		// server records nothing.
		RenRenGamesKitHttpService.getSharedInstance(device.top()).reportLoginEvent("u1", "", "g1", "p1");
		device.settle();
		assertTrue(result(), result().startsWith("onFailure with type:login"));
		assertTrue(ReportServer.reports.isEmpty());
	}
}
