/*
 * Shows a ranking list of titles for the MenuVo passed in its arguments, in a RecyclerView laid
 * out as a two-column grid on tablets and a single column otherwise. newInstance stores the MenuVo
 * in the arguments, and onCreateView reads it back, builds the adapter with a tap handler and
 * binds the layout to RankingListViewModel. onActivityCreated then hands the MenuVo to
 * viewModel.start, which drives the paged items and refresh state the bound layout can read.
 * Tapping a title opens its article list only for the "comic" menu type, and the options menu
 * shows gacha and search while hiding ranking and bookshelf editing.
 */
package jp.drasavia.plus.ui.main.fragment.ranking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.drasavia.manager.EventManager
import jp.drasavia.manager.PreferenceManager
import jp.drasavia.plus.R
import jp.drasavia.plus.data.MenuVo
import jp.drasavia.plus.data.OfficialRankingListVO
import jp.drasavia.plus.databinding.FragmentMainHomeRankingBinding
import jp.drasavia.plus.ui.adaptor.HeaderInfo
import jp.drasavia.plus.ui.adaptor.MyPagedListAdapter
import jp.drasavia.plus.ui.common.fragment.BaseFragment
import jp.drasavia.plus.ui.common.viewholder.ComicRankViewHolder
import jp.drasavia.plus.ui.dialog.GachaEventFragment
import jp.drasavia.plus.ui.main.GetScrollInfo
import jp.drasavia.plus.ui.search.ToonSearchActivity
import jp.drasavia.plus.utils.ActivityUtil
import jp.drasavia.plus.utils.NClickUtil
import jp.drasavia.plus.utils.obtainViewModel

class RankingListFragment : BaseFragment() {
    /**
     * Handed through the adapter to each ComicRankViewHolder so that a tapped row reaches the
     * fragment's navigation code.
     */
    interface ClickListener {
        fun onClick(vo: OfficialRankingListVO.RankingTitleVO)
    }

    private lateinit var viewDataBinding: FragmentMainHomeRankingBinding
    private lateinit var adpater: RecyclerViewListAdapter
    private var menuVo: MenuVo? = null
    /**
     * Null until first worked out in onCreateView, and then kept, so a later view recreation on
     * the same instance skips the preference lookup.
     */
    private var isTablet: Boolean? = null

    private lateinit var viewModel: RankingListViewModel

