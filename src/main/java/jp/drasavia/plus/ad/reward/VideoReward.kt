/*
 * Base class for rewarded video ad providers: subclasses supply the readiness check, the showing
 * and the start, and the base class logs most ad lifecycle steps through NClickUtil. Each step
 * copies the caller's Bundle and tags the copy with this ad's id, so the caller's Bundle stays
 * unchanged. The caller first calls isPrepared(listener, data), which stores the listener when the
 * ad is ready. Then show(listener, data) records the site, title, article, store and pubid values
 * and starts playback. Subclass code then calls onAdVideoStart, onAdVideoFinish and onAdClose,
 * which log those stored values and forward to the listener.
 */
package jp.drasavia.plus.ad.reward

import android.app.Activity
import android.os.Bundle

import jp.drasavia.manager.EventManager
import jp.drasavia.plus.utils.NClickUtil

abstract class VideoReward(var id: Int) {
    companion object {
        const val KEY_BUNDLE_ID: String = "key_bundle_id"
        const val KEY_BUNDLE_PUBID: String = "key_bundle_pubid"
        const val KEY_BUNDLE_ARTICLE: String = "key_bundle_article"
        const val KEY_BUNDLE_TITLE: String = "key_bundle_title"
        const val KEY_BUNDLE_IS_STORE: String = "key_bundle_is_store"
        const val BKEY_SITE_NO: String = "site_no"
    }
    /**
     * These stay -1, null or false until show(listener, data) copies them from its Bundle; each
     * logging step then stamps them onto its event.
     */
    var siteNo = -1
    var titleNo: String? = null
    var articleNo: String? = null
    var isStore = false
    var pubid = -1

    var onReadyListener: OnReadyListener? = null
    private var onEndListener: OnEndListener? = null

    abstract fun isPrepared(data: Bundle? = null): Boolean
    protected abstract fun show(data: Bundle? = null): Boolean
    protected abstract fun showStart(data: Bundle? = null)

    interface OnReadyListener {
        fun onReady(id: Int)
    }

    interface OnEndListener {
        fun onShowClick(data: Bundle? = null)
        fun onAdRequest(data: Bundle? = null)
        fun onAdVideoStart(data: Bundle? = null)
        fun onAdVideoFinish(data: Bundle? = null)
        fun onAdClose(isComplete: Boolean, data: Bundle? = null)
    }

    fun onShowClick(data: Bundle? = null) {
        val adData = inseartIdInData(data)
        adData?.putString("reawrd_nclick", "onShowClick")

        adData?.putInt(BKEY_SITE_NO, siteNo)

        adData?.putString(KEY_BUNDLE_TITLE, titleNo)

        adData?.putString(KEY_BUNDLE_ARTICLE, articleNo)

        adData?.putBoolean(KEY_BUNDLE_IS_STORE, isStore)

        adData?.putInt(KEY_BUNDLE_PUBID, pubid)

        // inseartIdInData never returns null, so the safe calls above and this !! always see a
        // Bundle. The listener receives the original data without the id.
        NClickUtil.adRewardNclick(adData!!)

        this.onEndListener?.onShowClick(data)
    }

    fun onAdRequest(data: Bundle? = null) {
        val adData = inseartIdInData(data)
        adData?.putString("reawrd_nclick", "onAdRequest")
        NClickUtil.adRewardNclick(adData!!)
        this.onEndListener?.onAdRequest(data)
    }

    /**
     * Unlike the other steps, this writes straight into the given Bundle and throws if it is null.
     */
    fun adLoginRequest(data: Bundle? = null) {
        data!!.putString("reawrd_nclick", "onAdRequest")
        NClickUtil.adRewardNclick(data)
    }

    fun onAdVideoStart(data: Bundle? = null) {
        val adData = inseartIdInData(data)
        // A start first logs a click and calls the listener's onShowClick, then logs the start.
        // onShowClick works on its own copy, so adData is not changed by that call.
        onShowClick(adData)

        adData?.putString("reawrd_nclick", "onAdVideoStart")

        adData?.putInt(BKEY_SITE_NO, siteNo)

        adData?.putString(KEY_BUNDLE_TITLE, titleNo)

        adData?.putString(KEY_BUNDLE_ARTICLE, articleNo)

        adData?.putBoolean(KEY_BUNDLE_IS_STORE, isStore)

        adData?.putInt(KEY_BUNDLE_PUBID, pubid)

        NClickUtil.adRewardNclick(adData!!)

        this.onEndListener?.onAdVideoStart(inseartIdInData(data))
    }

