/*
 * Returns true only when external storage is mounted with read and write access.
 */
package com.mirevel.installer;

import android.os.Environment;

public class InstallerUtils {

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
