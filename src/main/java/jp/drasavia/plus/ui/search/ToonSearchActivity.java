/*
 * Lets the user search titles by keyword or browse by genre, switching between a genre grid and a
 * tabbed result pager. The SearchView built in onCreateOptionsMenu drives searchData, which
 * answers from the cached mResultVO where it can and otherwise fetches from ApiUtil; results are
 * broadcast as EventManager events. Genre categories are requested through RequestManager and
 * arrive as a "responsecategory" event, which calls initData again with the list. Picking a genre
 * opens ToonGenreResultActivity. The event listeners registered in onCreate are removed in
 * onDestroy.
 */
package jp.drasavia.plus.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import jp.drasavia.manager.EventManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.CategoryListVO;
import jp.drasavia.plus.data.SearchTitleListVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.views.GenreLayoutView;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.ToastUtil;

public class ToonSearchActivity extends BaseActivity implements GenreLayoutView.OnGenreClickListener, EventManager.IEventListener,  ViewPager.OnPageChangeListener {

	public static final String REFELER_KEY      = "refeler_key";
	public static final int REFELER_OFFICIAL    = 0;
	public static final int REFELER_CHALLENGE   = 1;

	private GenreLayoutView mGenreLayout;
	private ViewPager mViewPager;
	private TabLayout tabLayout;
	private SearchView mSearchView;
	public SearchTitleListVO mResultVO;
	private int mRefeler;
	private String mSearchWord = "";



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mRefeler picks the tab the pager starts on and, in onSelectGenre, the tab the genre
		// screen opens on. It defaults to REFELER_OFFICIAL.
		mRefeler = getIntent().getIntExtra(REFELER_KEY, REFELER_OFFICIAL);
		setContentView(R.layout.toon_search);
		super.includeToolBar(null);

