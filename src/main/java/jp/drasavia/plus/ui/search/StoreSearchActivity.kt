/*
 * Lets the user pick a store genre or search store titles, switching between a genre list shown
 * for an empty query and a results container shown once a search runs. Search requests go through
 * ApiUtil, and results reach the fragment in the container only as EventManager string events:
 * "responsesearch", "responsesearchrefine" and "responsesearchclear". searchData, its response
 * callbacks and showCategory share mSearchWord and mResultVO as the state of the current search.
 * The search field exists only after onCreateOptionsMenu, so code running earlier sees mSearchView
 * as null. Genres are requested in onCreate and arrive back through the "responsestorecategory"
 * event.
 */
package jp.drasavia.plus.ui.search

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import androidx.viewpager.widget.ViewPager

import java.io.Serializable

import jp.drasavia.manager.EventManager
import jp.drasavia.network.Api
import jp.drasavia.network.ConnectState
import jp.drasavia.network.NetworkState
import jp.drasavia.plus.R
import jp.drasavia.plus.data.CategoryListVO
import jp.drasavia.plus.data.SearchTitleListVO
import jp.drasavia.plus.manager.RequestManager
import jp.drasavia.plus.network.ApiUtil
import jp.drasavia.plus.ui.common.base.BaseActivity
import jp.drasavia.plus.ui.views.GenreLayoutView
import jp.drasavia.plus.ui.views.PagerSlidingTabStrip
import jp.drasavia.plus.utils.DrasaviaUtil
import jp.drasavia.plus.utils.NClickUtil
import jp.drasavia.utils.ToastUtil

