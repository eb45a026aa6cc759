/*
 * A thin layer over SharedPreferences that writes with apply, so a change is visible at once and
 * reaches disk later.
 */
package jp.drasavia.plus.ui.activity.share.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in one named SharedPreferences file; call init before the other methods.
 */
public class PreferenceWrapper {
	private SharedPreferences mPref;

	public void init(Context context, String name) {
		// Calling init again points the wrapper at another file.
		mPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean contains(String key) {
		return mPref.contains(key);
	}

	public void add(String key, String value) {
		mPref.edit().putString(key, value).apply();
	}

	public void remove(String key) {
		mPref.edit().remove(key).apply();
	}

	public String getString(String key) {
		// A missing key gives null.
		return mPref.getString(key, null);
	}
}
