package jp.drasavia.utils;

import android.util.Log;

/**
 * Debug logger of the reader and ad code: like DebugUtil, v and d write to logcat only while
 * isDebugMode is on.
 */
public class DebugLog {
	private static final String TAG = "DrasaviaDebug";

	public static boolean isDebugMode = false;

	public static void v(Object... args) {
		if (isDebugMode) Log.v(TAG, DebugUtil.join(args));
	}

	public static void d(Object... args) {
		if (isDebugMode) Log.d(TAG, DebugUtil.join(args));
	}
}
