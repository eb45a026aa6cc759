/*
 * Shows the user's coin and point balances with their expiry times, fetched from the
 * purchase-history API once the view exists. onCreateView inflates the shared list layout and
 * attaches the adapter. onViewCreated restores state and calls initData, whose callback flattens
 * two JSON lists into maps tagged type 1 or type 2, sorts them by expireTime, and either hands
 * them to the adapter or shows an empty-state header. The adapter renders each map, and
 * getLimitPeriod supplies the remaining-time text and its colour; myList is the same list object
 * the adapter reads after setContentList.
 */
package jp.drasavia.plus.ui.billing.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import java.util.Calendar
import java.util.concurrent.TimeUnit

import jp.drasavia.network.Api
import jp.drasavia.network.ConnectState
import jp.drasavia.plus.R
import jp.drasavia.plus.core.GlobalInfoUser
import jp.drasavia.plus.network.ApiUtil
import jp.drasavia.plus.ui.common.fragment.BaseFragment
import jp.drasavia.ui.common.view.CommonTextView
import jp.drasavia.utils.StringUtil
import jp.drasavia.utils.DebugLog

import org.json.JSONObject

/**
 * Keeps references to the views found in onCreateView so the network callback and the adapter can
 * update them later.
 */
class TicketLimitListFragment : BaseFragment() {

