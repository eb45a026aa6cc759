// Stand-in for Google Analytics v3 (libGoogleAnalyticsServices, not served here): builds the hits as the app asks; sends
// nothing, only logs them.
package com.google.analytics.tracking.android;

public class Fields {
    public static String customDimension(int index) {
        return "&cd" + index;
    }
}
