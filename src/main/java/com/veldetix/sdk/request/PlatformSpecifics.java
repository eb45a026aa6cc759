package com.veldetix.sdk.request;

import android.app.Activity;
import android.webkit.WebView;

/** What the platform offers the web impressions: no native impression view here, so they take the plain WebView path. */
public class PlatformSpecifics {
	public static boolean isNativeImpressionSupported() {
		return false;
	}

	public static WebView getWebView(Activity activity) {
		return new WebView(activity);
	}
}
