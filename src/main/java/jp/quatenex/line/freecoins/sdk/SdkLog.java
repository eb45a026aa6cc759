package jp.quatenex.line.freecoins.sdk;

import android.util.Log;

/** The free-coins SDK's log: info for what it received, debug for what it does. */
final class SdkLog {
	private static final String TAG = "LineFreeCoins";

	static void debug(String message) {
		Log.d(TAG, message);
	}

	static void info(String message) {
		Log.i(TAG, message);
	}
}
