/*
 * Tests the TWM extension's "login" function through an FREContext on a plain Activity, and the
 * Taiwan items screen opened from the sample app. The login helper builds the context, calls the
 * function with an item id, lets the Device settle and returns the status events the context
 * recorded. Each test starts with a new Device. The items test first goes through the sample app's
 * sign-up and recharge screens. It then checks the radio labels, the total, the one message its
 * listener captured and the game's log line.
 */
package com.meltavex.twmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.meltavex.platform.activity.RGTWitemlistActivity;
import com.sample.MainActivity;
import com.taiwanmobile.pt.iap.inAppPurchase;

import host.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Taiwan Mobile: the extension's login and the Taiwan items screen. */
@RunWith(RobolectricTestRunner.class)
public class TaiwanMobileTest {
	private Device device;

	@Before
	public void start() throws Exception {
		device = new Device();
	}

	@After
	public void unpaid() {
		// The field is static, so it is reset after each test to keep a paid state from reaching
		// the next test.
		inAppPurchase.paid = false;
	}

	private List<String> login(String item) {
		// The extension gets a set-up Activity to use as the one the AIR app runs in.
		Activity air = Robolectric.buildActivity(Activity.class).setup().get();
		FREContext context = new TWMExtension().createContext("");
		context.setActivity(air);
		context.getFunctions().get("login").call(context, new FREObject[] { FREObject.newObject(item) });
		// Without settle, events posted to the main thread or answered by the servers after the
		// call would be missing from the returned list.
		device.settle();
		return context.statusEvents;
	}

	@Test
	public void extensionLoginEndsUnpaidOrChecked() {
		// With paid false, the whole login yields exactly this one event.
		assertEquals(List.of("error bill rcode=2"), login("tw_100"));
		inAppPurchase.paid = true;
		List<String> events = login("tw_300");
		assertEquals(1, events.size());
		// The pattern takes "check success:0:", then any run of hex digits and dashes that can
		// change from run to run, then the item id; the event itself is the failure message.
		assertTrue(events.get(0), events.get(0).matches("check success:0:[-0-9a-f]+:tw_300"));
	}

	@Test
	public void extensionSignInFailsWithoutNetwork() {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Clearing the active network info makes the ConnectivityManager report no connection, and
		// the login must then end in a single login_error event.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		List<String> events = login("tw_100");
		assertEquals(1, events.size());
		assertTrue(events.get(0).startsWith("login_error "));
	}

	@Test
	public void itemsScreenPaysThroughTheGamesListenerAndCloses() {
		inAppPurchase.paid = true;
		device.start(MainActivity.class);
		// The nanoTime suffix gives each run an account name not used before.
		device.signUp("tw" + System.nanoTime(), "secret1");
		List<String> messages = new ArrayList<>();
		// From here on, every payment message is also appended to messages as "status code".
		device.recharge(messages);
		// This read skips the log lines so far, so the later gameLog call returns only what the
		// payment logged.
		device.gameLog();
		// The screen is opened the way the game opens it, by startActivity from the top activity;
		// settle lets the Device push it on its stack.
		device.top().startActivity(new android.content.Intent(device.top(), RGTWitemlistActivity.class));
		device.settle();
		assertEquals("100TW", text("tw_radio0"));
		assertEquals("300TW", text("tw_radio1"));
		assertEquals("500TW", text("tw_radio2"));
		// Before any choice, the total matches the first option.
		assertEquals("100", text("tw_total"));
		device.click("500TW");
		assertEquals("500", text("tw_total"));
		device.click("confim_tw");
		assertEquals(1, messages.size());
		// Exactly one listener message, and it names tw_500, the option clicked last.
		assertTrue(messages.get(0).matches("check success:0:[-0-9a-f]+:tw_500"));
		assertEquals("code=2000\n", device.gameLog());
		// Confirming finished the items screen, and the Device popped it, so the sample's main
		// screen is on top again.
		assertTrue(device.top() instanceof MainActivity);
	}

	private String text(String view) {
		return ((TextView) device.find(view)).getText().toString();
	}
}
