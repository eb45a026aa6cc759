// Stand-in for the i-mobile ad SDK (ad network, not served here): lets the app's code run; shows no ads.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/** Every show fails for want of an ad; the spot's listener hears of it on the main thread. */
public class ImobileSdkAd {
    private static final Map<String, ImobileSdkAdListener> listeners = new HashMap<>();

    public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
    }

    public static void start(String spotId) {
    }

    public static void showAd(Activity activity, final String spotId, ViewGroup viewGroup, boolean sizeAdjust) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ImobileSdkAdListener listener;
                synchronized (listeners) {
                    listener = listeners.get(spotId);
                }
                if (listener != null) {
                    listener.onFailed(FailNotificationReason.NOT_DELIVERY_AD);
                }
            }
        });
    }

    public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
        synchronized (listeners) {
            listeners.put(spotId, listener);
        }
    }

    public static boolean isShowAd(String spotId) {
        return false;
    }
}
