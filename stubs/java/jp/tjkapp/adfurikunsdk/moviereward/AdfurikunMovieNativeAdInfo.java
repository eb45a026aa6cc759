// Stand-in for the Adfurikun movie-reward SDK (ad network, not served here): lets the app's code run; loads no ads.
package jp.tjkapp.adfurikunsdk.moviereward;

/** The loaded ad that onNativeMovieAdLoadFinish hands over; the stand-in never loads one. */
public class AdfurikunMovieNativeAdInfo {
}
