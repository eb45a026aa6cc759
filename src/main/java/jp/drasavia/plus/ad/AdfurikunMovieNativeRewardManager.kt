/*
 * Wraps one shared Adfurikun native movie ad view and one native ad object behind companion
 * functions, so callers never hold the instance. initNativeAdViewReward builds the view at screen
 * width with a 16:9 height and attaches the two SDK listeners held by the singleton. Those
 * callbacks retry failed loads, track isPlaying and isAdComplete, and forward events to a single
 * NativeAdRewardListener. initNativeAdViewReward must run before playVideo, onPause, onResume,
 * pauseVideo or onDestroy, because these dereference mReward with !!.
 */
package jp.drasavia.plus.ad

import android.app.Activity

import jp.drasavia.utils.DisplayUtil
import jp.drasavia.utils.DebugUtil
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAd
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdListener
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdView
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdViewListener
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdViewVideoListener

class AdfurikunMovieNativeRewardManager private constructor() {

    companion object {
        fun getInstance(): AdfurikunMovieNativeRewardManager? {
            return SingletonHolder.sInstance
        }

        fun initNativeAdViewReward(appId: String?, activity: Activity?) {
            val customMovieReward = getInstance()
            val w: Int = DisplayUtil.getDisplayWidth(activity)
            // Integer division runs before the multiply, so a width of 1080 gives 1080 / 16 = 67,
            // then 67 * 9 = 603.
            val h: Int = w / 16 * 9
            customMovieReward?.mReward = AdfurikunMovieNativeAdView(activity, w, h)
            customMovieReward?.mReward!!.init(activity,
                    appId,
                    AdfurikunMovieNativeAdView.LayoutPattern.LAYOUT_PATTERN_1,
                    customMovieReward?.mAdfurikunMovieNativeAdViewListener)
            customMovieReward?.mReward!!.setNativeAdViewVideoListener(customMovieReward?.mAdfurikunNativeAdViewVideoListener)

            // Pausing and hiding keeps the new view off screen until showVideo. Resetting both
            // flags lets onReady and onPlayStart reach the listener again.
            hideVideo()
            customMovieReward?.isPlaying = false
            customMovieReward?.isAdComplete = false
        }

        fun resetNativeAdView(appId: String?, activity: Activity?) {
            // onDestroy needs a view from an earlier initNativeAdViewReward call, so a reset can
            // only follow an init.
            onDestroy()
            initNativeAdViewReward(appId, activity)
        }

        fun initNativeAdApiReward(appId: String?, activity: Activity?, listener: AdfurikunMovieNativeAdListener?) {
            val customMovieReward = getInstance()
            customMovieReward?.mNativeAd = AdfurikunMovieNativeAd(activity, appId, listener)
        }

        fun setNativeAdListener(listener: AdfurikunMovieNativeAdListener?) {
            val customMovieReward = getInstance()
            customMovieReward?.mNativeAd!!.setAdfurikunMovieNativeAdListener(listener)
        }

        fun setCustomMovieRewardListener(listener: NativeAdRewardListener?) {
            val customMovieReward = getInstance()
            // A null listener is ignored and the current one is kept. Otherwise the single slot is
            // overwritten, so only the latest listener gets callbacks.
            if (listener != null) {
                if (customMovieReward?.mNativeAdRewardListener != null) {
                    customMovieReward?.mNativeAdRewardListener = null
                }
                customMovieReward!!.mNativeAdRewardListener = listener
            }
        }

        /////////////////////////////////////////////////////////////////////////////
        // AdViewReward
        /////////////////////////////////////////////////////////////////////////////

        fun adLoad() {
            getInstance()!!.mReward?.load()
        }

        fun stopAutoReload() {
            getInstance()!!.mReward?.stopAutoReload()
        }

        fun showVideo() {
            getInstance()!!.mReward?.showVideo()
            getInstance()!!.mReward?.playVideo()
        }

        fun hideVideo() {
            getInstance()!!.mReward?.pauseVideo()
            getInstance()!!.mReward?.hideVideo()
        }

        fun playVideo() {
            getInstance()!!.mReward!!.playVideo()
        }

        /**
         * showVideo calls playVideo again, so playback is requested twice, with auto reload
         * stopped in between.
         */
        fun playAds() {
            playVideo()
            stopAutoReload()
            showVideo()
        }
        fun onPause() {
            getInstance()!!.mReward!!.onPause()
        }

        fun onResume() {
            getInstance()!!.mReward!!.onResume()
        }

        fun pauseVideo() {
            getInstance()!!.mReward!!.pauseVideo()
        }

        /**
         * Only isPlaying is cleared here. isAdComplete stays as it is until the next
         * initNativeAdViewReward.
         */
        fun onDestroy() {
            getInstance()!!.mReward!!.remove()
            getInstance()!!.isPlaying = false
        }

        fun nativeAdView(): AdfurikunMovieNativeAdView? {
            return getInstance()?.mReward
        }

        /////////////////////////////////////////////////////////////////////////////
        // AdApiReward
        /////////////////////////////////////////////////////////////////////////////

        fun onApiLoad() {
            getInstance()?.mNativeAd?.load()
        }

        fun onApiDestroy() {
            getInstance()?.mNativeAd?.remove()
        }
    }

