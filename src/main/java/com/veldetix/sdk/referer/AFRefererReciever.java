/*
 * Stores the install referrer from a broadcast in the SDK's shared preferences, and reads it back
 * from there through the static getter.
 */
package com.veldetix.sdk.referer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldetix.sdk.util.AFSharedPreference;

/** Keeps the install referrer (the INSTALL_REFERRER broadcast's "referrer") for the session request. */
public class AFRefererReciever extends BroadcastReceiver {
	private static final String REFERRER_KEY = "fresca_referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		// A broadcast without a referrer extra leaves any stored value untouched.
		if (referrer != null) setReferrer(context, referrer);
	}

	public static String getReferrer(Context context) {
		// Returns null until a referrer has been stored.
		return AFSharedPreference.getString(context, REFERRER_KEY, null);
	}

	public static void setReferrer(Context context, String referrer) {
		AFSharedPreference.putString(context, REFERRER_KEY, referrer);
	}
}
