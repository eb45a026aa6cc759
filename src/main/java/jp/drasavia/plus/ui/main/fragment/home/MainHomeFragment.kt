/*
 * Shows the home screen as a tab strip over a view pager whose pages come from a list of MenuVo
 * entries. onCreateView inflates and binds the layout, links the tabs to the pager, installs
 * MyPagerAdapter on the child fragment manager, and watches the view model's menuList to size the
 * pager's off-screen page limit. MyPagerAdapter turns each MenuVo into a top, ranking or recommend
 * page and its tab title, and falls back to an empty BaseFragment or title when it has no list.
 */
package jp.drasavia.plus.ui.main.fragment.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import jp.drasavia.plus.R
import jp.drasavia.plus.ad.launcher.ADManager
import jp.drasavia.plus.data.MenuVo
import jp.drasavia.plus.databinding.FragmentMainHomeBinding
import jp.drasavia.plus.ui.adaptor.SmartFragmentStatePagerAdapter
import jp.drasavia.plus.ui.common.fragment.BaseFragment
import jp.drasavia.plus.ui.main.fragment.home.card.MainHomeTopFragment
import jp.drasavia.plus.ui.main.fragment.ranking.RankingListFragment
import jp.drasavia.plus.ui.main.fragment.recommend.RecommendListFragment
import jp.drasavia.plus.utils.NClickUtil
import jp.drasavia.plus.utils.obtainViewModel

class MainHomeFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(): MainHomeFragment {
            return MainHomeFragment()
        }
    }

    lateinit var viewModel: MainHomeViewModel
    lateinit var dataBinding: FragmentMainHomeBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result = inflater.inflate(R.layout.fragment_main_home, container, false)
        viewModel = obtainViewModel(MainHomeViewModel::class.java)

        val binding = FragmentMainHomeBinding.bind(result).apply {
            viewmodel = viewModel
            fragMainHomeTab.setupWithViewPager(fragMainHomeViewpager)
            fragMainHomeViewpager.adapter = MyPagerAdapter(childFragmentManager)
            // Ties the binding to the view's lifecycle, so LiveData used by the layout stops
            // updating once the view is destroyed.
            lifecycleOwner = viewLifecycleOwner
        }
        this.dataBinding = binding
        viewModel.menuList.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            it?.let {
                // Keeps every menu page alive off screen: with five menu entries the limit becomes
                // 5, so swiping between tabs does not recreate page fragments.
                dataBinding.fragMainHomeViewpager.offscreenPageLimit = it.size
            }
        })

        ADManager.getIns().bringInMainFragmentOfCreate(dataBinding.fragMainHomeTab, dataBinding.fragMainHomeViewpager)

        return result
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }


    override fun onResume() {
        super.onResume()
        activity?.let {
            // Runs on every resume, not only on first display, and is skipped when the fragment
            // has no activity.
            NClickUtil.lcs(it, NClickUtil.LcsParamerter.Home)
        }
    }

    class MyPagerAdapter(fragmentManager: FragmentManager) : SmartFragmentStatePagerAdapter(fragmentManager) {

        var list: List<MenuVo>? = null
        /**
         * Keeps only the MenuVo elements of the given list and refreshes the pages; a null list
         * leaves the current pages unchanged.
         */
        override fun <T : Any?> setPagerList(list: List<T>?) {
            if (list != null) {
                this.list = list.filterIsInstance<MenuVo>()
                notifyDataSetChanged()
            }
        }

        override fun getItem(position: Int): Fragment {
            val vo = list?.get(position)
            return if (list != null && vo != null) {
                // The top check runs before the ranking check, so an entry with type top and list
                // id ranking still becomes the top page.
                if (vo.type == "top") {
                    MainHomeTopFragment.newInstance()
                } else if (vo.listId == "ranking") {
                    RankingListFragment.newInstance(vo)
                } else {
                    RecommendListFragment.newInstance(vo)
                }
            } else {
                BaseFragment()
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            val vo = list?.get(position)
            return if (list == null || vo == null) {
                ""
            } else {
                list!![position].dispName ?: ""
            }
        }

        override fun getCount(): Int {
            return if (list == null) {
                0
            } else {
                list!!.size
            }
        }
    }
}
