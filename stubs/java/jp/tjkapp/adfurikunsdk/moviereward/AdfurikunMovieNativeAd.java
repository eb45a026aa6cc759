// Stand-in for the Adfurikun movie-reward SDK (ad network, not served here): lets the app's code run; loads no ads.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Each load answers, on the main thread, that there is no ad. */
public class AdfurikunMovieNativeAd {
    private final String appId;
    private AdfurikunMovieNativeAdListener listener;

    public AdfurikunMovieNativeAd(Activity activity, String appId, AdfurikunMovieNativeAdListener listener) {
        this.appId = appId;
        this.listener = listener;
    }

    public void setAdfurikunMovieNativeAdListener(AdfurikunMovieNativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNativeMovieAdLoadError(new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD), appId);
                }
            }
        });
    }

    public void remove() {
        listener = null;
    }
}
