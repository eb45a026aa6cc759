/*
 * Callback given the previous Activity and the new one when they change.
 */
package com.veldetix.sdk.view;

import android.app.Activity;

public interface AFOnChangeActivityListener {
	void onChangeActivity(Activity prevActivity, Activity activity);
}
