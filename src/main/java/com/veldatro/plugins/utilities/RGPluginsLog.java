package com.veldatro.plugins.utilities;

import android.util.Log;

/**
 * Logging of the plug-ins, through Android's log.
 */
public class RGPluginsLog {

	private static final String TAG = "RG_Plugins";

	/**
	 * Logs a line that is always wanted.
	 */
	public static void importantLog(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * Logs a debug line.
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * Logs a debug line under the plug-ins' tag.
	 */
	public static void d(String msg) {
		d(TAG, msg);
	}
}
