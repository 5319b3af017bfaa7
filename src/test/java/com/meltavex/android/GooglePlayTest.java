/*
 * Drives the Google Play items screen and the billing extension through Device. Each test signs up
 * a fresh user, opens the recharge chooser with a message list attached, and checks what reaches
 * the game's listener, the game log and the billing logs. InAppBillingService.pay decides whether
 * a buy succeeds, and it is reset after each test.
 */
package com.meltavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.InAppBillingService;
import com.meltavex.googleplay.ane.GooglePlayExtension;
import com.meltavex.platform.activity.RGGoogleitemlistActivity;
import com.sample.MainActivity;

import host.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Google Play: the items screen with the Play Store stand-in, and the Google Play extension. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {
	private Device device;
	private final List<String> messages = new ArrayList<>();

	@Before
	public void start() throws Exception {
		device = new Device();
		device.start(MainActivity.class);
		// The nanoTime suffix gives every run an unused account name, and gameLog() drains the
		// sign-up entry so later assertions see only payment lines.
		device.signUp("gp" + System.nanoTime(), "secret1");
		device.gameLog();
	}

	@After
	public void unpaid() {
		InAppBillingService.pay = false;
	}

	private void openItems() {
		device.recharge(messages);
		device.click("choose_gp");
	}

	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
	}

	@Test
	public void unpaidBuyReportsNothing() {
		openItems();
		assertEquals("100Gold", text("gp_radio0"));
		assertEquals("300Gold", text("gp_radio1"));
		assertEquals("500Gold", text("gp_radio2"));
		// Confirming with no item chosen neither starts a purchase nor leaves the screen.
		device.click("confim_google");
		assertTrue(device.top() instanceof RGGoogleitemlistActivity);
		assertTrue(!logged("google支付", "开始"));
		device.click("300Gold");
		device.click("confim_google");
		assertTrue(logged("google支付", "开始购买：gold_300"));
		assertTrue(device.top() instanceof RGGoogleitemlistActivity);
		// An unpaid buy logs its start but reports nothing to the game and leaves the game log
		// empty.
		assertEquals(List.of(), messages);
		assertEquals("", device.gameLog());
	}

	private String text(String view) {
		return ((android.widget.TextView) device.find(view)).getText().toString();
	}

	@Test
	public void paidBuyIsReportedConsumedAndClosesThePaymentScreens() throws Exception {
		InAppBillingService.pay = true;
		openItems();
		device.click("500Gold");
		device.click("confim_google");
		assertEquals(1, messages.size());
		// The message is "googleplay " followed by the purchase JSON, then "###", then a non-empty
		// second part.
		String[] purchase = messages.get(0).substring("googleplay ".length()).split("###");
		assertEquals("gold_500", new JSONObject(purchase[0]).getString("productId"));
		assertTrue(purchase[1].length() > 0);
		assertEquals("code=2000\n", device.gameLog());
		assertTrue(device.top() instanceof MainActivity);
		assertTrue(logged("LogListener", "key=CONSUME|value=true"));
		assertTrue(!logged("LogListener", "key=CONSUME|value=false"));
		// Reopening after the consume reports nothing new, so the count stays at 1.
		openItems();
		assertEquals(1, messages.size());
	}

	@Test
	public void anOwnedPurchaseIsReportedAndConsumedWhenTheScreenOpens() throws Exception {
		InAppBillingService.pay = true;
		// BuyActivity runs directly to leave an owned gold_100 purchase before the screen opens.
		Robolectric.buildActivity(BuyActivity.class, new Intent().putExtra("packageName",
				device.top().getPackageName()).putExtra("sku", "gold_100")).setup();
		openItems();
		assertEquals(1, messages.size());
		assertTrue(messages.get(0).contains("\"productId\":\"gold_100\""));
		assertTrue(logged("LogListener", "key=CONSUME|value=true"));
		// Leaving through both back buttons and reopening must not report the consumed purchase
		// again.
		device.click("rg_goole_back");
		device.click("rg_chooose_back");
		openItems();
		assertEquals(1, messages.size());
	}

	@Test
	public void extensionReportsBillingSupported() {
		// A bare activity hosts the extension context, and settle() lets the asynchronous check
		// post its status event.
		Activity air = Robolectric.buildActivity(Activity.class).setup().get();
		FREContext context = new GooglePlayExtension().createContext("");
		context.setActivity(air);
		context.getFunctions().get("isBillingSupported").call(context, null);
		device.settle();
		assertEquals(List.of("isBillingSupported ok"), context.statusEvents);
	}
}
