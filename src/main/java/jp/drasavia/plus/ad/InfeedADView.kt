/*
 * Hosts one AppLovin native ad inside a RelativeLayout, requesting it asynchronously and building
 * its contents on the UI thread once it arrives. setApplovin starts the request, and the ad type
 * passed in chooses between the article banner layout and a bare inline media view. reset clears
 * the state, removes the children and increments loadGeneration, so a success callback from a
 * request started earlier is ignored. The view and an optional companion view become visible when
 * an ad loads and are hidden when loading fails.
 */
package jp.drasavia.plus.ad

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.applovin.nativeAds.AppLovinNativeAd
import com.applovin.nativeAds.AppLovinNativeAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils

import jp.drasavia.plus.R
import jp.drasavia.plus.ad.native_.InlineCarouselCardMediaView
import jp.drasavia.plus.ad.native_.InlineCarouselCardState
import jp.drasavia.utils.DebugUtil

/**
 * ADView
 */
class InfeedADView : RelativeLayout {
    constructor(context: Context) : super(context)
    /**
     * The two-argument constructor lets the view be inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * setApplovin builds content only for types 2 and 3; for any other type it adds no children
     * but still makes the view visible.
     */
    companion object {
        val TYPE_NONE: Int = 0
        const val TYPE_APPLOVIN: Int = 1
        const val TYPE_ARTICLE_BANNER_APPLOVIN: Int = 2
        @JvmField
        val TYPE_DETAIL_MOVIE_APPLOVIN: Int = 3
        @JvmStatic
        fun getInfeedADView(context: Context):InfeedADView {
            return InfeedADView(
                context
            )
        }
        @JvmStatic
        @JvmOverloads
        fun init(type:Int, data: String = "") {

        }
    }

    @JvmField
    var isReadyComplete :Boolean = false
    /**
     * Set to "APPLOVIN" when a load starts and cleared by reset.
     */
    @JvmField
    var ad_name : String = ""
    /**
     * Holds the most recently delivered ad; click listeners read it at click time, so a later load
     * changes which ad a click opens.
     */
    internal var infeedApplovin : AppLovinNativeAd? = null
    private var ad_type :Int = TYPE_NONE
    private var ad_tag :String  = ""
    private var retryCount : Int = 1
    /**
     * Each setApplovin call captures this counter and reset increments it, which lets a late
     * callback recognise that it is stale.
     */
    private var loadGeneration : Int = 0


    /**
     * リセット
     */
    fun reset() {
        visibility = View.GONE
        isReadyComplete = false
        ad_name = ""
        ad_type = TYPE_NONE
        ad_tag = ""
        retryCount = 1
        loadGeneration++
        this.removeAllViews()
    }

