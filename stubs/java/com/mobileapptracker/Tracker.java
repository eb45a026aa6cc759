// Stand-in for the MobileAppTracker SDK's install-referrer receiver (not served here): sends nothing, only logs the referrer.
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Tracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MobileAppTracker", "install referrer " + intent.getStringExtra("referrer"));
    }
}
