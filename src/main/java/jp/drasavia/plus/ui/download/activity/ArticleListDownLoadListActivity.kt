/*
 * Shows the download list screen: a styled toolbar with a back arrow over a view pager of
 * DownloadHistoryFragment pages, with the tab strip set up but hidden. The pager adapter remembers
 * the last fragment it handed out or instantiated. The back-key handler reads that fragment so
 * that, while it is in edit mode, back leaves edit mode instead of closing the screen. Each resume
 * reports the DownloadList parameter through NClickUtil.lcs.
 */
package jp.drasavia.plus.ui.download.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.google.android.material.tabs.TabLayout
import jp.drasavia.plus.R
import jp.drasavia.plus.ui.common.base.BaseActivity
import jp.drasavia.plus.utils.NClickUtil
import jp.drasavia.ui.common.view.DrasaviaViewPager

class ArticleListDownLoadListActivity: BaseActivity() {

      override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.article_download_list_activity)

            // The toolbar is styled first and then installed as the support action bar, so the
            // action bar calls below act on this toolbar.
            findViewById<Toolbar>(R.id.act_download_hist_toolbar).setTitle(R.string.download_list);
            findViewById<Toolbar>(R.id.act_download_hist_toolbar).setTitleTextColor(getResColor(R.color.g_15));
            findViewById<Toolbar>(R.id.act_download_hist_toolbar).setBackgroundColor(getResColor(R.color.white));

            setSupportActionBar(findViewById<Toolbar>(R.id.act_download_hist_toolbar))

            // supportActionBar is nullable; each setting uses ?. so a missing action bar just
            // skips it.
            val act = supportActionBar
            act?.setHomeAsUpIndicator(R.drawable.ic_ab_back_gray)

            val aba = supportActionBar
            aba?.setDisplayHomeAsUpEnabled(true)

            val abs = supportActionBar
            abs?.setDisplayShowTitleEnabled(true)

            // Keeps up to two pages on each side alive, though with PAGE_CNT 1 the adapter offers
            // only one page.
            findViewById<DrasaviaViewPager>(R.id.act_download_hist_viewpager).setOffscreenPageLimit(2)
            findViewById<DrasaviaViewPager>(R.id.act_download_hist_viewpager).setAdapter(DownloadListPagerAdapter(this, supportFragmentManager))
            findViewById<TabLayout>(R.id.act_download_hist_tabs).setBackgroundColor(getResColor(R.color.white));
            // Tabs are built from the adapter's getPageTitle values.
            findViewById<TabLayout>(R.id.act_download_hist_tabs).setupWithViewPager(findViewById<DrasaviaViewPager>(R.id.act_download_hist_viewpager))

            val tabLayout = findViewById<TabLayout>(R.id.act_download_hist_tabs)
            tabLayout.setTabMode(TabLayout.MODE_FIXED)
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL)
            // The tab strip stays hidden, so the single page is shown without tabs.
            tabLayout.setVisibility(View.GONE)
      }

      override fun onResume() {
            super.onResume()
            // Runs on every resume, including a return from another screen.
            NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.DownloadList);
      }

      /**
       * Only forwards to the base class.
       */
      override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
      }

      // 하드웨어 뒤로가기 버튼 이벤트
      override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
            // Back consumes the event (returns true) only when the current page is in edit mode,
            // after switching it out with changeView(false); any other key, or back outside edit
            // mode, gets the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                  val viewpager = findViewById<DrasaviaViewPager>(R.id.act_download_hist_viewpager)
                  // The cast relies on the adapter set in onCreate being a
                  // DownloadListPagerAdapter.
                  val pagerAdapter = viewpager.getAdapter() as DownloadListPagerAdapter
                  val fa = pagerAdapter.getCurrentFragmnet()
                  if(fa != null && fa.mIsEditMode) {
                        fa.changeView(false)

                        return true
                  }
            }

            return super.onKeyDown(keyCode, event)
      }

      /**
       * Builds one DownloadHistoryFragment per page and records the latest one so the activity can
       * reach it.
       */
      inner class DownloadListPagerAdapter : FragmentPagerAdapter {
            /**
             * With a count of 1, only position 0 (HIST_TYPE_COMIC) is ever requested.
             */
            var PAGE_CNT = 1
             /**
              * The page positions double as the type argument passed to
              * DownloadHistoryFragment.newInstance.
              */
             val HIST_TYPE_COMIC = 0
             val HIST_TYPE_STORE = 1
            var mContext: Context
            /**
             * Set by both getItem and instantiateItem; with a single page it ends up holding that
             * page's fragment.
             */
            lateinit var fragment: DownloadHistoryFragment

            constructor(context: Context, fm: FragmentManager) : super(fm) {
                  this.mContext = context
            }

            override fun getCount(): Int {
                  return PAGE_CNT
            }

            /**
             * Position 0 gives a comic-type fragment and any other position a store-type one; for
             * example, position 1 maps to HIST_TYPE_STORE.
             */
            override fun getItem(position: Int): DownloadHistoryFragment {
                  val result: DownloadHistoryFragment

                  if (position == HIST_TYPE_COMIC) {
                        result = DownloadHistoryFragment.newInstance(HIST_TYPE_COMIC)
                  } else {
                        result = DownloadHistoryFragment.newInstance(HIST_TYPE_STORE)
                  }
                  fragment = result

                  return fragment
            }

            /**
             * Position 1 gets the store title; any other position, including 0, gets the official
             * title.
             */
            override fun getPageTitle(position: Int): CharSequence? {
                  // ViewPager using TabLayout which calls to getPageTitle to populate the tab layout's tabs
                  if (position == HIST_TYPE_STORE) {
                        return mContext.getResources().getString(R.string.globalmenu_store)
                  } else {
                        return mContext.getResources().getString(R.string.globalmenu_official)
                  }
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                  // Also covers a fragment the manager restored without calling getItem.
                  val item = super.instantiateItem(container, position)
                  // Every page must be a DownloadHistoryFragment, or this cast throws.
                  fragment = item as DownloadHistoryFragment
                  return item
            }

            /**
             * POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so
             * it instantiates the pages again instead of keeping them in place.
             */
            override fun getItemPosition(obj: Any): Int {
                  return PagerAdapter.POSITION_NONE
            }

            public fun getCurrentFragmnet(): DownloadHistoryFragment? {
                  return fragment
            }
      }
}
