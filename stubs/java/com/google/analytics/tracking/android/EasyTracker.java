// Stand-in for Google Analytics v3 (libGoogleAnalyticsServices, not served here): builds the hits as the app asks; sends
// nothing, only logs them.
package com.google.analytics.tracking.android;

import android.content.Context;

/** The tracker configured by the app's analytics.xml; its tracking id is not read here. */
public class EasyTracker extends Tracker {
    private static EasyTracker instance;

    private EasyTracker() {
        super("EasyTracker");
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }
}
