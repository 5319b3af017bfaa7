/*
 * Starts a Fortumo payment from the recharge chooser after a fresh sign-up and follows it through
 * the Fortumo debug log: the order request, the payment start and the outcome.
 * PaymentActivity.creditAmount decides whether a payment credits anything, and it is reset after
 * each test.
 */
package com.meltavex.platform.utils.fortumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.meltavex.platform.activity.RGRechargeActivity;
import com.meltavex.platform.utils.RGPlatformEngine;
import com.sample.MainActivity;

import host.Device;

import java.util.ArrayList;
import java.util.List;

import mp.PaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Fortumo payments from the recharge chooser, after a login. */
@RunWith(RobolectricTestRunner.class)
public class FortumoTest {
	private Device device;
	private final List<String> messages = new ArrayList<>();

	@Before
	public void start() throws Exception {
		device = new Device();
		device.start(MainActivity.class);
		device.signUp("fortumo" + System.nanoTime(), "secret1");
		device.recharge(messages);
		device.gameLog();
	}

	@After
	public void unpaid() {
		PaymentActivity.creditAmount = null;
	}

	private static boolean logged(String text) {
		return ShadowLog.getLogsForTag(FortumoAPI.DEBUG_TAG).stream().anyMatch(log -> log.msg.contains(text));
	}

	@Test
	public void unpaidPaymentCreditsNothingAndGoesBack() {
		device.click("choose_fortumo");
		// The first dialog shown while the order is placed is the loading dialog.
		Dialog wait = ShadowDialog.getShownDialogs().get(0);
		assertTrue(wait instanceof ProgressDialog);
		assertTrue(logged("平台订单号返回:{\"status\":\"1\""));
		assertTrue(logged("payment started"));
		assertTrue(logged("payment fail"));
		// With no credit the payment fails, nothing reaches the game, and the chooser stays on
		// top.
		assertEquals(List.of(), messages);
		assertTrue(device.top() instanceof RGRechargeActivity);
	}

	@Test
	public void paidPaymentReportsTheCreditToTheGame() {
		PaymentActivity.creditAmount = "250";
		device.click("choose_fortumo");
		// The credited amount reaches the game as "fortumo 250", with code 2000 in the game log.
		assertEquals(List.of("fortumo 250"), messages);
		assertEquals("code=2000\n", device.gameLog());
	}

	@Test
	public void refusedOrderGoesBackWithoutPayment() {
		String pkey = RGPlatformEngine.pkey;
		// With a different key, the order comes back with status -1; finally puts the real key
		// back so the checks below and later tests use it.
		RGPlatformEngine.pkey = "another key";
		try {
			device.click("choose_fortumo");
		} finally {
			RGPlatformEngine.pkey = pkey;
		}
		assertTrue(logged("\"status\":\"-1\""));
		assertTrue(!logged("payment started"));
		assertTrue(device.top() instanceof RGRechargeActivity);
		assertEquals(List.of(), messages);
	}
}
