/*
 * Adapts an AppLovin MAX rewarded ad to the VideoReward base. onCreate initializes the SDK, and
 * once it reports ready, creates the ad, registers this object as its listener and starts the
 * first load. Listener callbacks update isAdPrepare and isRewarded. show consumes that readiness.
 * A close, failed display or failed load triggers a new load. rewardedAd stays null until SDK
 * initialization completes, so show and the callbacks depend on onCreate having finished first.
 */
package jp.drasavia.plus.ad.reward

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import jp.drasavia.manager.EventManager
import jp.drasavia.plus.core.Constant
import jp.drasavia.utils.DebugLog

class AppLovinMaxVideoReward(id: Int) :
    VideoReward(id), MaxRewardedAdListener {
    private var isAdPrepare = false
    /**
     * Set only by onUserRewarded and cleared by show, so onAdHidden reports whether the ad just
     * shown granted its reward.
     */
    private var isRewarded = false
    private var rewardedAd: MaxRewardedAd? = null

    override fun onAdLoaded(maxAd: MaxAd) {
        isAdPrepare = rewardedAd!!.isReady
        EventManager.instance.dispatcher("logineventready")
    }

    override fun onAdLoadFailed(adUnitId: String, errorCode: Int) {
        isAdPrepare = false
        // Retry loading after a short delay
        Handler().postDelayed(object : Runnable {
            override fun run() {
                rewardedAd!!.loadAd()
            }
        }, 3000)
    }

    override fun onAdDisplayed(maxAd: MaxAd) {
    }

    override fun onAdDisplayFailed(maxAd: MaxAd, errorCode: Int) {
        isAdPrepare = false
        rewardedAd!!.loadAd()
    }

    override fun onAdClicked(maxAd: MaxAd) {
    }

    override fun onAdHidden(maxAd: MaxAd) {
        rewardedAd!!.loadAd()
        onAdClose(isRewarded)
    }

    override fun onUserRewarded(
        maxAd: MaxAd,
        maxReward: MaxReward,
    ) {
        isRewarded = true
    }

    override fun onRewardedVideoStarted(maxAd: MaxAd) { onAdVideoStart() }

    override fun onRewardedVideoCompleted(maxAd: MaxAd)  {onAdVideoFinish()}

    override fun isPrepared(data: Bundle?): Boolean {
        return isAdPrepare
    }

    override fun show(data: Bundle?): Boolean {
        var result = false
        if (isAdPrepare) {
            // Cleared before showing so a second call cannot show the same ad again; onAdLoaded
            // sets it once the next load finishes.
            isAdPrepare = false
            isRewarded = false
            rewardedAd!!.showAd(titleNo)
            result = true
        }
        return result
    }

    override fun showStart(data: Bundle?) {
        DebugLog.v("##VideoRewardALLDEBUG##", "init AppLovin showStart")
    }

    override fun onCreate(act: Activity, savedInstanceState: Bundle?) {
        AppLovinSdk.initializeSdk(act, object: AppLovinSdk.SdkInitializationListener {
            override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
                isAdPrepare = false
                rewardedAd = MaxRewardedAd.getInstance(Constant.KEY_AD_MAX, act)
                rewardedAd!!.setListener(this@AppLovinMaxVideoReward)
                rewardedAd!!.loadAd()
                DebugLog.v("##VideoRewardALLDEBUG##", "init AppLovin loadAd")
            }

        })
    }
}
