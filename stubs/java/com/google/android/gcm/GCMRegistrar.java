// Stand-in for the GCM client library's GCMRegistrar (gcm.jar, not served here): the registration id and the
// "registered on the app's server" mark, kept in the library's own preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String id) {
		prefs(context).edit().putString("regId", id).putBoolean("onServer", false).apply();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}
}
