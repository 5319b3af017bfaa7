/*
 * Decides at creation whether the game data is already downloaded. If a saved flag is set and the
 * file exists on disk, the subclass goes straight to onGameCanStart; otherwise a download
 * operation is built and the subclass is told to offer it. The download posts numbered events to a
 * main-thread handler, which maps them onto the abstract callbacks. On success it saves the flag,
 * so the next launch skips the download.
 */
package com.mirevel.installer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mirevel.downloader.AsyncDownloadOperation;

import java.io.File;

/**
 * The installer's frame: starts the game when its data is there, else lets the subclass offer
 * the download and reports the download's events to it.
 */
public abstract class InstallerBaseActivity extends Activity {

	public static String GAME_DATA_LOCAL_PATH;

	protected AsyncDownloadOperation asyncDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set on every create, before GameDataDownload is built, because that constructor copies
		// this path.
		GAME_DATA_LOCAL_PATH = new File(getExternalFilesDir(null), "game_data.apk").getPath();
		// Both conditions are needed: if the file is deleted later, the download is offered again
		// even though the flag is still set.
		if (getSharedPreferences("installer", 0).getBoolean("downloaded", false)
				&& new File(GAME_DATA_LOCAL_PATH).isFile()) {
			onGameCanStart();
		} else {
			// The download is only built here, never started; nothing in this class runs it.
			asyncDownload = new GameDataDownload();
			onInstallerInit(0);
		}
	}

	public abstract String getRemoteGameDataApkFilename(int gpuCode);

	public abstract String getGameDataUrl(int gpuCode);

	protected abstract void onInstallerInit(int initStatus);

	protected abstract void onDownloadProgressUpdated(int newProgressValue);

	protected abstract void onDownloadCanceled();

	protected abstract void onDownloadFailed();

	protected abstract void onDownloadPaused();

	protected abstract void onDownloadResumed();

	protected abstract void onGameCanStart();

	/**
	 * downloads the game data into GAME_DATA_LOCAL_PATH; its events come back on the main thread
	 */
	private class GameDataDownload extends AsyncDownloadOperation {

		GameDataDownload() {
			downloadPath = GAME_DATA_LOCAL_PATH;
			eventsHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						// The flag is committed before onGameCanStart, so a relaunch triggered
						// from that callback already sees it.
						getSharedPreferences("installer", 0).edit().putBoolean("downloaded", true).commit();
						onGameCanStart();
						break;
					case 1:
						onDownloadProgressUpdated(msg.arg1);
						break;
					case 2:
						onDownloadFailed();
						break;
					case 3:
						onDownloadCanceled();
						break;
					case 4:
						onDownloadPaused();
						break;
					case 5:
						onDownloadResumed();
						break;
					}
				}
			};
		}

		/**
		 * the URL is asked from the server here, off the main thread
		 */
		@Override
		public void run() {
			fileUrl = getGameDataUrl(0) + getRemoteGameDataApkFilename(0);
			super.run();
		}
	}
}
