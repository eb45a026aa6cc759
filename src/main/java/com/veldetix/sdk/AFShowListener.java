package com.veldetix.sdk;

import com.veldetix.sdk.view.AFView;

/** Told when a show ends: the view that was shown, or null when nothing was shown. */
public interface AFShowListener {
	void onFinish(int eventIndex, AFView view);
}
