// Stand-in for the Adfurikun movie-reward SDK (ad network, not served here): lets the app's code run; loads no ads.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** An empty view of the asked size; each load answers, on the main thread, that there is no ad, so nothing plays. */
public class AdfurikunMovieNativeAdView extends FrameLayout {
    public enum LayoutPattern {
        LAYOUT_PATTERN_1
    }

    private String appId;
    private AdfurikunMovieNativeAdViewListener listener;

    public AdfurikunMovieNativeAdView(Context context, int width, int height) {
        super(context);
        setMinimumWidth(width);
        setMinimumHeight(height);
    }

    public void init(Activity activity, String appId, LayoutPattern pattern, AdfurikunMovieNativeAdViewListener listener) {
        this.appId = appId;
        this.listener = listener;
    }

    public void setNativeAdViewVideoListener(AdfurikunNativeAdViewVideoListener listener) {
        // no ad ever plays, so the video listener is never called
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNativeMovieAdViewLoadError(new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD), appId);
                }
            }
        });
    }

    public void startAutoReload() {
    }

    public void stopAutoReload() {
    }

    public void playVideo() {
    }

    public void pauseVideo() {
    }

    public void showVideo() {
        setVisibility(VISIBLE);
    }

    public void hideVideo() {
        setVisibility(GONE);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void remove() {
        listener = null;
        removeAllViews();
    }
}
