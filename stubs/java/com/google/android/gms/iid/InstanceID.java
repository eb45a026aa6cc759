// Stand-in for play-services-iid's InstanceID (not served here): one token per install and sender, kept in the
// app's preferences; there is no push service to register with.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {
	public static final String INSTANCE_ID_SCOPE = "GCM";
	private final SharedPreferences prefs;

	private InstanceID(Context context) {
		prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context.getApplicationContext());
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) {
		String key = authorizedEntity + "|" + scope, token = prefs.getString(key, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(key, token).apply();
		}
		return token;
	}
}
