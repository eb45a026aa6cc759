// Stand-in for the AppLovin SDK 9.x (ad network, not served here): lets the app's code run; loads no ads.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinErrorCodes;

import java.util.HashMap;
import java.util.Map;

/** Never holds an ad: each load reports {@link AppLovinErrorCodes#NO_FILL} to the listener on the main thread. */
public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private final String adUnitId;
    private MaxRewardedAdListener listener;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, AppLovinErrorCodes.NO_FILL);
                }
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    /** With no ad loaded there is nothing to show. */
    public void showAd(String placement) {
    }
}
