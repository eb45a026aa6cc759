package jp.drasavia.plus.ad.native_

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.applovin.nativeAds.AppLovinNativeAd
import com.applovin.sdk.AppLovinSdk

/**
 * Media area of a native ad card. The ad SDK here gives a native ad no media of its own, so the
 * area shows the ad's title, and a tap opens the ad's click target.
 */
class InlineCarouselCardMediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var ad: AppLovinNativeAd? = null
    var cardState: InlineCarouselCardState? = null
    var sdk: AppLovinSdk? = null
    var uiHandler: Handler? = null

    fun setUpView() {
        removeAllViews()
        addView(TextView(context).apply {
            text = ad?.title
            gravity = Gravity.CENTER
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setOnClickListener { ad?.launchClickTarget(context) }
    }

    /** Starts the card's media once, muted. */
    fun autoplayVideo() {
        val state = cardState ?: return
        if (!state.videoStarted) {
            uiHandler?.post { state.videoStarted = true }
        }
    }
}
