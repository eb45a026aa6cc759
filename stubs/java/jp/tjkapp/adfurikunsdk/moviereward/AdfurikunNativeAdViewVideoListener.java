// Stand-in for the Adfurikun movie-reward SDK (ad network, not served here): lets the app's code run; loads no ads.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunNativeAdViewVideoListener {
    void onNativeMovieAdViewPlayStart(String appId);

    void onNativeMovieAdViewPlayFinish(String appId, Boolean isVideoAd);

    void onNativeMovieAdViewPlayFail(String appId, AdfurikunMovieError error);
}
