// Stand-in for the Adfurikun movie-reward SDK (ad network, not served here): lets the app's code run; loads no ads.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunMovieNativeAdListener {
    void onNativeMovieAdLoadFinish(AdfurikunMovieNativeAdInfo info, String appId);

    void onNativeMovieAdLoadError(AdfurikunMovieError error, String appId);
}
