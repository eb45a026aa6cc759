/*
 * Writes debug and error lines to the Android log under one tag.
 */
package com.milevo.mobill.util;

import android.util.Log;

/** The billing library's log, under one tag. */
public class Logger {
	private static final String TAG = "mobill";

	public static void d(String format, Object... args) {
		// Text without arguments skips String.format, so a stray % in it cannot throw.
		Log.d(TAG, args.length == 0 ? format : String.format(format, args));
	}

	public static void e(Throwable e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
