// Stand-in for the Five ad SDK 2.x (ad network, not served here): lets the app's code run; loads no ads.
package com.five_corp.ad;

import android.content.Context;

public class FiveAd {
    private static FiveAd singleton;
    private boolean soundEnabled = true;
    private boolean loadingEnabled;

    public static synchronized void initialize(Context context, FiveAdConfig config) {
        if (singleton == null) {
            singleton = new FiveAd();
        }
    }

    /** Null until {@link #initialize} ran, as in the SDK. */
    public static synchronized FiveAd getSingleton() {
        return singleton;
    }

    public void enableSound(boolean enabled) {
        soundEnabled = enabled;
    }

    public void enableLoading(boolean enabled) {
        loadingEnabled = enabled;
    }
}