    private var mContext: Context? = null
    private var mDiverLineView: View? = null
    private var mHeaderTextView: TextView? = null
    private var mAdapter: LimitHistListAdapter? = null
    private var mListView: ListView? = null
    /**
     * Read from the "histtype" argument and saved and restored under the same key.
     */
    private var mHistType = 0
    /**
     * Offset passed to the history request; nothing in this class changes it from 0.
     */
    private var startNo = 0
    /**
     * Rows built by initData; each map holds "type", "histId", "count" and "expireTime".
     */
    var myList: MutableList<HashMap<String, Any?>> = ArrayList()
    var mMainLinearLayout: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the type falls back to 0.
        mHistType = if (arguments != null) arguments!!.getInt("histtype") else 0
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)

        val rootView = inflater.inflate(R.layout.common_list_layout, container, false)
        rootView.setBackgroundColor(getResColor(R.color.g_94))

        // The divider starts visible and is hidden only when at least one row arrives.
        mDiverLineView = rootView.findViewById<View>(R.id.diver_line).apply {
            visibility = View.VISIBLE
        }
        mHeaderTextView = rootView.findViewById(R.id.header_text)

        mListView = rootView.findViewById<ListView>(R.id.common_content_list).apply {
            setFooterDividersEnabled(true)
        }

        // The adapter is created only while attached to an activity; otherwise mAdapter stays
        // null.
        activity?.let { a ->
            mAdapter = LimitHistListAdapter(a)
            mListView!!.adapter = mAdapter
        }

        mMainLinearLayout = rootView.findViewById(R.id.common_content_list_layout)

        return rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written under the same key that onViewCreated reads back when the fragment is recreated.
        outState.putInt("histtype", mHistType)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null) {
            mHistType = savedInstanceState.getInt("histtype")
        }

        // When recreated from saved state, login info is reloaded from preferences before the
        // request in initData runs.
        if (savedInstanceState != null) {
            GlobalInfoUser.getLoginInfoFromPreference()
        }

        DebugLog.v("##Memory## ", "TicketLimitListFragment onViewCreated mHistType = $mHistType")

        initData()
    }

    private fun initData() {

        // The response is expected to contain data.coinExpireHist.list and
        // data.pointExpireHist.list, each entry carrying histId, balance and expireTime.
        ApiUtil.getIns().getPurchasedHistoryInfo(5, startNo, GET_ALL_HIST_ITEMS, object : Api.IResponseListener {
            override fun onComplete(ret: String, delivery: Any?) {
                try {
                    val dataJson = JSONObject(ret).getJSONObject("data")

                    var aJsonObject = dataJson.getJSONObject("coinExpireHist")
                    var aJsonArray = aJsonObject.getJSONArray("list")
                    // Each entry's "balance" is stored under "count", and type 1 later selects the
                    // coin icon and the coin count text in fillContent.
                    myList.addAll((0 until aJsonArray.length()).map { nextInt ->
                        hashMapOf<String, Any?>(
                            "type" to 1,
                            "histId" to (aJsonArray.get(nextInt) as JSONObject).get("histId"),
                            "count" to (aJsonArray.get(nextInt) as JSONObject).get("balance"),
                            "expireTime" to (aJsonArray.get(nextInt) as JSONObject).get("expireTime")
                        )
                    })

                    aJsonObject = dataJson.getJSONObject("pointExpireHist")
                    aJsonArray = aJsonObject.getJSONArray("list")
                    // The same mapping for point entries, tagged type 2.
                    myList.addAll((0 until aJsonArray.length()).map { nextInt ->
                        hashMapOf<String, Any?>(
                            "type" to 2,
                            "histId" to (aJsonArray.get(nextInt) as JSONObject).get("histId"),
                            "count" to (aJsonArray.get(nextInt) as JSONObject).get("balance"),
                            "expireTime" to (aJsonArray.get(nextInt) as JSONObject).get("expireTime")
                        )
                    })

                    // Both lists are merged before sorting, so rows are ordered by ascending
                    // expireTime regardless of type; a point expiring at 100 is listed before a
                    // coin expiring at 200.
                    myList.sortWith(compareBy<HashMap<String, Any?>> { it["expireTime"] as Comparable<*>? })

                    // With no rows the header shows the empty-state text and the divider stays
                    // visible.
                    if (myList.size == 0) {
                        mHeaderTextView!!.text = resources.getText(R.string.no_limit_items)
                        mHeaderTextView!!.visibility = View.VISIBLE
                    } else {
                        mDiverLineView!!.visibility = View.GONE
                        mHeaderTextView!!.visibility = View.GONE
                        mListView!!.adapter = mAdapter
                        mAdapter!!.setContentList(myList)
                        mAdapter!!.notifyDataSetChanged()
                    }

                    //説明文表示のためのフッダー
                    CommonTextView(mContext).run {
                        // The caption footer is added after either branch, below the rows or alone
                        // under the empty-state header, with 136dp of bottom padding.
                        initLinearLayout().setLayoutHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setTitle(R.string.ticket_limit_term_caption)
                            .setSize(12)
                            .setTextColor(R.color.g_50)
                            .setVisibleUnderLine(false)
                            .setPaddingDp(16, 10, 16, 136)
                            .setCustomBackGroundColor(R.color.g_94)
                        mListView!!.addFooterView(this)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(
                state: ConnectState,
                errorMessage: String,
                ret: String?,
                delivery: Any?
            ) {
                // Errors are only logged, so the view keeps its initial state with the divider
                // showing.
                DebugLog.v("TicketLimitListFragment errorMessage", errorMessage)
            }
        })
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }


    /**
     * Formats the time left until date, an epoch-millisecond value compared to the current clock,
     * and recolours textview. Each unit is truncated: 90 minutes gives diffmin 90 and diffhours 1,
     * so the hour text with 1 is chosen in primaryDark; 30 hours gives the day text with 1 in
     * g_60.
     */
    fun getLimitPeriod(textview: TextView?,date: Long): String {
        val todayCal = Calendar.getInstance()
        val todayms = todayCal.timeInMillis
        val diffms = date - todayms
        var stringformat = ""

        // When date is now or in the past, the empty string is returned and the text colour is
        // left unchanged.
        if (diffms > 0) {
            val diffdays = TimeUnit.MILLISECONDS.toDays(diffms)
            val diffhours = TimeUnit.MILLISECONDS.toHours(diffms)
            val diffmin = TimeUnit.MILLISECONDS.toMinutes(diffms)
            val diffsec = TimeUnit.MILLISECONDS.toSeconds(diffms)

            // Under one minute, the seconds text is used and no number is passed to it.
            if (diffsec < 60) {
                textview!!.setTextColor(getResColor(R.color.primaryDark))
                stringformat = mContext!!.resources.getString(R.string.inbox_limit_interval_second)
            } else if (diffmin < 60) {
                textview!!.setTextColor(getResColor(R.color.primaryDark))
                stringformat = mContext!!.resources.getString(R.string.inbox_limit_interval_minute, diffmin)
            } else if (diffhours < 24) {
                textview!!.setTextColor(getResColor(R.color.primaryDark))
                stringformat = mContext!!.resources.getString(R.string.inbox_limit_interval_hour, diffhours)


            } else {
                textview!!.setTextColor(getResColor(R.color.g_60))
                stringformat = mContext!!.resources.getString(R.string.inbox_limit_interval_day, diffdays)
            }
        }
        return stringformat
    }

    /**
     * Caches the three views of a cell and is stored in the cell's tag so recycled cells skip
     * findViewById.
     */
    inner class ViewHolder {
        internal var mTicketImageView: ImageView? = null
        internal var mCountTextView: TextView? = null
        internal var mLimitTimeTextView: TextView? = null
    }

    /**
     * Renders the list given to setContentList into ticket_limit_cell_layout cells.
     */
    inner class LimitHistListAdapter(private val mContext: Context) : BaseAdapter() {
        private var mLimitMapList: MutableList<HashMap<String, Any?>>? = null

        override fun getCount(): Int {
            // Before setContentList is called, the list reports zero rows.
            return if (mLimitMapList == null) {
                0
            } else mLimitMapList!!.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            var convertView = convertView
            // A cell is inflated only when the ListView passes no recycled view; otherwise its
            // holder comes from the tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.ticket_limit_cell_layout, null as ViewGroup?)
                holder = ViewHolder().apply {
                    mTicketImageView = convertView!!.findViewById(R.id.ticket_image)
                    mCountTextView = convertView.findViewById(R.id.ticket_count_text)
                    mLimitTimeTextView = convertView.findViewById(R.id.ticket_limit_info_text)
                }

                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            fillContent(holder, position)
            return convertView
        }

        fun clearList() {
        }

        fun setContentList(limitMapList: MutableList<HashMap<String, Any?>>) {
            // Keeps the caller's list object itself, so changes to myList are seen on the next
            // redraw.
            mLimitMapList = limitMapList
            notifyDataSetChanged()
        }

        private fun fillContent(vh: ViewHolder, position: Int) {
            try {
                // Values come straight from JSONObject.get, so count must be an Int and expireTime
                // a Long; a failed cast is caught below and the cell's views keep what they last
                // showed.
                val ticketCount = mLimitMapList!![position]["count"] as Int
                val expireTime = mLimitMapList!![position]["expireTime"] as Long
                val type = mLimitMapList!![position]["type"] as Int
                // Type 1 gets the coin icon and coin text; any other type gets the point icon and
                // point text.
                vh.mTicketImageView!!.setImageResource(if (type == 1) R.drawable.icon_coin else R.drawable.icon_pt)
                vh.mCountTextView!!.text = resources.getString(if (type == 1) R.string.item_cnt_text else R.string.item_pt_cnt_text, StringUtil.getNumberFormatString(ticketCount))
                // getLimitPeriod also sets this view's text colour before the returned text is
                // assigned.
                vh.mLimitTimeTextView!!.text = getLimitPeriod(vh.mLimitTimeTextView, expireTime)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {

        /**
         * Passed as the third argument of the history request in initData.
         */
        private const val GET_ALL_HIST_ITEMS = 0

        @JvmStatic
        fun newInstance(histType: Int): TicketLimitListFragment {
            val fragment = TicketLimitListFragment()
            val args = Bundle().apply {
                putInt("histtype", histType)
            }
            fragment.arguments = args
            return fragment
        }
    }

}