class StoreSearchActivity : BaseActivity(), EventManager.IEventListener, GenreLayoutView.OnGenreClickListener, ViewPager.OnPageChangeListener {
    private var mGenreLayout: GenreLayoutView? = null
    private var mSlidingTabStrip: PagerSlidingTabStrip? = null
    private var mContainer: FrameLayout? = null
    private var mSearchView: SearchView? = null
    private var mSearchAutoComplete: SearchView.SearchAutoComplete? = null
    /**
     * Parsed result for mSearchWord. It is null in category mode, while a request is pending and
     * after a not-found response.
     */
    var mResultVO: SearchTitleListVO? = null
    /**
     * Word of the last request sent. showCategory and network errors reset it to empty, which
     * turns off local refining.
     */
    private var mSearchWord = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.store_search)
        supportActionBar!!.title = ""
        mGenreLayout = findViewById<View>(R.id.genre_select_view) as GenreLayoutView?
        mGenreLayout?.setOnGenreClickListener(this)
        // Touching the genre list takes focus from the search field, and returning false lets the
        // list handle the touch itself.
        mGenreLayout?.setOnTouchListener { v, event ->
            try {
                mSearchView?.clearFocus()
            } catch (e: NullPointerException) {
            }
            false
        }
        mContainer = findViewById<View>(R.id.container) as FrameLayout
        // Only the first creation adds the fragment; after recreation the fragment manager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, StoreSearchResultFragment.getInstance()).commit()
        }
        showCategory()
        // Both listeners stay registered until onDestroy removes this activity from EventManager.
        EventManager.instance.addEventListener("responsestorecategory", this, true)
        EventManager.instance.addEventListener("responsesearchkeybord", this, true)
        // With null, this only sends the category request; initData runs again with the data when
        // "responsestorecategory" arrives.
        initData(null)
    }

    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.search_input_mune, menu)
        val menuItem = menu?.findItem(R.id.menu_search)
        // The menu_search item must carry a SearchView action view, otherwise this cast throws.
        mSearchView = MenuItemCompat.getActionView(menuItem) as SearchView
        // Keeps the field expanded instead of collapsing it to an icon.
        mSearchView!!.setIconifiedByDefault(false)
        mSearchView!!.setSubmitButtonEnabled(false)
        val search_mag_icon = mSearchView!!.findViewById<View>(R.id.search_mag_icon) as ImageView
        search_mag_icon.setImageResource(R.drawable.search)
        val close_btn = mSearchView!!.findViewById<View>(R.id.search_close_btn) as ImageView
        close_btn.setImageResource(R.drawable.search_close)
        val filed: View? = mSearchView!!.findViewById(R.id.search_plate)
        filed?.setBackgroundResource(R.drawable.input_text_search)
        mSearchView!!.queryHint = getString(R.string.hint_search)
        mSearchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchData(query ?: "")
                if (mSearchView != null) mSearchView!!.clearFocus()
                // Returning false leaves the submit to the SearchView's default handling after the
                // search is started.
                return false
            }

            override fun onQueryTextChange(query: String?): Boolean {
                val text = query ?: ""
                // For example, "" shows the genre list, "a" does nothing, and "ab" searches. Each
                // later keystroke searches again, either through a request or by local refining.
                if (text.length == 0) {
                    showCategory()
                    return false
                } else if (text.length < 2) {
                    return false
                }
                searchData(text)
                return false
            }
        })
        mSearchView!!.isFocusable = true
        mSearchAutoComplete = mSearchView!!.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text) //EditText
        mSearchAutoComplete?.setHintTextColor(getResColor(R.color.g_50))
        mSearchAutoComplete?.setTextColor(getResColor(R.color.g_30))
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        if (id == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs whenever the window gains or loses focus, so the search field does not keep focus
        // when the screen returns.
        mSearchView?.clearFocus()
    }

    private fun showCategory() {
        mGenreLayout?.visibility = View.VISIBLE
        mGenreLayout?.fullScroll(View.FOCUS_UP)
        mSlidingTabStrip?.visibility = View.GONE
        mContainer?.visibility = View.GONE
        // Clearing both fields means the next word is always sent as a fresh request and never
        // refined from an old result.
        mResultVO = null
        mSearchWord = ""
    }

    private fun showSearchResult() {
        mGenreLayout?.visibility = View.GONE
        mSlidingTabStrip?.visibility = View.VISIBLE
        mContainer?.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        EventManager.instance.removeEventListener(this)
    }

    private fun searchData(searchWord: String) {
        showSearchResult()
        if (mSearchWord === searchWord && mResultVO == null) {
            EventManager.instance.dispatcher("responsesearch", mResultVO)
        }
        // A longer word containing the previous one is filtered locally instead of requested again
        if (!TextUtils.isEmpty(mSearchWord) && searchWord.indexOf(mSearchWord) != -1 && mResultVO != null) {
            if (mResultVO != null) {
                mResultVO!!.message = searchWord
            }
            EventManager.instance.dispatcher("responsesearchrefine", mResultVO)
            return
        }
        if (NetworkState.getIns()!!.isNetworkConnected) {
            // Tells listeners to drop the shown results before the new request goes out.
            EventManager.instance.dispatcher("responsesearchclear")
            // The word is recorded as soon as the request is sent, before any response, so words
            // typed meanwhile that extend it take the refine path above once its result arrives.
            mSearchWord = searchWord
            mResultVO = null
            ApiUtil.getIns().getStoreSearchTitleList(searchWord, object : Api.IResponseListener {
                override fun onComplete(ret: String?, delivery: Any?) {
                    // A response for a word other than the latest one requested is dropped. This
                    // way a slow earlier request cannot replace newer results or state.
                    if (searchWord != mSearchWord) return
                    mResultVO = SearchTitleListVO(ret)
                    EventManager.instance.dispatcher("responsesearch", mResultVO)
                }

                // NOT_FOUND shows empty results; other error states show an error message and
                // allow the word to be searched again.
                override fun onError(state: ConnectState?, errorMessage: String?, ret: String?, delivery: Any?) {
                    if (searchWord != mSearchWord) return
                    if (state == ConnectState.NOT_FOUND) {
                        onNotFound()
                    } else {
                        mSearchWord = ""
                        ToastUtil.show(R.string.network_connect_err_msg)
                    }
                }

                fun onNotFound() {
                    EventManager.instance.dispatcher("responsesearchclear")
                    // Sets the counts of both result tabs, positions 0 and 1, to zero. mSearchWord
                    // is kept, but mResultVO stays null, so longer words still send new requests.
                    setTotalCnt(0, 0)
                    setTotalCnt(1, 0)
                    mResultVO = null
                }
            })
        } else {
            ToastUtil.show(R.string.network_connect_err_msg)
        }
    }

    private fun initData(vo: CategoryListVO?) {
        if (vo != null) {
            // Fills the genre list for the official-search use once the category data has arrived.
            mGenreLayout?.init(vo, GenreLayoutView.UseType.OfficialSearch)
        } else {
            RequestManager.instance.requestStoreCategory(true)
        }
    }

    override fun onEventListener(type: String?, data: Any?) {
        if (type === "responsestorecategory") {
            // The category event carries a CategoryListVO. The keyboard event only takes focus off
            // the search field.
            initData(data as CategoryListVO)
        } else if (type === "responsesearchkeybord") {
            mSearchView?.clearFocus()
        }
    }

    override fun onSelectGenre(vo: CategoryListVO.CategoryVO?) {
        // Returns early, opening nothing, when DrasaviaUtil.enableClickFastCheck() returns false.
        if (!DrasaviaUtil.enableClickFastCheck()) return
        // The genre number is logged as a string. A null genre gives "null".
        NClickUtil.nclick("tw.storeApp.search.genre", "", "", vo?.genreNo.toString() + "")
        val intent = Intent(this, ToonGenreResultActivity::class.java)
        // Opens the genre result screen with its number, its name and an initial tab index of 2.
        intent.putExtra("genreno", vo?.genreNo as Serializable?)
        intent.putExtra("genrename", vo?.genreName)
        intent.putExtra("inittab", 2)
        startActivity(intent)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {
        // Switching pages takes focus off the search field.
        if (mSearchView != null) mSearchView!!.clearFocus()
    }

    override fun onPageScrollStateChanged(state: Int) {}
    fun setTotalCnt(position: Int, cnt: Int) {
        // The position indexes both the tab views and ToonGenreResultPagerAdapter.TITLES. If no
        // tab view is at that index, nothing changes.
        val tabView = mSlidingTabStrip?.tabsContainer?.getChildAt(position) as TextView?
        if (tabView != null) {
            // For example, a tab whose title resource reads "Title" and a count of 0 is labelled
            // "Title(0)".
            tabView.text = getString(ToonGenreResultPagerAdapter.TITLES[position]) + "(" + cnt + ")"
        }
    }

    override fun onResume() {
        super.onResume()
        // Reports the StoreSearch parameter through NClickUtil.lcs on every resume, not only on
        // first display.
        NClickUtil.lcs(applicationContext, NClickUtil.LcsParamerter.StoreSearch)
    }
}
