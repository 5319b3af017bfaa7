/*
 * Each test signs up a fresh user, opens the recharge chooser with a message list attached and
 * drains the game log. It then checks the chooser's layout, the MyCard form, and the coin transfer
 * against the balance the platform server keeps.
 */
package com.meltavex.platform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.meltavex.platform.LanConstant;
import com.sample.MainActivity;

import host.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/** The recharge chooser, MyCard and the RenRen-coin transfer, after a login. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	private Device device;
	private final String user = "payer" + System.nanoTime();
	/** the payment messages the SDK's listener got */
	private final List<String> messages = new ArrayList<>();

	@Before
	public void start() throws Exception {
		device = new Device();
		device.start(MainActivity.class);
		device.signUp(user, "secret1");
		device.recharge(messages);
		device.gameLog();
	}

	private String rowOf(String button) {
		ViewGroup row = (ViewGroup) device.find(button).getParent();
		// Gives the row's id and the button's position in it, for example choose_ways_3:1 for the
		// second button of that row.
		return row.getResources().getResourceEntryName(row.getId()) + ":" + row.indexOfChild(device.find(button));
	}

	@Test
	public void chooserShowsTheUserAndTheMethodsInOrder() {
		String shown = device.screen();
		assertTrue(shown, shown.contains("Account: " + user) && shown.contains("Server: s1"));
		assertEquals("choose_ways_1:0", rowOf("choose_renren"));
		assertEquals("choose_ways_1:1", rowOf("choose_mycard"));
		assertEquals("choose_ways_3:0", rowOf("choose_fortumo"));
		assertEquals("choose_ways_3:1", rowOf("choose_gp"));
		device.click("rg_chooose_back");
		assertTrue(device.top() instanceof MainActivity);
	}

	@Test
	public void myCardHandsTheCardToTheGame() {
		device.click("choose_mycard");
		device.type("mycard_1", "1234");
		device.type("mycard_2", "5678");
		device.click("mycard_confim");
		// The two card fields reach the game joined by "###", code 2000 goes to the game log, and
		// closing empties the shared list of payment screens.
		assertEquals(List.of("mycard 1234###5678"), messages);
		assertEquals("code=2000\n", device.gameLog());
		assertTrue(device.top() instanceof MainActivity);
		assertTrue(RGRechargeActivity.activityList.isEmpty());
	}

	@Test
	public void transferLowersTheBalanceAndRefusesMoreThanItHolds() {
		device.click("choose_renren");
		assertTrue(device.screen().contains("RenRen coins: 100"));
		transfer("30");
		// Each transfer closes the chooser, so the chooser is opened again to see the balance: 100
		// - 30 = 70, then 70 - 20 = 50.
		device.recharge(messages);
		device.click("choose_renren");
		assertTrue(device.screen().contains("RenRen coins: 70"));
		transfer("20");
		assertEquals(List.of("trans 30", "trans 20"), messages);
		assertEquals("code=2000\ncode=2000\n", device.gameLog());
		device.recharge(messages);
		device.click("choose_renren");
		// 51 is more than the 50 left, so the server refuses it with errorMsg10.
		device.type("trans_edit_account", "51");
		device.click("trans_go");
		device.click("confim_trans");
		assertTrue(device.screen().contains(LanConstant.errorMsg10));
		device.click(LanConstant.STR10);
		device.click("trans_refresh");
		// After the refusal, refresh still shows 50, the server still holds 50, and no third
		// message has arrived.
		assertTrue(device.screen().contains("RenRen coins: 50"));
		assertEquals(50, PlatformServer.accounts.get(user).balance);
		assertEquals(2, messages.size());
	}

	private void transfer(String amount) {
		device.type("trans_edit_account", amount);
		device.click("trans_go");
		// The confirm step names equal coin and gold amounts, for example 30 coins for 30 Gold.
		assertTrue(device.screen().contains("Transfer " + amount + " coins for " + amount + " Gold"));
		device.click("confim_trans");
		assertTrue(device.top() instanceof MainActivity);
	}
}
