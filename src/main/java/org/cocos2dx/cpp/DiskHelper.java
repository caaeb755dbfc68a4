/*
 * Reports how many bytes are free to the app on the filesystem that holds the device data
 * directory, read through StatFs.
 */
package org.cocos2dx.cpp;

import android.os.Environment;
import android.os.StatFs;

public class DiskHelper {

	public static long getEmptySpace() {
		String path = Environment.getDataDirectory().getAbsolutePath();
		StatFs statFs = new StatFs(path);
		return statFs.getAvailableBytes();
	}


}
