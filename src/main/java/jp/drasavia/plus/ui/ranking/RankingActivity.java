/*
 * Shows the ranking screen: a toolbar with a back arrow and a search action, above scrollable tabs
 * bound to a ViewPager whose pages come from RankingPagerAdapter. On creation it registers for the
 * "responsecategory" event and asks RequestManager for the category list. It shows a progress
 * indicator that the page fragments hide once they have ranking data. The public fields hold state
 * shared with those fragments: the fetched ranking list and category list are stored here so every
 * page reuses one copy. Whenever an event arrives, it selects the tab named by the PARAM_KEY_TITLE
 * intent extra.
 */
package jp.drasavia.plus.ui.ranking;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.CategoryListVO;
import jp.drasavia.plus.data.OfficialRankingListVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.NClickUtil;

public class RankingActivity extends BaseActivity implements ViewPager.OnPageChangeListener, EventManager.IEventListener {
	/**
	 * Intent extra key holding text that direct() matches against the tab titles.
	 */
	public static String PARAM_KEY_TITLE = "param_key_title";
	private RankingPagerAdapter mRankingPagerAdapter;
	private ViewPager mViewPager;
	public TabLayout mTabLayout;
	public int mCurrentPage = 0;
	/**
	 * Ranking data cache shared by the page fragments, which write it when the ranking response
	 * arrives; while it is null, a page being shown requests it.
	 */
	public OfficialRankingListVO mOfficialRankingListVO;
	/**
	 * Category list delivered by the "responsecategory" event; the genre page reads it to group
	 * titles.
	 */
	public CategoryListVO mCategory;
	public int mPos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventManager.instance.addEventListener("responsecategory", this, false);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.ranking_main_layout);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.ranking_manga_title));
		toolbar.setTitleTextColor(getResources().getColor(R.color.g_15));
		setSupportActionBar(toolbar);

		ActionBar bar = getSupportActionBar();
		bar.setHomeAsUpIndicator(R.drawable.ic_ab_back);
		bar.setDisplayHomeAsUpEnabled(true);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// Keeps up to five pages on each side of the current one alive, so those fragments keep
		// their views and registered listeners while the user swipes between tabs.
		mViewPager.setOffscreenPageLimit(5);
		mRankingPagerAdapter = new RankingPagerAdapter(this, getSupportFragmentManager());
		mViewPager.setAdapter(mRankingPagerAdapter);

		mTabLayout = (TabLayout) findViewById(R.id.tabs);
		mTabLayout.setupWithViewPager(mViewPager);
		mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		mViewPager.setOnPageChangeListener(this);

		// A page fragment hides this once it has ranking data to show.
		ProgressManager.getIns().showProgress(this);
		// Users whose stored sex is "F" open on the Female tab instead of the first one.
		if(GlobalInfoUser.userSexChar.equals("F"))mViewPager.setCurrentItem(RankingPagerAdapter.Order.Female.getPosition());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem searchItem = menu.add(getString(R.string.pages_search));
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		searchItem.setIcon(R.drawable.search);

		// Returning false leaves the click unconsumed, so onOptionsItemSelected still runs; the
		// item's id is not home, so the screen stays open.
		searchItem.setOnMenuItemClickListener(clickedItem -> {
			NClickUtil.nclick("tw.ranking.SearchButton", "", "", "");
			ActivityUtil.startActivityToonSearch(getApplicationContext());
			return false;
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) finish();
		return super.onOptionsItemSelected(item);
	}

	private void initData() {
		RequestManager.instance.requestCategory(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mRankingPagerAdapter != null) {
			mRankingPagerAdapter.destory();
			mRankingPagerAdapter = null;
		}
		mViewPager = null;

		EventManager.instance.removeEventListener("responsecategory", this);
		System.gc();
	}

	// Selects the tab whose title contains the title passed in the intent
	private void direct() {
		String title = getIntent().getStringExtra(PARAM_KEY_TITLE);
		if(title == null || "".equals(title)) return;
		// i ends as the index of the first tab title that contains the text, or TITLES.length if
		// none does; for example, a match on the third title leaves i at 2.
		int i = 0;
		for(int resId : RankingPagerAdapter.TITLES) {
			if(getString(resId).contains(title)) break;
		i++;
		}

		// No match, or a match on the first tab, leaves the current page as it is.
		if(i == 0 || i == RankingPagerAdapter.TITLES.length) return;

		if(mViewPager != null) {
			mViewPager.setCurrentItem(i);
			// Scrolls the tab strip as well, so the selected tab is visible.
			mTabLayout.setScrollPosition(i, 0f, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.RankingManga);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// mCurrentPage and mPos both hold the index of the selected page.
		mCurrentPage = position;
		mPos = position;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consumes the hardware menu key instead of passing it on.
		if(keyCode == KeyEvent.KEYCODE_MENU) return true;

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onEventListener(String type, Object param) {
		// The category list is stored only for this type, but the tab jump below runs for every
		// event; runOnUiThread makes the view changes happen on the main thread, whichever thread
		// delivered the event.
		if(type == "responsecategory") {
			mCategory = (CategoryListVO) param;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				direct();
			}
		});
	}

}
