/*
 * Shows a confirmation screen for buying a title's package with coins, and then makes the
 * purchase. onViewCreated hides the card and calls loadData. On result 200, displayPopup(data)
 * fills in the prices, story count, thumbnail and balance, and stores the coin-use token and
 * price. The confirm button opens a dialog: it either sends the user to the purchase web view when
 * coins are short, or runs purchasePackage, which finishes the activity. The two events registered
 * in onCreate update the global coin count and refresh only the balance label.
 */
package jp.drasavia.plus.ui.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import java.text.NumberFormat
import jp.drasavia.library.display.ImageView
import jp.drasavia.manager.EventManager
import jp.drasavia.manager.ProgressManager
import jp.drasavia.network.Api
import jp.drasavia.network.ConnectState
import jp.drasavia.plus.R
import jp.drasavia.plus.core.GlobalInfoUser
import jp.drasavia.plus.network.ApiUtil
import jp.drasavia.plus.ui.common.dialog.PopupDialog
import jp.drasavia.plus.ui.common.fragment.BaseFragment
import jp.drasavia.plus.utils.ActivityUtil
import jp.drasavia.plus.utils.faceBookAddedToCartEventLog
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader
import jp.drasavia.utils.DisplayUtil
import jp.drasavia.utils.JSONUtil
import jp.drasavia.utils.ToastUtil
import org.json.JSONObject

class PurchasePackageFragment : BaseFragment(), EventManager.IEventListener, View.OnClickListener {
    private var mIsStore = false
    private var mBalanceCoin = 0
    private var mOriginPrice = 0
    /**
     * Event price from the loaded data; it is used for the balance check, the dialog text and the
     * cart event log.
     */
    private var mPrice = 0
    private var mSaleCoin = 0
    private var mTitleNo = 0
    private var mIsComic = true
    /**
     * Set only from the loaded data's "coinusetoken", and purchasePackage sends whatever it holds
     * at that moment.
     */
    private var mCoinusetoken = ""

    /**
     * True when the original price is above the event price; it controls the strike-through price,
     * the arrow and the sale labels.
     */
    private var mIsSale = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Values come only from arguments; the matching keys written in onSaveInstanceState are
        // not read back here.
        arguments?.let {
            mTitleNo = it.getInt(PARAM_TITLENO)
            mIsComic = it.getBoolean(PARAM_IS_COMIC)
            mIsStore = it.getBoolean(PARAM_IS_STORE)
        }
        // These listeners are paired with the removals in onDestroy, so events arrive for the
        // fragment's whole lifetime, including while it has no view.
        EventManager.instance.addEventListener("purchasecomplete", this)
        EventManager.instance.addEventListener("settingpointcountforuserinfo", this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        return inflater.inflate(R.layout.purchase_package_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.purchasepack_origin_coin)?.let {
            // Adds the strike-through flag with a bitwise or, so the label's other paint flags are
            // kept.
            it.paintFlags = requireView().findViewById<TextView>(R.id.purchasepack_origin_coin)?.paintFlags!! or Paint.STRIKE_THRU_TEXT_FLAG
        }

        requireView().findViewById<TextView>(R.id.purchasepack_cancle_button)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.purchasepack_confirm_button)?.setOnClickListener(this)

        // The card stays hidden until displayPopup runs, either from a loaded response or from one
        // of the events.
        requireView().findViewById<CardView>(R.id.purchasepack_layout)?.visibility = View.GONE

        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventManager.instance.removeEventListener("purchasecomplete", this)
        EventManager.instance.removeEventListener("settingpointcountforuserinfo", this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(PARAM_TITLENO, mTitleNo)
        outState.putBoolean(PARAM_IS_COMIC, mIsComic)
        outState.putBoolean(PARAM_IS_STORE, mIsStore)
        super.onSaveInstanceState(outState)
    }

    override fun onClick(v: View?) {
        // Matches the clicked view by comparing it with the views looked up by id.
        if (v == requireView().findViewById<TextView>(R.id.purchasepack_cancle_button)) {
            activity?.finish()
        } else if (v == requireView().findViewById<TextView>(R.id.purchasepack_confirm_button)) {
            purchasePackagePopup()
        }
    }

    override fun onEventListener(eventType: String?, params: Any?) {
        when (eventType) {
            "purchasecomplete", "settingpointcountforuserinfo" -> {
                // If params is not an Int, the current count is kept; displayPopup() with no data
                // then refreshes only the visibility and the held-coin label.
                GlobalInfoUser.totalCoinCnt = params as? Int ?: GlobalInfoUser.totalCoinCnt
                displayPopup()
            }
        }
    }

