/*
 * A single Robolectric test used as a command-line runner: the app property picks a program and
 * the steps property a script run against a Device. After each step it prints the screen and any
 * new game log lines. For twm and gp it plays the AIR runtime's part: it calls one function with
 * the item property, settles and returns, ignoring steps. For installer it first serves 300000
 * seeded bytes. Every other app then runs "start" followed by the given steps.
 */
package host;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.meltavex.gameskit.sample.RenRenGamesKitSampleActivity;
import com.meltavex.googleplay.ane.GooglePlayExtension;
import com.meltavex.twmsdk.TWMExtension;
import com.mirevel.installer.InstallerActivity;
import com.sample.MainActivity;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.GameDataServer;
import standin.StandInServers;

/**
 * Starts a program on the device and prints its screen after each step. -Dapp= sample, gameskit,
 * installer, twm or gp; -Dsteps= steps split by ';':
 * click NAME | type NAME TEXT | ime NAME | back | ok (a dialog's first button) | wait |
 * open CLASS (as the game opens an SDK screen) |
 * server stop | server start | storage unmounted. NAME is a view's id name or its text.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		Device device = new Device();
		String app = System.getProperty("app", "sample");
		switch (app) {
		case "twm":
		case "gp":
			// the AIR runtime's part: a context on the app's Activity, then the AIR side's call
			Activity air = Robolectric.buildActivity(Activity.class).setup().get();
			FREContext context = app.equals("twm") ? new TWMExtension().createContext("")
					: new GooglePlayExtension().createContext("");
			context.setActivity(air);
			String function = app.equals("twm") ? "login" : "isBillingSupported";
			System.out.println("call " + function);
			context.getFunctions().get(function).call(context,
					new FREObject[] { FREObject.newObject(System.getProperty("item", "tw_100")) });
			device.settle();
			return;
		case "installer":
			byte[] data = new byte[300000];
			new Random(7).nextBytes(data);
			// The name has to be the file the installer downloads; InstallerTest uses the same
			// one.
			GameDataServer.files.put("tsz_renren_eng_nocpid_data.apk", data);
			break;
		}
		// "start" goes first so the program is open before any step; e.g. -Dsteps="click
		// loginBtn;back" runs start, click loginBtn and back, and an empty property runs start
		// alone.
		for (String step : ("start;" + System.getProperty("steps", "")).split(";")) {
			// At most three words, so a typed text keeps its spaces, e.g. "type
			// signup_edit_account my name" types "my name".
			String[] words = step.trim().split(" ", 3);
			switch (words[0]) {
			case "start":
				Class<? extends Activity> program = app.equals("sample") ? MainActivity.class
						: app.equals("gameskit") ? RenRenGamesKitSampleActivity.class : InstallerActivity.class;
				device.start(program);
				break;
			case "click":
				// Everything after "click " is the name, so names with spaces work, e.g. "click To
				// start the download".
				device.click(step.trim().substring(6));
				break;
			case "type":
				device.type(words[1], words.length > 2 ? words[2] : "");
				break;
			case "ime":
				device.ime(words[1]);
				break;
			case "open":
				// The class needs its full name; the settle below lets the Device launch it.
				device.top().startActivity(new android.content.Intent(device.top(), Class.forName(words[1])));
				break;
			case "back":
				device.top().onBackPressed();
				break;
			case "ok":
				// button1 is an AlertDialog's positive button; with no dialog showing, dialog() is
				// null and this throws.
				device.dialog().findViewById(android.R.id.button1).performClick();
				break;
			case "server":
				if (words[1].equals("stop")) {
					StandInServers.stop();
				} else {
					StandInServers.start();
				}
				break;
			case "storage":
				// Takes any state string as given, e.g. "unmounted".
				ShadowEnvironment.setExternalStorageState(words[1]);
				break;
			case "wait":
			case "":
				break;
			default:
				throw new IllegalArgumentException("no step " + step);
			}
			// Every step ends with a settle, so "wait" and an empty step do nothing but settle.
			device.settle();
			System.out.println("> " + step.trim() + "\n" + device.screen());
			// (?m) makes ^ match at each line start, and (.) needs a character, so empty lines get
			// no prefix.
			System.out.print(device.gameLog().replaceAll("(?m)^(.)", "  game log: $1"));
		}
	}
}
