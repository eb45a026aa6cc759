package com.veldetix.sdk.util;

import android.content.Intent;
import android.os.Bundle;

public class AFUtility {
	/** The intent's extra as a string, whatever type it was put as; null when absent. */
	public static String getStringFromBundle(Intent intent, String key) {
		return intent == null ? null : getStringFromBundle(intent.getExtras(), key);
	}

	public static String getStringFromBundle(Bundle bundle, String key) {
		if (bundle == null || !bundle.containsKey(key)) return null;
		Object value = bundle.get(key);
		return value == null ? null : value.toString();
	}
}
