/*
 * Shows a paged list of recommended titles for the MenuVo passed in its arguments, as a two-column
 * grid on tablets and a single column otherwise. newInstance stores the MenuVo and onCreateView
 * reads it, builds the adapter and binds the view model to the layout. onActivityCreated then
 * hands the same MenuVo to the view model, which starts loading the list. onDestroy detaches the
 * listeners set on the list and refresh views.
 */
package jp.drasavia.plus.ui.main.fragment.recommend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import jp.drasavia.manager.EventManager
import jp.drasavia.manager.PreferenceManager
import jp.drasavia.plus.R
import jp.drasavia.plus.data.MenuVo
import jp.drasavia.plus.databinding.FragmentMainHomeRecommendBinding
import jp.drasavia.plus.ui.common.fragment.BaseFragment
import jp.drasavia.plus.ui.dialog.GachaEventFragment
import jp.drasavia.plus.ui.main.GetScrollInfo
import jp.drasavia.plus.ui.search.ToonSearchActivity
import jp.drasavia.plus.utils.ActivityUtil
import jp.drasavia.plus.utils.NClickUtil
import jp.drasavia.plus.utils.obtainViewModel

class RecommendListFragment : BaseFragment() {
    /**
     * Read from the arguments in onCreateView and passed to the view model in onActivityCreated,
     * so it is null only if no MenuVo was supplied.
     */
    private var vo: MenuVo? = null

    /**
     * Cached after the first onCreateView, so the stored device preference is read at most once
     * per fragment instance.
     */
    private var isTablet: Boolean? = null

    private lateinit var adpater: RecommendListAdapter
    private lateinit var viewModel: RecommendListViewModel

    private lateinit var viewDataBinding: FragmentMainHomeRecommendBinding

    /**
     * Hides the ranking and bookshelf-edit items and shows the gacha and search items; the safe
     * calls skip any item missing from the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)
        val searchItem = menu.findItem(R.id.ranking_icon_menu)
        searchItem?.isVisible = false
        val gachaItem = menu.findItem(R.id.gacha_icon_menu)
        gachaItem?.isVisible = true
        val rankingItem = menu.findItem(R.id.search_icon_menu)
        rankingItem?.isVisible = true
        val editItem = menu.findItem(R.id.edit_bookshelf)
        editItem?.isVisible = false
    }

    /**
     * The click event is logged before each action starts, and the result always comes from super,
     * whether or not an item matched.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.search_icon_menu -> {
                NClickUtil.nclick("tw.weekList.SearchButton", "", "", "")
                ActivityUtil.startActivity(activity, ToonSearchActivity::class.java)
            }
            R.id.gacha_icon_menu -> {
                NClickUtil.nclick("tw.gacha.menu", "", "", "")
                GachaEventFragment.visibleGacha(activity)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_main_home_recommend, container, false)

        viewModel = this.obtainViewModel(RecommendListViewModel::class.java)
        vo = arguments?.getParcelable(MENU_VO)
        // A missing MenuVo or type falls back to "comic", and the resulting type is handed to the
        // adapter.
        val type = KWTypes.valueOf(vo?.type ?: "comic")
        adpater = RecommendListAdapter(type)
        if (isTablet == null) {
            // Any stored value other than "phone" counts as a tablet.
            isTablet = PreferenceManager.instance.pref(context?.applicationContext, "device.dat").getString("tablet") != "phone"
        }

        val binding = FragmentMainHomeRecommendBinding.bind(view)
        val activity = activity
        with(binding) {
            this.viewmodel = viewModel
            with(this.fragMainHomeListRecyclerview) {
                this.setHasFixedSize(true)
                if (activity is GetScrollInfo) {
                    // The hosting activity follows the list's scrolling only if it implements
                    // GetScrollInfo and returns a listener.
                    activity.getListener()?.let { this.addOnScrollListener(it) }
                }
                this.adapter = adpater
                layoutManager = when {
                    isTablet == true -> GridLayoutManager(this.context, 2)
                    else -> LinearLayoutManager(this.context)
                }
            }
            fragMainHomeListRefresh.setColorSchemeResources(R.color.primary)
            // Lets the layout's LiveData bindings follow the view's lifecycle rather than the
            // fragment's.
            this.lifecycleOwner = viewLifecycleOwner
        }

        viewDataBinding = binding

        setHasOptionsMenu(true)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView has set viewModel and vo; the posted MenuVo starts the
        // repository load.
        viewModel.start(vo)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventManager.instance.dispatcher("mainhomedestroy")
    }

    override fun onDestroy() {
        // Relies on onCreateView having set viewDataBinding; otherwise this lateinit access
        // throws.
        with(viewDataBinding) {
            with(fragMainHomeListRecyclerview) {
                clearOnScrollListeners()
                clearOnChildAttachStateChangeListeners()
            }
            with(fragMainHomeListRefresh) {
                setOnRefreshListener(null)
                clearDisappearingChildren()
            }
        }
        setMenuVisibility(false)
        super.onDestroy()
    }

    companion object {
        const val MENU_VO = "menu_vo"
        fun newInstance(data : MenuVo) = RecommendListFragment().apply {
            arguments = Bundle().apply {
                putParcelable(MENU_VO, data)
            }
        }
    }
}
