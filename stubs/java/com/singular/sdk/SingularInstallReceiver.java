// Stand-in for the Singular SDK (attribution analytics, not served here): install-referrer receiver that only logs.
package com.singular.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SingularInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Singular", "install referrer " + intent.getStringExtra("referrer"));
    }
}