		mGenreLayout = (GenreLayoutView) findViewById(R.id.genre_select_view);
		mGenreLayout.setOnGenreClickListener(this);
		// Touching the genre grid drops the search field's focus. Returning false lets the grid
		// still handle the touch, and the try catches the case where onCreateOptionsMenu has not
		// yet set mSearchView.
		mGenreLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				try {
					mSearchView.clearFocus();
				} catch(Exception e){
					e.printStackTrace();
				}
				return false;
			}
		});

		mViewPager = (ViewPager) findViewById(R.id.pager);
		ToonSearchResultPagerAdapter prPagerAdapter =  new ToonSearchResultPagerAdapter(this, getSupportFragmentManager());
		mViewPager.setAdapter(prPagerAdapter);


		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(mViewPager);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setVisibility(View.VISIBLE);

		tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
		mViewPager.addOnPageChangeListener(this);

		// The screen starts in genre mode, with the result tabs hidden and no cached search.
		showCategory();

		EventManager.instance.addEventListener("responsecategory", this, true);
		EventManager.instance.addEventListener("responsesearchkeybord", this, true);

		//From Challenge
		if(mRefeler != 0) {
			mViewPager.setCurrentItem(mRefeler);
		}

		// Passing null sends the category request; the list arrives later through onEventListener.
		initData(null);
	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_input_mune, menu);
		MenuItem actionMenuItem =  menu.findItem(R.id.menu_search);
		mSearchView = (SearchView) MenuItemCompat.getActionView(actionMenuItem);
		// The field is shown expanded rather than as an icon. Search runs on typing and on
		// keyboard submit, not through a submit button.
		mSearchView.setIconifiedByDefault(false);
		mSearchView.setSubmitButtonEnabled(false);

		ImageView magIconView = ((ImageView) mSearchView.findViewById(R.id.search_mag_icon));
		magIconView.setImageResource(R.drawable.search);

		ImageView xButton = ((ImageView) mSearchView.findViewById(R.id.search_close_btn));
		xButton.setImageResource(R.drawable.search_close);
		mSearchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.input_text_search);

		mSearchView.setQueryHint(getString(R.string.hint_search));
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String input) {
				searchData(input);
				mSearchView.clearFocus();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				// Typing drives the search: clearing the text returns to the genre grid, a single
				// character does nothing, and two or more characters search. For example, "a" is
				// ignored and "ab" sends a search.
				if (query.length() == 0) {
					showCategory();
					return false;
				}
				if (query.length() < 2) {
					return false;
				}
				searchData(query);
				return false;
			}
		});
		mSearchView.setFocusable(true);
		SearchView.SearchAutoComplete s =  ((SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text));
		s.setHintTextColor(getResources().getColor(R.color.g_50));
		s.setTextColor(getResources().getColor(R.color.g_30));
		mSearchView.requestFocusFromTouch();
		return true;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if(mSearchView != null) {
			mSearchView.clearFocus();
		}
	}
	/**
	 * Besides switching views, this forgets the cached result and word, so the next search cannot
	 * reuse them and goes to the network.
	 */
	private void showCategory() {
		mGenreLayout.setVisibility(View.VISIBLE);
		mGenreLayout.fullScroll(View.FOCUS_UP);

		tabLayout.setVisibility(View.GONE);
		mViewPager.setVisibility(View.GONE);


		mResultVO = null;
		mSearchWord = "";
	}

	private void showSearchResult() {

		mGenreLayout.setVisibility(View.GONE);
		tabLayout.setVisibility(View.VISIBLE);
		mViewPager.setVisibility(View.VISIBLE);
	}


	@Override
	protected void onResume() {
		super.onResume();
		NClickUtil.lcs(this.getApplicationContext(), NClickUtil.LcsParamerter.Search);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.instance.removeEventListener(this);
	}

	private void searchData(String input) {

		showSearchResult();

		// There are three cases. The same word with a cached result dispatches that result again
		// as "responsesearch". A word that contains the previous one, such as "ab" then "abc",
		// dispatches the cached result as "responsesearchrefine" with the new text in message and
		// sends no request. Any other word sends a fetch if the network is up, and otherwise shows
		// a toast.
		if(mSearchWord.equals(input) && mResultVO != null) {
			if(mResultVO != null) {
				EventManager.instance.dispatcher("responsesearch", mResultVO);
			}
		}else if (mResultVO != null && !mSearchWord.equals("")  && input.indexOf(mSearchWord) != -1) { // 이전 검색어를 포함할 경우 refain
			// The refine case does not update mSearchWord, so later input is still compared with
			// the word whose result was fetched.
			if(mResultVO != null) {
				mResultVO.message = input;
				EventManager.instance.dispatcher("responsesearchrefine", mResultVO);
			}
		} else if (NetworkState.getIns().isNetworkConnected()) {
			// Listeners are told to clear first. The cache is dropped so that, while the request
			// is pending, neither of the cached branches above can serve an old result.
			EventManager.instance.dispatcher("responsesearchclear");
			mResultVO = null;
			ApiUtil.getIns().getSearchTitleList(input, new Api.IResponseListener() {
				@Override
				public void onComplete(String data, Object obj) {
					if (!input.equals(mSearchWord)) {
						return;
					}
					mResultVO = new SearchTitleListVO(data);
					EventManager.instance.dispatcher("responsesearch", mResultVO);
				}

				@Override
				public void onError(ConnectState state, String code, String message, Object extra) {
					if (!input.equals(mSearchWord)) {
						return;
					}
					// NOT_FOUND sets the counts of tabs 0 and 1 to zero and keeps no cached
					// result. Other errors change nothing.
					if (state == ConnectState.NOT_FOUND) {
						setTotalCnt(0, 0);
						setTotalCnt(1, 0);
						mResultVO = null;
					} else if (ConnectState.NOT_CONNECT == state) {
						// Nothing To Do
					}
				}
			});

			// The word is stored when the request is sent, not when it returns. A longer query
			// typed while the request is pending sends its own request, and a response for an
			// older word is ignored.
			mSearchWord = input;
		} else {
			ToastUtil.show( R.string.network_connect_err_msg );
		}
	}



	/**
	 * With a list, this fills the genre grid for official search. With null, it asks
	 * RequestManager for the categories instead.
	 */
	public void initData(CategoryListVO list) {

		if(list != null){
			mGenreLayout.init(list, GenreLayoutView.UseType.OfficialSearch);
		}else{
			RequestManager.instance.requestCategory(true);
		}
	}

	@Override
	public void onEventListener(String type, Object obj) {
		//API CALL BACK
		if(type == "responsecategory")
		{
			initData((CategoryListVO) obj);
		}
		else if(type == "responsesearchkeybord")
		{
			mSearchView.clearFocus();
		}
	}

	@Override
	public void  onSelectGenre(CategoryListVO.CategoryVO r) {
		// When the click check fails, the selection is ignored and no screen opens.
		if( !DrasaviaUtil.enableClickFastCheck()){
			return;
		}
		//genreno, genrename
		NClickUtil.nclick("tw.search.genre", "", "", String.valueOf(r.genreNo));

		Intent intent = new Intent(this, ToonGenreResultActivity.class);
		intent.putExtra("genreno", r.genreNo);
		intent.putExtra("genrename", r.genreName);

		int tab = 0;
		// Any mRefeler other than REFELER_OFFICIAL opens the genre screen on tab 1.
		if (mRefeler == REFELER_OFFICIAL) {
			tab = 0;
		}
		else {
			tab = 1;
		}

		intent.putExtra("inittab", tab );
		startActivity(intent);
	}






	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		if(mViewPager != null) {
			mViewPager.setCurrentItem(position);
		}
		if(mSearchView != null) {
			mSearchView.clearFocus();
		}
	}

	public void setTotalCnt(int position, int cnt) {
		// Labels the tab with its title and count; for example, cnt 5 gives the title followed by
		// " ( 5 ) ". position must be a valid index into both TITLES and the tab layout.
		tabLayout.getTabAt(position).setText(getString(ToonGenreResultPagerAdapter.TITLES[position]) + " ( " + cnt + " ) ");
	}
}
