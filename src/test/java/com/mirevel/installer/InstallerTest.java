/*
 * Drives InstallerActivity on a Device against GameDataServer, whose static files map and ranges
 * flag are reset in start before each test launches the installer. The tests cover the prompt
 * shown with no data, and a full download whose shown percentages must never fall, must end at 100
 * and must leave the exact bytes at GAME_DATA_LOCAL_PATH. They also cover a whole file sent over a
 * partial one, leaving during a pause, and the failure texts for missing data and unmounted
 * storage. Waiting uses device.until, which keeps the main looper and activity changes running
 * while the download proceeds.
 */
package com.mirevel.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mirevel.unityLauncher.CustomUnityPlayerProxyActivity;

import host.Device;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.GameDataServer;

/** The installer: game-data download, then the game starts. */
@RunWith(RobolectricTestRunner.class)
public class InstallerTest {
	/**
	 * The file name the tests put under GameDataServer.files for the installer's download.
	 */
	private static final String DATA = "tsz_renren_eng_nocpid_data.apk";
	private Device device;
	private InstallerActivity installer;

	@Before
	public void start() throws Exception {
		device = new Device();
		// files and ranges are static, so without this reset a file or setting from one test would
		// still be served in the next.
		GameDataServer.files.clear();
		GameDataServer.ranges = true;
		installer = device.start(InstallerActivity.class);
	}

	@Test
	public void startWithoutDataOffersTheDownload() {
		String shown = device.screen();
		assertTrue(shown, shown.contains("Need to download the game data")
				&& shown.contains("To start the download"));
	}

	@Test
	public void downloadShowsProgressKeepsTheBytesAndStartsTheGame() throws Exception {
		byte[] data = new byte[2000000];
		// A fixed seed makes the 2,000,000 bytes the same each run, so a mismatch reproduces.
		new Random(1).nextBytes(data);
		GameDataServer.files.put(DATA, data);
		device.find("To start the download").performClick();
		List<Integer> shown = new ArrayList<>();
		TextView message = (TextView) device.find("Need to download the game data, click the button to start the download.");
		assertTrue(device.until(() -> {
			if (message.getText().toString().startsWith("Downloading:")) {
				// Dropping every non-digit leaves the percentage, e.g. a message such as
				// "Downloading: 45%" gives 45; any other digit in the text would be joined into
				// the number.
				shown.add(Integer.valueOf(message.getText().toString().replaceAll("\\D", "")));
			}
			return device.top() instanceof CustomUnityPlayerProxyActivity;
		}, 20000));
		// The last sample before the game screen appears must be 100.
		assertEquals(100, (int) shown.get(shown.size() - 1));
		for (int i = 1; i < shown.size(); i++) {
			assertTrue(shown.toString(), shown.get(i) >= shown.get(i - 1));
		}
		assertArrayEquals(data, Files.readAllBytes(Paths.get(InstallerBaseActivity.GAME_DATA_LOCAL_PATH)));
		// With the data now on disk, a second start goes straight to the game without offering a
		// download.
		device.start(InstallerActivity.class);
		assertTrue(device.top() instanceof CustomUnityPlayerProxyActivity);
	}

	@Test
	public void aWholeFileSentAgainReplacesThePartOnDisk() throws Exception {
		byte[] data = new byte[300000];
		new Random(2).nextBytes(data);
		GameDataServer.files.put(DATA, data);
		GameDataServer.ranges = false;
		// With ranges off and a 1000-byte prefix already on disk, the server sends the whole
		// 300000 bytes; the comparison below fails if they are appended after the prefix, which
		// would give 301000 bytes.
		Files.write(Paths.get(InstallerBaseActivity.GAME_DATA_LOCAL_PATH), Arrays.copyOf(data, 1000));
		device.click("To start the download");
		assertTrue(device.until(() -> device.top() instanceof CustomUnityPlayerProxyActivity, 20000));
		assertArrayEquals(data, Files.readAllBytes(Paths.get(InstallerBaseActivity.GAME_DATA_LOCAL_PATH)));
	}

	/** a hang in leaving the installer is cut by the time limit, and the download is then still paused */
	@Test(timeout = 30000)
	public void leavingDuringAPausedDownloadCancelsIt() {
		// Zeros are enough, since this test never checks the content.
		GameDataServer.files.put(DATA, new byte[2000000]);
		device.find("To start the download").performClick();
		installer.asyncDownload.pauseDownload();
		assertTrue(device.until(() -> logged("onDownloadPaused() called!"), 10000));
		installer.finish();
		device.settle();
		assertTrue(device.until(() -> logged("onDownloadCanceled() called!"), 10000));
	}

	private static boolean logged(String message) {
		// Matches the exact message text among all logs under the tag "Installer" since the test
		// began.
		return ShadowLog.getLogsForTag("Installer").stream().anyMatch(log -> log.msg.equals(message));
	}

	@Test
	public void missingDataOrStorageFails() {
		// Nothing was put into files, so the download must fail and show a dialog.
		device.click("To start the download");
		assertTrue(device.until(() -> device.dialog() != null, 10000));
		assertTrue(device.screen().contains("Download failed, please try again."));
		device.click("confirm");
		// Confirming the failure dialog finishes the installer.
		assertTrue(installer.isFinishing());
		installer = device.start(InstallerActivity.class);
		ShadowEnvironment.setExternalStorageState("unmounted");
		device.click("To start the download");
		// No until is needed: click settles, and with storage unmounted the message appears as
		// soon as the button is clicked.
		assertTrue(device.screen().contains("External storage device not available."));
	}
}
