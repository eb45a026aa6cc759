// Stand-in for Google Analytics v3 (libGoogleAnalyticsServices, not served here): builds the hits as the app asks; sends
// nothing, only logs them.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.d("GAv3", trackingId + " " + params);
    }
}
