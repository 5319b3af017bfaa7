/*
 * Plays the Android system for the app under Robolectric. start pushes a set-up activity onto a
 * stack. until, the loop behind settle, click and ime, repeatedly runs the main looper, launches
 * activities the top one started, and removes finishing ones while handing their results to the
 * caller. It also follows web view redirects. The constructor starts StandInServers and sets state
 * shared by the whole test: mounted storage, the SIM operator, the billing service bound to its
 * intent, and an AndroidKeyStore provider replacing any earlier one. The remaining methods find
 * views by id name or text, click, type and render the screen as text.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServers;

/**
 * The device around the app under Robolectric: what Android itself would do. It starts the
 * activities the app asks for, hands results back, browses for web views, and has the Play Store,
 * a Taiwan Mobile SIM and the Android Keystore; the stand-in servers run beside it.
 */
public class Device {
	/**
	 * Activity controllers in start order, the last being top; only activities on this list are
	 * launched, finished and given results here.
	 */
	private final List<ActivityController<?>> stack = new ArrayList<>();
	/**
	 * For an activity started by another: the activity that started it, which gets
	 * onActivityResult when it finishes.
	 */
	private final Map<Activity, Activity> callers = new HashMap<>();
	private final Map<Activity, Integer> requestCodes = new HashMap<>();
	/**
	 * Intent sender requests already used: getLastIntentSenderRequest keeps returning the last one
	 * ever made, so without this set a later ordinary start would take its stale request code.
	 */
	private final Set<Object> intentSenderRequests = new HashSet<>();
	/**
	 * The last URL fetched for each web view, so a page is fetched once and not on every pass.
	 */
	private final Map<WebView, String> browsed = new HashMap<>();
	/**
	 * Index of the first rgsdksample log entry not yet returned by gameLog.
	 */
	private int gameLogRead;
	/** the Android Keystore's keys, by alias */
	private final Map<String, Key> keys = new HashMap<>();

