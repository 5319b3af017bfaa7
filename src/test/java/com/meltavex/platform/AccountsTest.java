/*
 * Exercises the sample app's account screens through Device: form checks and server errors on
 * login and sign-up, saved passwords and the saved-accounts list, auto login and Facebook login.
 * Each test uses account names made unique by nanoTime and first waits until the engine holds the
 * key fetched at start. loginDone builds the expected game-log line from the account the platform
 * server keeps, so a match shows the login used that account's uid and t.
 */
package com.meltavex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.platform.activity.RGLoginActivity;
import com.meltavex.platform.activity.RGSignupActivity;
import com.meltavex.platform.utils.RGDBHelper;
import com.meltavex.platform.utils.RGDao;
import com.meltavex.platform.utils.RGPlatformEngine;
import com.sample.MainActivity;

import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.FacebookSignIn;
import standin.PlatformServer;

/** Login, sign-up, saved accounts, auto login and Facebook login, from the sample app. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	private Device device;
	private MainActivity main;
	private final String alice = "alice" + System.nanoTime();
	private final String bob = "bob" + System.nanoTime();

	@Before
	public void start() throws Exception {
		device = new Device();
		main = device.start(MainActivity.class);
		device.until(() -> RGPlatformEngine.pkey != null, 5000);
	}

	private String loginDone(String name) {
		PlatformServer.Account account = PlatformServer.accounts.get(name);
		// There is no space before uid: for t=abc and uid=7 the line is "t= abcuid= 7\n".
		return "t= " + account.t + "uid= " + account.uid + "\n";
	}

	private String error(String view) {
		CharSequence error = ((TextView) device.find(view)).getError();
		// Returns null when the field shows no error.
		return error == null ? null : error.toString();
	}

	@Test
	public void loginChecksTheFormThenTheServer() {
		device.signUp(alice, "secret1");
		device.gameLog();
		device.click("loginBtn");
		device.type("login_edit_account", alice);
		// The checks run in order: an empty password gives STR2, three characters give STR3, and
		// with a four-character password an empty account gives STR4; none of these opens a
		// dialog.
		device.type("login_edit_pwd", "");
		device.click("login_btn_login");
		assertEquals(LanConstant.STR2, error("login_edit_pwd"));
		device.type("login_edit_pwd", "abc");
		device.click("login_btn_login");
		assertEquals(LanConstant.STR3, error("login_edit_pwd"));
		device.type("login_edit_account", "");
		device.type("login_edit_pwd", "abcd");
		device.click("login_btn_login");
		assertEquals(LanConstant.STR4, error("login_edit_account"));
		assertEquals(null, device.dialog());
		device.type("login_edit_account", alice);
		// A wrong password passes the form, but the server refuses it in a dialog that STR10
		// closes, leaving the login screen open.
		device.type("login_edit_pwd", "wrong1");
		device.click("login_btn_login");
		assertTrue(device.screen().contains(LanConstant.errorMsg6));
		device.click(LanConstant.STR10);
		assertTrue(device.top() instanceof RGLoginActivity);
		device.type("login_edit_pwd", "secret1");
		device.click("login_cb_savepwd");
		device.click("login_btn_login");
		assertEquals(loginDone(alice), device.gameLog());
		assertTrue(device.top() instanceof MainActivity);
		// RGDao hands the password back readable, while neither the database column nor the
		// RGLOGIN preference holds it in plain text.
		assertEquals("secret1", new RGDao(main).getSavedUserlist().get(alice));
		String saved = DatabaseUtils.stringForQuery(new RGDBHelper(main, "RGUser.db", null, 1).getReadableDatabase(),
				"select password from user_info where uid=?", new String[] { alice });
		assertFalse(saved, saved.contains("secret1"));
		assertFalse(main.getSharedPreferences("RGLOGIN", 0).getString("word", "").contains("secret1"));
	}

	@Test
	public void signUpChecksTheNameAndPasswords() {
		device.signUp(alice, "secret1");
		assertEquals(loginDone(alice), device.gameLog());
		device.click("loginBtn");
		device.click("sign_up");
		RGSignupActivity signup = (RGSignupActivity) device.top();
		device.type("signup_edit_account", alice);
		// ime() fires the field's editor action, which runs that field's check and swaps the mark
		// beside it.
		device.ime("signup_edit_account");
		assertEquals(LanConstant.STR6, error("signup_edit_account"));
		assertEquals("rg_register_wrong", art(signup, "signup_edit_account_ok"));
		device.type("signup_edit_account", bob);
		device.ime("signup_edit_account");
		assertEquals("rg_register_ok", art(signup, "signup_edit_account_ok"));
		device.type("signup_edit_pwd", "abc");
		device.ime("signup_edit_pwd");
		assertEquals(LanConstant.STR3, error("signup_edit_pwd"));
		device.type("signup_edit_pwd", "pw2222");
		device.type("signup_edit_check_pwd", "pw3333");
		device.ime("signup_edit_check_pwd");
		assertEquals(LanConstant.STR5, error("signup_edit_check_pwd"));
		assertEquals("rg_register_wrong", art(signup, "signup_edit_check_pwd_ok"));
		// Every form check passes here, so the server refuses the taken name with errorMsg7; after
		// that is closed, bob signs up and logs in.
		device.type("signup_edit_account", alice);
		device.type("signup_edit_check_pwd", "pw2222");
		device.click("sign_up_ok");
		assertTrue(device.screen().contains(LanConstant.errorMsg7));
		device.click(LanConstant.STR10);
		device.type("signup_edit_account", bob);
		device.click("sign_up_ok");
		assertEquals(loginDone(bob), device.gameLog());
		assertTrue(device.top() instanceof MainActivity);
	}

	private static String art(RGSignupActivity signup, String view) {
		ImageView image = (ImageView) signup.findViewById(signup.getResources().getIdentifier(view, "id",
				signup.getPackageName()));
		// Names the drawable resource the image was created from, for example rg_register_ok.
		return signup.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void savedAccountsAreListedChosenAndDeleted() {
		// With login_cb_savepwd passed, both accounts end up in the saved list that the account
		// field opens.
		device.signUp(alice, "secret1", "login_cb_savepwd");
		device.signUp(bob, "pw2222", "login_cb_savepwd");
		device.click("loginBtn");
		device.type("login_edit_pwd", "");
		device.click("login_edit_account");
		String list = device.screen().split("dialog")[1];
		assertTrue(list, list.contains(bob) && list.contains(alice));
		// Clicking a name followed by ">" deletes that entry from the list and from the saved
		// accounts; clicking a plain name fills both fields and closes the list.
		device.click(bob + ">");
		assertFalse(device.screen().split("dialog")[1].contains(bob));
		assertFalse(new RGDao(main).getSavedUserlist().containsKey(bob));
		device.click(alice);
		assertEquals(null, device.dialog());
		assertEquals(alice, ((TextView) device.find("login_edit_account")).getText().toString());
		assertEquals("secret1", ((TextView) device.find("login_edit_pwd")).getText().toString());
	}

	@Test
	public void autoLoginLogsInWithoutTheScreen() {
		device.signUp(alice, "secret1");
		device.click("loginBtn");
		device.type("login_edit_pwd", "secret1");
		// Ticking auto login and save password here makes the next loginBtn log in without showing
		// the login screen.
		device.click("login_auto");
		device.click("login_cb_savepwd");
		device.click("login_btn_login");
		// The log is drained so the only line left is the one the auto login writes.
		device.gameLog();
		device.click("loginBtn");
		assertTrue(device.top() instanceof MainActivity);
		assertEquals(loginDone(alice), device.gameLog());
	}

	@Test
	public void facebookLoginSignsTheFacebookUserIn() {
		FacebookSignIn.user = "fb" + System.nanoTime();
		device.click("loginBtn");
		device.click("Facebook");
		assertTrue(device.top() instanceof MainActivity);
		// The platform account is named "fb_" plus the Facebook user, and that name also becomes
		// the engine's userName.
		assertEquals(loginDone("fb_" + FacebookSignIn.user), device.gameLog());
		assertEquals("fb_" + FacebookSignIn.user, RGPlatformEngine.userName);
	}
}
