package jp.quatenex.line.freecoins.sdk;

import android.content.Context;

/** The free-coins SDK's store: keeps the install referrer that LineFreeCoinsReceiver was given. */
final class b {
	private static final b INSTANCE = new b();

	static b a() {
		return INSTANCE;
	}

	void a(String referrer, Context context) {
		context.getSharedPreferences("line_free_coins", Context.MODE_PRIVATE).edit().putString("referrer", referrer).apply();
	}
}