    /**
     * 削除
     */
    fun destory() {
        DebugUtil.v("#Infeed### destory")
        // Exceptions thrown while resetting or removing children are printed, not propagated to
        // the caller.
        try {
            reset()
        } catch (e : Exception){
            e.printStackTrace()
        }
    }
    /**
     * Applovinの設定
     */
    @JvmOverloads
    fun setApplovin(type: Int, slotID: String, adView: View? = null) :InfeedADView{
        DebugUtil.v("#Infeed### setApplovin", type, slotID)
        this.ad_name = "APPLOVIN"
        // Captured before the request so the callback can tell whether reset ran in the meantime.
        val generation = loadGeneration
        try {
            // Requests exactly one ad, and the result is moved onto the UI thread with
            // runOnUiThread before any view is touched.
            AppLovinSdk.getInstance(this.context).nativeAdService.loadNativeAds(1, object : AppLovinNativeAdLoadListener {
                override fun onNativeAdsLoaded(nativeAds: MutableList<out AppLovinNativeAd>) {
                    AppLovinSdkUtils.runOnUiThread {
                        // For example, the load captures generation 0, reset raises loadGeneration
                        // to 1, and the callback then compares 0 with 1 and returns without
                        // touching the view.
                        if (generation != loadGeneration) return@runOnUiThread
                        infeedApplovin = nativeAds[0]
                        // Clears the children of any earlier load so repeated loads don't stack
                        // up.
                        this@InfeedADView.removeAllViews()
                        when(type) {
                            TYPE_ARTICLE_BANNER_APPLOVIN -> {
                                // 記事中のバナー
                                val convertView :View = View.inflate(context, R.layout.infeedad_applovin_article, null)
                                val adPr = convertView.findViewById<View>(R.id.ad_pr) as TextView
                                val adTitle = convertView.findViewById<TextView>(R.id.ad_title)
                                val adRating = convertView.findViewById<RatingBar>(R.id.ad_rating)
                                val adRatingCount = convertView.findViewById<TextView>(R.id.ad_rating_count)
                                val adAction = convertView.findViewById<TextView>(R.id.ad_action)
                                val adVideo = convertView.findViewById<InlineCarouselCardMediaView>(R.id.ad_video)
                                // The ad, a fresh card state, the SDK and a main-looper handler
                                // are assigned before setUpView and autoplayVideo are called.
                                adVideo.ad = infeedApplovin
                                adVideo.cardState = InlineCarouselCardState()
                                adVideo.sdk = AppLovinSdk.getInstance(context)

                                adVideo.uiHandler = Handler(Looper.getMainLooper())
                                adVideo.setUpView()
                                adVideo.autoplayVideo()

                                adTitle.text = infeedApplovin?.title
                                adAction.text = infeedApplovin?.ctaText
                                // The cast assumes a LayerDrawable whose layers 2 and 1 hold the
                                // filled and partial stars, tinted yellow, and layer 0 the empty
                                // stars, tinted g_25.
                                val stars: LayerDrawable = adRating.progressDrawable as LayerDrawable
                                stars.getDrawable(2).setColorFilter(resources.getColor(R.color.yellow), PorterDuff.Mode.SRC_ATOP)
                                stars.getDrawable(1).setColorFilter(resources.getColor(R.color.yellow), PorterDuff.Mode.SRC_ATOP)
                                stars.getDrawable(0).setColorFilter(resources.getColor(R.color.g_25), PorterDuff.Mode.SRC_ATOP)
                                // The star rating appears both as stars and as text, so a rating
                                // of 4.5 shows as "4.5".
                                adRating.rating = infeedApplovin!!.starRating.toFloat()
                                adRatingCount.text = infeedApplovin!!.starRating.toFloat().toString()
                                // The listener is set on this container, so a tap anywhere in the
                                // ad opens the ad's click target.
                                this@InfeedADView.setOnClickListener(object: View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        infeedApplovin!!.launchClickTarget(context)
                                    }
                                })
                                this@InfeedADView.addView(convertView)
                            }
                            TYPE_DETAIL_MOVIE_APPLOVIN -> {
                                // 詳細画面動画広告
                                val view = InlineCarouselCardMediaView(context)
                                view.ad = infeedApplovin
                                view.cardState = InlineCarouselCardState()
                                view.sdk = AppLovinSdk.getInstance(context)

                                view.uiHandler = Handler(Looper.getMainLooper())
                                view.setUpView()
                                view.autoplayVideo()
                                this@InfeedADView.setOnClickListener(object: View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        infeedApplovin!!.launchClickTarget(context)
                                    }
                                })
                                this@InfeedADView.addView(view)
                            }
                        }
                        // This runs after the when block, so the view becomes visible even for a
                        // type that matched neither branch.
                        this@InfeedADView.visibility = View.VISIBLE
                        adView?.visibility = View.VISIBLE
                    }
                }
                override fun onNativeAdsFailedToLoad(code: Int) {
                    DebugUtil.v("#Infeed### setFive Native onFiveAdError", type, slotID, code)
                    AppLovinSdkUtils.runOnUiThread {
                        // On failure the view and the companion view are both hidden.
                        this@InfeedADView.visibility = View.GONE
                        adView?.visibility = View.GONE
                    }
                }

            })
        } catch (e: Exception) {
        }
        // Returns this so calls can be chained.
        return this
    }
}
