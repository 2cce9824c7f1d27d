package com.obrovex.utils;

import android.util.Log;

/**
 * The application log. Every part writes here under its own tag, and the lines land in logcat,
 * which TCustomDevice.sendLog saves to lastlog.txt and mails.
 */
public class MainLog {

	/**
	 * An important message goes out at error level, all others at info level, so a saved log can
	 * be filtered down to the important lines. A null message is written as "null" instead of
	 * making Log throw.
	 */
	public static void logMessage(String tag, String message, boolean important) {
		String text = String.valueOf(message);
		if (important)
			Log.e(tag, text);
		else
			Log.i(tag, text);
	}
}
