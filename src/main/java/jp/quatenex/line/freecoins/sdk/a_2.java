package jp.quatenex.line.freecoins.sdk;

import android.util.Log;

/** The free-coins SDK's log: b for what it received, a for what it does. */
final class a_2 {
	private static final String TAG = "LineFreeCoins";

	static void a(String message) {
		Log.d(TAG, message);
	}

	static void b(String message) {
		Log.i(TAG, message);
	}
}
