package jp.drasavia.ad.adfurikun;

import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAd;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdListener;

/**
 * The reward movie of the ads loading screen, through the Adfurikun movie SDK: the first isPrepared asks the SDK
 * for an ad from the screen in front; an ad is prepared once one has loaded, and showing it uses it up.
 */
public class LoginRewardManager {
	private static AdfurikunMovieNativeAd ad;
	private static boolean loaded;

	public static boolean isPrepared() {
		if (ad == null && BaseActivity.getTopActivity() != null) {
			ad = new AdfurikunMovieNativeAd(BaseActivity.getTopActivity(), Constant.adfurikinMovieRewardID, new AdfurikunMovieNativeAdListener() {
				@Override
				public void onNativeMovieAdLoadFinish(AdfurikunMovieNativeAdInfo info, String appId) {
					loaded = true;
				}

				@Override
				public void onNativeMovieAdLoadError(AdfurikunMovieError error, String appId) {
					loaded = false;
				}
			});
			ad.load();
		}
		return loaded;
	}

	public static void showMovieReward() {
		loaded = false;
	}
}