    /**
     * A Kotlin object is created on first access, so the instance is built lazily, and getInstance
     * returns it despite its nullable type.
     */
    private object SingletonHolder {
        internal val sInstance = AdfurikunMovieNativeRewardManager()
    }

    var mNativeAd: AdfurikunMovieNativeAd? = null
    var mReward: AdfurikunMovieNativeAdView? = null

    /**
     * The count is shared by every load of mReward. It goes back to zero after a successful load
     * or after the final failure is reported.
     */
    var mLoadRetryCount: Int = 0
    var isPlaying: Boolean = false
    var isAdComplete: Boolean = false

    var mNativeAdRewardListener: NativeAdRewardListener? = null
    private val mAdfurikunMovieNativeAdViewListener = object : AdfurikunMovieNativeAdViewListener {
        override fun onNativeMovieAdViewLoadError(error: AdfurikunMovieError?, appId: String?) {
            // retry loading up to 5 times
            if (mLoadRetryCount < 5) {
                // Errors seen while the count is 0 through 4 each trigger a reload, so five
                // reloads happen in a row. The sixth consecutive error finds 5, resets the count
                // and reports onLoadFail.
                mLoadRetryCount++
                getInstance()?.mReward!!.load()
            } else {
                mLoadRetryCount = 0
                mNativeAdRewardListener?.onLoadFail()
            }
            DebugUtil.v("AdfurikunMovieNativeAdViewListener", "onNativeMovieAdViewLoadError", error?.errorType)
        }

        override fun onNativeMovieAdViewLoadFinish(p0: String?) {
            mLoadRetryCount = 0

            DebugUtil.v("AdfurikunMovieNativeAdViewListener", "動画リワード広告の準備が完了しました。")
            // Once a play has completed, later loads no longer announce readiness until
            // initNativeAdViewReward clears isAdComplete.
            if (mNativeAdRewardListener != null && !isAdComplete) {
                mNativeAdRewardListener!!.onReady()
            }
        }
    }

    private val mAdfurikunNativeAdViewVideoListener = object : AdfurikunNativeAdViewVideoListener {

        override fun onNativeMovieAdViewPlayStart(appId: String?) {
            getInstance()?.mReward?.showVideo()
            isPlaying = true
            if (mNativeAdRewardListener != null && !isAdComplete) {
                mNativeAdRewardListener!!.onPlayStart()
            }

            DebugUtil.v("AdfurikunMovieNativeAdViewListener", "onNativeMovieAdViewPlayStart")
        }

        override fun onNativeMovieAdViewPlayFinish(appId: String?, isVideoAd: Boolean?) {
            // Only video ads are paused and marked as no longer playing. Other ad types leave
            // isPlaying as it was.
            if (isVideoAd!!) {
                getInstance()?.mReward!!.pauseVideo()
                isPlaying = false
            }

            // isAdComplete is set only when a listener exists, so with no listener later onReady
            // and onPlayStart calls are not suppressed.
            mNativeAdRewardListener?.let {
                it.onPlayComplete()
                isAdComplete = true
            }

            DebugUtil.v("AdfurikunMovieNativeAdViewListener", "onNativeMovieAdViewPlayFinish")
        }

        override fun onNativeMovieAdViewPlayFail(appId: String?, error: AdfurikunMovieError?) {
            // A play failure only clears the flag. The reward listener is not told.
            isPlaying = false
            DebugUtil.v("AdfurikunMovieNativeAdViewListener", "onNativeMovieAdViewPlayFail", error?.errorType)
        }
    }

    /**
     * The four callbacks come from the listeners above: onReady after a load, onPlayStart and
     * onPlayComplete around playback, and onLoadFail after five reloads have failed.
     */
    interface NativeAdRewardListener {

        fun onReady()
        fun onPlayStart()
        fun onPlayComplete()
        fun onLoadFail()
    }
}