    public override fun loadData() {
        ApiUtil.getIns().purchasePackageData(mTitleNo, mIsStore, object : Api.IResponseListener {
            override fun onComplete(ret: String?, delivery: Any?) {
                val json = JSONObject(ret)
                // Nothing happens unless both "result" and "data" are present, so the card stays
                // hidden.
                if (JSONUtil.has(json, "result", "data")) {
                    val r = json.optInt("result")
                    val d = JSONUtil.getJSONObject(json, "data")

                    // On any result other than 200, the server's message is toasted and the screen
                    // stays open with the card hidden.
                    if (r != 200) {
                        val m = d.optString("message")
                        if (m != null) {
                            ToastUtil.show(m)
                        }
                        return
                    } else {
                        displayPopup(d)
                    }
                }
            }

            override fun onError(state: ConnectState?, errorMessage: String?,
                                 ret: String?, delivery: Any?) {
                // A network error closes the whole activity.
                ToastUtil.show(errorMessage)
                activity?.finish()
            }
        })
    }

    fun purchasePackagePopup() {
        // Strictly greater: with a price of 300 and a balance of 250 the top-up dialog appears,
        // but with a balance of exactly 300 the buy dialog does.
        if (mPrice > GlobalInfoUser.totalCoinCnt)
        {
            PopupDialog.create(context)
                    .setEnableCancel(false, true, true)
                    .setContentText(R.string.detail_popup_notice_open)
                    .setButton(R.string.detail_popup_button_open) {
                        ActivityUtil.startActivityWebviewForPurchase(context, 202)
                    }
                    .show()
        } else {
            PopupDialog.create(context)
                    .setEnableCancel(false, true, true)
                    .setContent(getString(R.string.purchase_package_popup, mPrice))
                    .setButton(R.string.detail_popup_button_buy) {
                        purchasePackage()
                    }
                    .show()
        }
    }

    fun purchasePackage() {
        activity?.let {
            // The progress overlay is hidden again in both onComplete and onError.
            ProgressManager.getIns().showProgress(it, Color.parseColor("#DF000000"))
        }
        ApiUtil.getIns().purchasePackage(mTitleNo, mCoinusetoken, mIsStore, object : Api.IResponseListener {
            override fun onComplete(ret: String?, param: Any?) {
                ProgressManager.getIns().hideProgress()
                // The coin count is updated from the raw response before the JSON is parsed below.
                GlobalInfoUser.setCoinCnt(ret)

                ToastUtil.show(R.string.purchase_package_toast)
                context!!.faceBookAddedToCartEventLog(mTitleNo, mPrice)
                // This dispatches a different event name from the two this fragment listens for.
                EventManager.instance.dispatcher("purchasecontentcomplete")

                val json = JSONObject(ret)
                if (JSONUtil.has(json, "result", "data")) {
                    val result = json.optInt("result", 0)
                    var data: JSONObject? = null
                    if (result == 200) {
                        data = JSONUtil.getJSONObject(json, "data")
                        // The callback URL is opened only when the result is 200 and data has a
                        // string "callbackUrl".
                        if (JSONUtil.isPossibleString(data, "callbackUrl")) {
                            ActivityUtil.startUrlScheme(context, JSONUtil.get(data, "callbackUrl", ""))
                        }
                    }
                }
                // The activity finishes with RESULT_OK whatever the result value is, as long as
                // onComplete was reached.
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }

            override fun onError(state: ConnectState?, errorMessage: String?,
                                 ret: String?, param: Any?) {
                ProgressManager.getIns().hideProgress()
                ToastUtil.show(errorMessage)
            }
        })
    }

    /**
     * With data, the stored prices and labels are refreshed; without data, only the card
     * visibility and the held-coin text change.
     */
    fun displayPopup(data: JSONObject? = null) {
        requireView().findViewById<CardView>(R.id.purchasepack_layout)?.visibility = View.VISIBLE

        data?.let {
            mCoinusetoken = it.optString("coinusetoken", "")
            mBalanceCoin = it.optInt("balancecoin", 0)
            mOriginPrice = it.optInt("originprice", 0)
            mPrice = it.optInt("eventprice", 0)
            // The server's balance replaces the global coin count that the price check in
            // purchasePackagePopup uses.
            GlobalInfoUser.totalCoinCnt = mBalanceCoin
            // With an original price of 500 and an event price of 400, the saving is 100 and
            // mIsSale is true; with equal prices the saving is 0 and the sale views are hidden.
            mSaleCoin = mOriginPrice - mPrice
            mIsSale = mSaleCoin > 0

            requireView().findViewById<TextView>(R.id.purchasepack_origin_coin)?.visibility = if (mIsSale) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.purchasepack_arrow_text)?.visibility = if (mIsSale) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.purchasepack_sale_coin)?.visibility = if (mIsSale) View.VISIBLE else View.GONE