	public Device() throws Exception {
		StandInServers.start();
		Context app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46697");
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND")
				.setPackage("com.android.vending");
		// Binding with exactly this action and package now yields the binder of an
		// InAppBillingService set up here; the service's purchases and pay flag are static, so
		// they outlive this Device.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				billing, new ComponentName("com.android.vending", InAppBillingService.class.getName()),
				Robolectric.setupService(InAppBillingService.class).onBind(billing));
		// addProvider does nothing when a provider of that name is already installed, so without
		// removal a later Device would keep an earlier Device's provider and its keys.
		Security.removeProvider("AndroidKeyStore");
		Security.addProvider(new AndroidKeyStore());
	}

	/** the Android Keystore: AES keys that KeyGenerator makes under an alias, kept for the device's life */
	private class AndroidKeyStore extends Provider {
		AndroidKeyStore() {
			super("AndroidKeyStore", "1", "the device's key store");
			// Only engineLoad, engineContainsAlias and engineGetKey work, reading the Device's
			// keys map; every other operation throws UnsupportedOperationException, so app code
			// that needs certificates, deletion or listing fails at once.
			putService(new Service(this, "KeyStore", "AndroidKeyStore", KeyStoreSpi.class.getName(), null, null) {
				@Override
				public Object newInstance(Object parameter) {
					return new KeyStoreSpi() {
						public void engineLoad(InputStream stream, char[] password) {
						}

						public boolean engineContainsAlias(String alias) {
							return keys.containsKey(alias);
						}

						public Key engineGetKey(String alias, char[] password) {
							return keys.get(alias);
						}

						public Certificate[] engineGetCertificateChain(String alias) {
							throw new UnsupportedOperationException();
						}

						public Certificate engineGetCertificate(String alias) {
							throw new UnsupportedOperationException();
						}

						public Date engineGetCreationDate(String alias) {
							throw new UnsupportedOperationException();
						}

						public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
							throw new UnsupportedOperationException();
						}

						public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
							throw new UnsupportedOperationException();
						}

						public void engineSetCertificateEntry(String alias, Certificate cert) {
							throw new UnsupportedOperationException();
						}

						public void engineDeleteEntry(String alias) {
							throw new UnsupportedOperationException();
						}

						public Enumeration<String> engineAliases() {
							throw new UnsupportedOperationException();
						}

						public int engineSize() {
							throw new UnsupportedOperationException();
						}

						public boolean engineIsKeyEntry(String alias) {
							throw new UnsupportedOperationException();
						}

						public boolean engineIsCertificateEntry(String alias) {
							throw new UnsupportedOperationException();
						}

						public String engineGetCertificateAlias(Certificate cert) {
							throw new UnsupportedOperationException();
						}

						public void engineStore(OutputStream stream, char[] password) {
							throw new UnsupportedOperationException();
						}
					};
				}
			});
			// Chosen when the app asks KeyGenerator.getInstance("AES", "AndroidKeyStore"); it is
			// the only generator this provider offers.
			putService(new Service(this, "KeyGenerator", "AES", KeyGeneratorSpi.class.getName(), null, null) {
				@Override
				public Object newInstance(Object parameter) {
					return new KeyGeneratorSpi() {
						private String alias;

						protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
							// Only init with a KeyGenParameterSpec is supported; any other spec
							// type throws ClassCastException here.
							alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
						}

						protected void engineInit(SecureRandom random) {
							throw new UnsupportedOperationException();
						}

						protected void engineInit(int keySize, SecureRandom random) {
							throw new UnsupportedOperationException();
						}

						// Each call makes 32 random bytes (an AES-256 key) and stores it under the
						// alias from init, replacing an earlier key of that alias; without init
						// the alias is null.
						protected SecretKey engineGenerateKey() {
							byte[] bytes = new byte[32];
							new SecureRandom().nextBytes(bytes);
							SecretKey key = new SecretKeySpec(bytes, "AES");
							keys.put(alias, key);
							return key;
						}
					};
				}
			});
		}
	}

	public <T extends Activity> T start(Class<T> activity) {
		// setup takes the activity through create, start and resume, and the stack entry makes it
		// part of manageActivities' launching and finishing.
		ActivityController<T> controller = Robolectric.buildActivity(activity).setup();
		stack.add(controller);
		settle();
		return controller.get();
	}

	public Activity top() {
		// Null once every activity has finished and been removed.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** runs the main thread and the activity manager until they and the servers are quiet */
	public void settle() {
		long start = System.currentTimeMillis();
		// Settling needs at least 300 ms to pass, the servers quiet for 300 ms and the looper idle
		// all at once; if that never happens within 10000 ms, it returns anyway without failing.
		until(() -> System.currentTimeMillis() - start > 300 && StandInServers.quietFor(300)
				&& shadowOf(Looper.getMainLooper()).isIdle(), 10000);
	}

	/** runs until the condition holds or the time (ms) is over; returns the condition */
	public boolean until(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			// Each pass moves the main looper's clock on 50 ms, running posted and delayed
			// messages due by then, before activities and web views catch up.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			manageActivities();
			browse();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				// The real sleep gives background threads such as downloads and servers time to
				// work between passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.currentTimeMillis() < end);
		return condition.getAsBoolean();
	}

	private void manageActivities() {
		boolean changed = true;
		// Repeats until a pass changes nothing, since one launch or finish can cause another, e.g.
		// a screen that finishes in its onCreate and so returns a result within the same call.
		while (changed && top() != null) {
			changed = false;
			Activity caller = top();
			// Taking the entry removes it from the shadow's queue, so each start is handled once;
			// only the top activity's starts are read.
			ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
			if (started != null) {
				changed = true;
				int requestCode = started.requestCode;
				ShadowActivity.IntentSenderRequest sender = shadowOf(caller).getLastIntentSenderRequest();
				// A start made through an IntentSender, such as the billing service's
				// PendingIntent, is answered with that sender's request code instead of the
				// started entry's.
				if (sender != null && intentSenderRequests.add(sender)) {
					requestCode = sender.requestCode;
				}
				try {
					// The intent must name an explicit component whose class loads in the test.
					Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName())
							.asSubclass(Activity.class);
					ActivityController<?> controller = Robolectric.buildActivity(type, started.intent);
					stack.add(controller);
					callers.put(controller.get(), caller);
					requestCodes.put(controller.get(), requestCode);
					// An activity that finishes during setup is found and removed by the loop
					// below in the same pass.
					controller.setup();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			// A copy is walked because finishing activities are removed from stack inside the
			// loop.
			for (ActivityController<?> controller : new ArrayList<>(stack)) {
				Activity activity = controller.get();
				if (activity.isFinishing()) {
					changed = true;
					stack.remove(controller);
					// The activity is taken through pause, stop and destroy so its lifecycle ends
					// as it would on a device.
					controller.pause().stop().destroy();
					Activity back = callers.remove(activity);
					Integer requestCode = requestCodes.remove(activity);
					// back and requestCode are stored together, so a non-null back means a
					// non-null code; a plain startActivity records -1, so only starts for a
					// result, with a caller still alive, get onActivityResult.
					if (back != null && requestCode >= 0 && !back.isFinishing()) {
						shadowOf(back).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(),
								shadowOf(activity).getResultIntent());
					}
				}
			}
		}
	}

	/** the web view's browser: follows the page's redirects, asking the app's client first */
	private void browse() {
		// Only web views in the top activity's window are browsed, not those in a dialog.
		for (View view : views(top() == null ? null : top().getWindow().getDecorView())) {
			if (view instanceof WebView) {
				WebView web = (WebView) view;
				String url = shadowOf(web).getLastLoadedUrl();
				if (url != null && !url.equals(browsed.get(web))) {
					browsed.put(web, url);
					try {
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						// The connection does not follow redirects, so each Location is first
						// offered to the app's WebViewClient; if the client declines it, loadUrl
						// sets a new last URL that the next pass fetches.
						conn.setInstanceFollowRedirects(false);
						String location = conn.getHeaderField("Location");
						if (location != null && !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location)) {
							web.loadUrl(location);
						}
					} catch (Exception e) {
						// Failures are only printed, so a page that cannot load does not end the
						// test.
						System.out.println("web view: " + url + ": " + e);
					}
				}
			}
		}
	}

	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// getLatestDialog still returns a dialog after it is dismissed, so only a showing one
		// counts.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** the views of the dialog on top, else of the top activity */
	public List<View> views() {
		Dialog dialog = dialog();
		// With no dialog this needs an activity on the stack, since top() is used directly.
		return views(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView());
	}

	private static List<View> views(View root) {
		List<View> all = new ArrayList<>();
		// Views that are not VISIBLE, and everything under them, are left out; the list is
		// depth-first, each parent before its children.
		if (root != null && root.getVisibility() == View.VISIBLE) {
			all.add(root);
			if (root instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
					all.addAll(views(((ViewGroup) root).getChildAt(i)));
				}
			}
		}
		return all;
	}

	/** a view by its id's name or its text; "name>" is the view right after it in its row */
	public View find(String name) {
		boolean next = name.endsWith(">");
		String key = next ? name.substring(0, name.length() - 1) : name;
		for (View view : views()) {
			// Only ids whose top byte is 0x7f, the app's own resources, are named, e.g. 0x7f0a0012
			// >>> 24 is 0x7f; framework ids such as android.R.id.button1 and generated ids give ""
			// and never match.
			String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
					? view.getResources().getResourceEntryName(view.getId()) : "";
			// The first match in depth-first order wins, by id name or by exact text, e.g.
			// find("500TW") returns the first visible TextView showing exactly 500TW.
			if (id.equals(key) || view instanceof TextView && ((TextView) view).getText().toString().equals(key)) {
				if (!next) {
					return view;
				}
				// For "name>" the match's parent must be a ViewGroup, and the match must not be
				// its last child, or the cast fails or null is returned.
				ViewGroup row = (ViewGroup) view.getParent();
				return row.getChildAt(row.indexOfChild(view) + 1);
			}
		}
		// The current screen text goes in the message to show what was visible instead.
		throw new IllegalArgumentException("no view " + name + " on " + screen());
	}

	public void click(String name) {
		find(name).performClick();
		settle();
	}

	public void type(String name, String text) {
		((EditText) find(name)).setText(text);
	}

	/** the keyboard's action key in that field */
	public void ime(String name) {
		((TextView) find(name)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		// Settles like click, so whatever the action starts runs before the call returns; type
		// alone does not settle.
		settle();
	}

	/** signs a new account up from the sample app's main screen, through the login screen */
	public void signUp(String name, String password, String... loginBoxes) {
		// loginBoxes are clicked in order on the login screen before sign_up, e.g. a checkbox that
		// sign-up requires.
		click("loginBtn");
		for (String box : loginBoxes) {
			click(box);
		}
		click("sign_up");
		type("signup_edit_account", name);
		type("signup_edit_pwd", password);
		type("signup_edit_check_pwd", password);
		click("sign_up_ok");
	}

	/** opens the sample app's recharge chooser; the payment messages go to the list too */
	public void recharge(List<String> messages) {
		click("rechargeBtn");
		// The listener in place once the click has settled is kept and called after each message
		// is recorded, so the game still gets every message.
		com.meltavex.twmsdk.MessageListener sdk = com.meltavex.platform.activity.RGRechargeActivity.sdklistener;
		com.meltavex.platform.activity.RGRechargeActivity.sdklistener = new com.meltavex.twmsdk.MessageListener() {
			public void logMessage(String status, String code) {
				messages.add(status + " " + code);
				sdk.logMessage(status, code);
			}
		};
	}

	/** what the sample app's game logged since the last call */
	public String gameLog() {
		StringBuilder out = new StringBuilder();
		List<org.robolectric.shadows.ShadowLog.LogItem> logs = org.robolectric.shadows.ShadowLog.getLogsForTag("rgsdksample");
		// ShadowLog keeps every log line of the test, so the index moves past the ones returned
		// and each line comes back once.
		for (; gameLogRead < logs.size(); gameLogRead++) {
			out.append(logs.get(gameLogRead).msg).append('\n');
		}
		return out.toString();
	}

	/** what the screen shows: the top activity's name and texts, then a dialog's */
	public String screen() {
		if (top() == null) {
			return "[no screen: the program has closed]";
		}
		// The format is the activity's simple class name in brackets, then one indented line per
		// shown text, then "[dialog]" and the dialog's texts.
		StringBuilder out = new StringBuilder("[" + top().getClass().getSimpleName() + "]");
		for (View view : views(top().getWindow().getDecorView())) {
			text(out, view);
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			out.append("\n  [dialog]");
			for (View view : views(dialog.getWindow().getDecorView())) {
				text(out, view);
			}
		}
		return out.toString();
	}

	private static void text(StringBuilder out, View view) {
		if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null) {
			int art = shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
			// A drawable made from a resource shows as <entry name>; others have no id above 0 and
			// add nothing.
			out.append(art > 0 ? "\n  <" + view.getResources().getResourceEntryName(art) + ">" : "");
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().toString();
			// An empty field shows its hint in parentheses, an error follows after " !", and
			// checkable views get a box in front, e.g. a checked box labelled Agree shows "[x]
			// Agree".
			if (shown.isEmpty() && text.getHint() != null) {
				shown = "(" + text.getHint() + ")";
			}
			if (text.getError() != null) {
				shown += " !" + text.getError();
			}
			if (text instanceof android.widget.CompoundButton) {
				shown = (((android.widget.CompoundButton) text).isChecked() ? "[x] " : "[ ] ") + shown;
			}
			// Views left with no text at all add no line.
			if (!shown.isEmpty()) {
				out.append("\n  ").append(shown);
			}
		}
	}
}
