/*
 * Shows store title search results in a list that is driven by string-named events from
 * EventManager. onCreateView builds the list, turns off pull-to-refresh and registers for three
 * event types. onEventListener then replaces the adapter's list, empties it, or filters it by a
 * keyword, and shows a not-found text whenever the result is empty. onDestroy unregisters the
 * listener. The adapter keeps whatever list reference it is given and binds each TitleVO into a
 * CellListStoreTitleViewHolder.
 */
package jp.drasavia.plus.ui.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.drasavia.manager.EventManager
import jp.drasavia.plus.R
import jp.drasavia.plus.data.SearchTitleListVO
import jp.drasavia.plus.data.TitleVO
import jp.drasavia.plus.ui.common.fragment.BaseFragment
import jp.drasavia.ui.common.viewholder.CellListStoreTitleViewHolder

class StoreSearchResultFragment : BaseFragment(), EventManager.IEventListener {

    companion object {
        fun getInstance(): StoreSearchResultFragment {
            return StoreSearchResultFragment()
        }
    }

    var mRecyclerView: RecyclerView? = null
    var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    private var mNotFoundTextView: TextView? = null
    private var mRecycleAdapter: MyAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With retainInstance set, the fragment instance survives activity re-creation, so
        // onDestroy, and with it listener removal, runs only when the fragment is finally
        // destroyed.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.main_page_recycle_fragment, container, false)

        mRecyclerView = v.findViewById<View>(R.id.main_page_list_fragment_recycleview) as RecyclerView

        mSwipeRefreshLayout = v.findViewById<View>(R.id.main_date_swipelayout) as SwipeRefreshLayout
        // The swipe gesture is switched off and no refresh listener is set, so the results change
        // only through events.
        mSwipeRefreshLayout?.isEnabled = false

        // If no activity is attached, the adapter stays null and every later adapter call is
        // skipped by the safe calls.
        activity?.let {
            mRecycleAdapter = MyAdapter(it)
        }
        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        mRecyclerView?.adapter = mRecycleAdapter
        // Any touch on the list dispatches "responsesearchkeybord". Returning false leaves the
        // touch unconsumed, so scrolling and item clicks still work.
        mRecyclerView?.setOnTouchListener { _, _ ->
            EventManager.instance.dispatcher("responsesearchkeybord")
            false
        }

        mNotFoundTextView = v.findViewById<View>(R.id.not_found_text) as TextView

        // These three registrations match the cases in onEventListener and stay in place until
        // onDestroy.
        EventManager.instance.addEventListener("responsesearch",this,false);
        EventManager.instance.addEventListener("responsesearchrefine",this,false);
        EventManager.instance.addEventListener("responsesearchclear",this,false);

        return v
    }

    override fun onEventListener(pType: String?, pData: Any?) {

        // Events that arrive while the fragment is detached, has no activity, or carry no type are
        // ignored.
        if (this.isDetached || activity == null || pType == null) {
            return
        }

        when (pType) {
            "responsesearch" -> {
                if (pData == null) {
                    return
                }

                // The payload must be a SearchTitleListVO; any other type throws
                // ClassCastException here.
                val vo  = pData as SearchTitleListVO
                mNotFoundTextView?.visibility = if(vo.officialTitleList.size <= 0) View.VISIBLE else View.GONE

                // The adapter stores this same ArrayList, not a copy.
                mRecycleAdapter?.setContesntList(vo.officialTitleList)
            }
            "responsesearchclear" -> {
                mNotFoundTextView?.visibility = View.VISIBLE

                // clearList empties, in place, the list last handed to the adapter. If that list
                // came from a "responsesearch" payload, that payload's officialTitleList is
                // emptied as well.
                mRecycleAdapter?.clearList()
            }
            "responsesearchrefine" -> {
                if (pData == null) {
                    return
                }

                mNotFoundTextView?.visibility = View.GONE

                val vo = pData as SearchTitleListVO
                // Kotlin's filter builds an ArrayList, so the cast holds. vo.message serves as the
                // keyword: for example, three titles of which one passes search(keyword) leave a
                // one-item list, and the not-found text stays hidden.
                val contentList = refine(vo.officialTitleList, vo.message) as ArrayList<TitleVO>
                mNotFoundTextView?.visibility = if(contentList.size > 0) View.GONE else View.VISIBLE

                mRecycleAdapter?.setContesntList(contentList)
            }

        }
    }

    private fun refine(list : ArrayList<TitleVO> , keyword : String ) : List<TitleVO> {
        return list.filter {
            (it.search(keyword))
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removes this listener from every event it was registered for.
        EventManager.instance.removeEventListener(this)

    }

    private class MyAdapter(context:Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Stays null until the first setContesntList call, so getItemCount reports 0 before any
         * results arrive.
         */
        private var mContentList: ArrayList<TitleVO>? = null
        private var mContext = context

        fun setContesntList(pContentVo: ArrayList<TitleVO>)
        {
            mContentList = pContentVo
            notifyDataSetChanged()
        }

        fun clearList()
        {
            mContentList?.clear()
            notifyDataSetChanged()
        }

        // Inflates the row layout from xml when needed
        override public fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(mContext).inflate(R.layout.cell_list_store_title, parent, false)
            return CellListStoreTitleViewHolder(v)
        }

        override fun getItemCount(): Int {
            var count = 0
            mContentList?.let {
                count = it.size
            }
            return count
        }

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        override fun getItemId(position: Int): Long {
            return super.getItemId(position)
        }

        override public fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val myholder = holder as CellListStoreTitleViewHolder
            // titleVO can be null only if the list is null; an out-of-range position throws from
            // get.
            val titleVO :TitleVO? = mContentList?.get(position)

            myholder.setThumbnail(titleVO?.pathThumbnail)
            myholder.setTitle(titleVO?.title);
            myholder.setAuthor(titleVO?.artistName)

            titleVO?.let {
                val genreName = it.genreName
                val genreNo = it.genreNo
                // Only the first genre name and the first genre number are shown. The call is
                // skipped when either list is null or empty.
                if(genreName != null && genreNo != null && genreName.isNotEmpty() && genreNo.isNotEmpty()){
                    myholder.setGenre(genreName[0], genreNo[0])
                }
            }

            // Passes the title ID, which may be null, together with a fixed tag string to the
            // holder's click setup.
            myholder.setOnclick(mContext, titleVO?.titleID, "tw.storeApp.search.slcTitle")
        }
    }
}