            // Shows the article count followed by the R.string.story text.
            requireView().findViewById<TextView>(R.id.purchasepack_story_count)?.let {d ->
                d.text = "${it.optInt("articlecount", 0)}${getString(R.string.story)}"
            }

            requireView().findViewById<TextView>(R.id.purchasepack_use_coin)?.let {t ->
                NumberFormat.getInstance().format( mPrice )?.let {s ->
                    t.text = "${ s }coin"
                }
            }

            // 썸네일
            EmptyImageLoader.getInstance().displayImage(
                    it.optString("thumnail", ""),
                    requireView().findViewById<ImageView>(R.id.purchasepack_thumnail),
                    object : ImageLoadingListener {
                        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                            // A null bitmap leaves the thumbnail view as the loader set it.
                            if (loadedImage == null) return

                            // Any exception while scaling is printed and swallowed.
                            try {
                                val bitmapX = 1.0f * loadedImage.width
                                val bitmapY = 1.0f * loadedImage.height
                                // For a 600 by 400 image, the ratio is 1.5.
                                val ratio = 1.0f * (bitmapX / bitmapY)

                                var bitmap: Bitmap? = null
                                if(mIsStore){
                                    // Store thumbnails get a height of 36% of the screen height,
                                    // for example 720 on a 2000-pixel screen, and the view width
                                    // is set from that size and the ratio.
                                    var width: Int = (DisplayUtil.getScreenHeight(activity) * 0.36f).toInt()
                                    val thumnailImg = requireView().findViewById<ImageView>(R.id.purchasepack_thumnail)
                                    thumnailImg.isFixWidth = false
                                    thumnailImg.setWidthSize((width).toInt(), ratio * 1.0f)

                                    var height = width
                                    // Height stays at the base size and width becomes size times
                                    // ratio, so with ratio 1.5 the bitmap is 1080 by 720.
                                    width = (width * ratio).toInt()
                                    bitmap = Bitmap.createScaledBitmap(loadedImage, width, height, false)
                                }else {
                                    // Otherwise the source width is kept and the height is cut to
                                    // 70% of it, so a 600-wide image becomes 600 by 420 whatever
                                    // its original height.
                                    val height = (bitmapX * 0.7).toInt()
                                    val width = bitmapX.toInt()

                                    bitmap = Bitmap.createScaledBitmap(loadedImage, width, height, false)
                                }

                                requireView().findViewById<ImageView>(R.id.purchasepack_thumnail)?.setImageBitmap(bitmap)
                                // The source bitmap is recycled once the scaled copy has been set
                                // on the view.
                                loadedImage.recycle()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }

                        override fun onLoadingCancelled(imageUri: String?, view: View?) {}

                        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {}

                        override fun onLoadingStarted(imageUri: String?, view: View?) {}
                    })

            // Price texts are filled only when on sale; otherwise their views were hidden above.
            if(mIsSale){
                requireView().findViewById<TextView>(R.id.purchasepack_origin_coin)?.let {
                    NumberFormat.getInstance().format( mOriginPrice )?.let {s ->
                        it.text = s
                    }
                }
                requireView().findViewById<TextView>(R.id.purchasepack_sale_coin)?.let {
                    // Builds the R.string.sale text, then "coin ", then the formatted saving, for
                    // example a saving of 100 followed by "100".
                    NumberFormat.getInstance().format( mSaleCoin )?.let {s ->
                        it.text =
                                getString(R.string.sale)?.let{ sale ->
                                    return@let "${ sale }coin "
                                } + s
                    }
                }
            }

        }

        // Runs on both paths, showing the global count, which the loaded balance or an event may
        // just have set.
        requireView().findViewById<TextView>(R.id.purchasepack_hold_coin)?.let {
            NumberFormat.getInstance().format( GlobalInfoUser.totalCoinCnt )?.let {s ->
                it.text = "${ s }coin"
            }
        }
    }

    companion object {
        /**
         * The keys are shared by newInstance, onCreate and onSaveInstanceState.
         */
        private const val PARAM_TITLENO = "param_week"
        private const val PARAM_IS_COMIC = "param_is_comic"
        private const val PARAM_IS_STORE = "param_is_store"

        /**
         * Builds the fragment with the title number and the two flags in its arguments, which
         * onCreate reads back.
         */
        @JvmStatic
        fun newInstance(titleno: Int, isComic: Boolean, isStore: Boolean) =
                PurchasePackageFragment().apply {
                    arguments = Bundle().apply {
                        putInt(PARAM_TITLENO, titleno)
                        putBoolean(PARAM_IS_COMIC, isComic)
                        putBoolean(PARAM_IS_STORE, isStore)
                    }
                }
    }
}
