package jp.quatenex.line.freecoins.sdk;

import android.content.Context;

/** The free-coins SDK's store: keeps the install referrer that LineFreeCoinsReceiver was given. */
final class ReferrerStore {
	private static final ReferrerStore INSTANCE = new ReferrerStore();

	static ReferrerStore getInstance() {
		return INSTANCE;
	}

	void setReferrer(String referrer, Context context) {
		context.getSharedPreferences("line_free_coins", Context.MODE_PRIVATE).edit().putString("referrer", referrer).apply();
	}
}