    fun onAdVideoFinish(data: Bundle? = null) {
        val adData = inseartIdInData(data)
        adData?.putString("reawrd_nclick", "onAdVideoFinish")

        adData?.putInt(BKEY_SITE_NO, siteNo)

        adData?.putString(KEY_BUNDLE_TITLE, titleNo)

        adData?.putString(KEY_BUNDLE_ARTICLE, articleNo)

        adData?.putBoolean(KEY_BUNDLE_IS_STORE, isStore)

        adData?.putInt(KEY_BUNDLE_PUBID, pubid)

        NClickUtil.adRewardNclick(adData!!)

        this.onEndListener?.onAdVideoFinish(inseartIdInData(data))
    }

    fun onAdClose(isComplete: Boolean, data: Bundle? = null) {
        val adData = inseartIdInData(data)
        adData?.putString("reawrd_nclick", "onAdClose")

        adData?.putInt(BKEY_SITE_NO, siteNo)

        adData?.putString(KEY_BUNDLE_TITLE, titleNo)

        adData?.putString(KEY_BUNDLE_ARTICLE, articleNo)

        adData?.putBoolean(KEY_BUNDLE_IS_STORE, isStore)

        adData?.putInt(KEY_BUNDLE_PUBID, pubid)

        NClickUtil.adRewardNclick(adData!!)

        // With no listener, the close goes to EventManager instead. The event name depends on
        // siteNo: login type, inbox type, or the generic name. "isComplete" is only put when true,
        // so receivers should read a missing key as false.
        if (onEndListener == null) {
            val bundle = inseartIdInData(data)
            if (isComplete) {
                bundle!!.putBoolean("isComplete", isComplete)
            }
            if (siteNo == VideoRewardUtil.RewardType.REWARD_LOGIN_TYPE.value) {
                EventManager.instance.dispatcher("rewardcompleteforloginlistenerisnull", bundle)
            } else if (siteNo == VideoRewardUtil.RewardType.REWARD_INBOX_TYPE.value) {
                EventManager.instance.dispatcher("rewardcompleteforinboxlistenerisnull", bundle)
            } else {
                EventManager.instance.dispatcher("rewardcompleteforlistenerisnull", bundle)
            }
        } else {
            this.onEndListener?.onAdClose(isComplete, inseartIdInData(data))
        }
    }

    fun onReady() {
        this.onReadyListener?.onReady(id)
    }

    /**
     * Returns the subclass's readiness either way. If ready with a listener, that listener
     * replaces the stored one and a request is logged. If ready with no listener, a request is
     * logged only when data has "checkRequest" true, and that log uses the copy. For example,
     * ready, null listener and no flag logs nothing and returns true.
     */
    open fun isPrepared(listener: OnEndListener?, data: Bundle? = null): Boolean {
        val adData = inseartIdInData(data)
        val isPrepared = isPrepared(adData)
        val isCheckRequest = data != null && data.getBoolean("checkRequest", false)
        if (isPrepared && (listener != null)) {
            onEndListener = listener
            onAdRequest(data)
        } else if (isPrepared && isCheckRequest) {
            // no listener given, but the request is still logged
            adLoginRequest(adData)
        }
        return isPrepared
    }

    open fun show(listener: OnEndListener, data: Bundle? = null): Boolean {
        // data must not be null. Missing keys yield siteNo -1, empty title and article, false and
        // pubid -1, and these values overwrite those of any earlier show.
        siteNo = data!!.getInt(BKEY_SITE_NO, -1)
        titleNo = data.getString(KEY_BUNDLE_TITLE, "")
        articleNo = data.getString(KEY_BUNDLE_ARTICLE, "")
        isStore = data.getBoolean(KEY_BUNDLE_IS_STORE, false)
        pubid = data.getInt(KEY_BUNDLE_PUBID, -1)

        val adData = inseartIdInData(data)
        val result = show(adData)
        // When the subclass refuses, the previous listener is kept and nothing is reported.
        if (result) {
            this.onEndListener = listener
            listener.onShowClick(adData)
            showStart(adData)
        }
        return result
    }

    open fun stop() {}

    /**
     * Always builds a new Bundle with a shallow copy of data, then writes id last, so any id
     * already in data is replaced.
     */
    fun inseartIdInData(data: Bundle? = null): Bundle? {
        val bundle = Bundle()
        if (data != null) {
            bundle.putAll(data)
        }
        bundle.putInt(KEY_BUNDLE_ID, this.id)
        return bundle
    }

    /**
     * After this, onAdClose takes the EventManager path because no listener remains.
     */
    open fun destroy() {
        this.onEndListener = null
        this.onReadyListener = null
    }

    open fun onDestroyed(act: Activity?) {}
    open fun onPause(act: Activity?) {}
    open fun onResume(act: Activity?) {}
    open fun onCreate(act: Activity, savedInstanceState: Bundle?) {}
    open fun onSaveInstanceState(activity: Activity?, outState: Bundle?) {}
    open fun onStop(act: Activity?) {}
    open fun onStart(act: Activity?) {}
}