    /**
     * Items are looked up by id and the safe calls let a menu that lacks any of these ids pass
     * without error.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)
        val rankingItem = menu.findItem(R.id.ranking_icon_menu)
        rankingItem?.isVisible = false
        val gachaMenuItem = menu.findItem(R.id.gacha_icon_menu)
        gachaMenuItem?.isVisible = true
        val searchMenuItem = menu.findItem(R.id.search_icon_menu)
        searchMenuItem?.isVisible = true
        val deleteMenuItem = menu.findItem(R.id.edit_bookshelf)
        deleteMenuItem?.isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.gacha_icon_menu -> {
                NClickUtil.nclick("tw.gacha.menu", "", "", "")
                GachaEventFragment.visibleGacha(this.activity)
            }
            R.id.search_icon_menu -> {
                NClickUtil.nclick("tw.weekList.SearchButton", "", "", "")
                ActivityUtil.startActivity(this.activity, ToonSearchActivity::class.java)
            }
        }
        // Returns the superclass result even after the gacha or search action has been handled
        // above.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_main_home_ranking, container, false)
        viewModel = obtainViewModel(RankingListViewModel::class.java)

        // Read before the adapter is built because both the adapter and the tap handler branch on
        // its type; it stays null when the fragment was not made through newInstance.
        menuVo = arguments?.getParcelable(MENU_VO)
        adpater = RecyclerViewListAdapter(menuVo, object : ClickListener {
            override fun onClick(vo: OfficialRankingListVO.RankingTitleVO) {
                // Only the "comic" type navigates, and other types ignore taps; the title id goes
                // both to the article list and to the click log.
                when (menuVo?.type) {
                    "comic" -> {
                        ActivityUtil.startActivityArticleList(this@RankingListFragment.activity, vo.titleID)
                        NClickUtil.nclick("tw.ranking.slcTitle", "", vo.titleID.toString(), "")
                    }
                }
            }
        })
        if (isTablet == null) {
            // Any stored value other than "phone" counts as a tablet, and so does a missing one if
            // getString returns null, since null != "phone" is true.
            isTablet = PreferenceManager.instance.pref(context?.applicationContext, "device.dat")
                .getString("tablet") != "phone"
        }

        FragmentMainHomeRankingBinding.bind(root).also {
            it.viewmodel = viewModel
            it.fragMainHomeListRecyclerview.apply {
                setHasFixedSize(true)
                // Attaches the hosting activity's shared scroll listener when the activity offers
                // one, so scrolling in this list reaches it.
                if (activity is GetScrollInfo) {
                    val getScrollInfo = (activity as GetScrollInfo).getListener()
                    getScrollInfo?.let { addOnScrollListener(it) }
                }
                adapter = adpater
                // On a tablet, for example, items 0 and 1 share the first row and items 2 and 3
                // the second.
                layoutManager = if (isTablet == true) {
                    GridLayoutManager(context, 2)
                } else {
                    LinearLayoutManager(context)
                }
            }
            it.fragMainHomeListRefresh.setColorSchemeResources(R.color.primary)
            // Ties bound LiveData to the view's lifecycle, so updates stop once this view is
            // destroyed.
            it.lifecycleOwner = viewLifecycleOwner
            viewDataBinding = it
        }
        this.setHasOptionsMenu(true)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Starts loading only once the view and binding exist, using the menuVo read in
        // onCreateView.
        viewModel.start(this.menuVo)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventManager.instance.dispatcher("mainhomedestroy")
    }

    override fun onDestroy() {
        // Relies on viewDataBinding having been set by onCreateView, since the lateinit property
        // throws if it was never assigned.
        viewDataBinding.fragMainHomeListRecyclerview.clearOnScrollListeners()
        viewDataBinding.fragMainHomeListRecyclerview.clearOnChildAttachStateChangeListeners()
        viewDataBinding.fragMainHomeListRefresh.apply {
            setOnRefreshListener(null)
            clearDisappearingChildren()
        }
        setMenuVisibility(false)

        super.onDestroy()
    }

    /**
     * Rows count as the same item when their titleID matches, and are redrawn when the items are
     * not equal.
     */
    class RecyclerViewListAdapter(var vo: MenuVo?, var listener: ClickListener) : MyPagedListAdapter<OfficialRankingListVO.RankingTitleVO>(
        POST_COMPARATOR
    ) {
        companion object {
            val POST_COMPARATOR = object : DiffUtil.ItemCallback<OfficialRankingListVO.RankingTitleVO>() {
                override fun areItemsTheSame(oldItem: OfficialRankingListVO.RankingTitleVO, newItem: OfficialRankingListVO.RankingTitleVO): Boolean =
                    oldItem.titleID == newItem.titleID

                override fun areContentsTheSame(oldItem: OfficialRankingListVO.RankingTitleVO, newItem: OfficialRankingListVO.RankingTitleVO): Boolean =
                    oldItem == newItem
            }
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Both branches create a ComicRankViewHolder, so every menu type gets the same row
            // view.
            return when (vo?.type) {
                "comic" -> ComicRankViewHolder.create(parent)
                else -> ComicRankViewHolder.create(parent)
            }
        }

        override fun setHeader(headerInfo: HeaderInfo) {
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ComicRankViewHolder) {
                // A paged list can return null placeholders while a page is loading, and those
                // positions are left unbound.
                getItem(position)?.let { holder.bind(position, it, listener) }
            }
        }
    }

    companion object {
        const val MENU_VO = "menu_vo"

        /**
         * Carries the MenuVo in the arguments so that onCreateView can read it back, including
         * after the fragment is recreated.
         */
        fun newInstance(data: MenuVo) = RankingListFragment().apply {
            val bundle = Bundle()
            bundle.putParcelable(MENU_VO, data)
            arguments = bundle
        }

    }
}
