// Stand-in for the MobileAppTracker SDK (install and session attribution, not served here): lets the app's code run; sends nothing, only logs.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
    private static final String TAG = "MobileAppTracker";
    private static MobileAppTracker instance;

    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        if (instance == null) instance = new MobileAppTracker();
        Log.d(TAG, "init " + advertiserId);
        return instance;
    }

    public void setReferralSources(Activity activity) {
        Log.d(TAG, "referral sources of " + activity.getClass().getSimpleName());
    }

    public void measureSession() {
        Log.d(TAG, "session");
    }
}
