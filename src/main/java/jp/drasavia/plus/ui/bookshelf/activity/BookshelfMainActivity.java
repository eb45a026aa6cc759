/*
 * Shows the bookshelf as a full-screen activity: a toolbar with a back arrow, a drawer locked
 * shut, and a pager of three BookshelfListFragment pages tied to a tab strip. The start page and
 * the position inside it come from the launching intent, or from saved state after recreation, and
 * the page shown is saved back from the pager. Login and logout events from EventManager are
 * registered in onCreate and removed in onDestroy; they show or hide the tabs and free or hold
 * swiping. Selecting a page asks that page to refresh its progress through lcsProgress.
 */
package jp.drasavia.plus.ui.bookshelf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.view.DrasaviaViewPager;

public class BookshelfMainActivity extends BaseActivity implements EventManager.IEventListener {
	/**
	 * Tab indexes follow the page order built in setupViewPager: 0 is the manga page, 1 the
	 * challenge manga page and 2 the store page.
	 */
	public static int TAB_COMIC_BEST = 1;

	public static int TAB_COMIC = 0;
	public static int TAB_STORE = 2;

	private DrasaviaViewPager mViewPager;
    private String bannerImage;
    /**
     * Passed only to the page whose index equals tabPosition; every other page starts at 0.
     */
    private int contentPosition = 0;
	/** タブの種類 */
	private int tabPosition = 0;
	private TabLayout tabLayout;
	private Toolbar toolbar;
	private int bannerImageSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state is read before the intent so a recreated activity returns to the page the
		// user left; only this path reloads the login info from preferences.
		if (savedInstanceState != null) {
			this.contentPosition = savedInstanceState.getInt("bookshelf_index");
			this.tabPosition = savedInstanceState.getInt("bookshelf_page_index");
			GlobalInfoUser.getLoginInfoFromPreference();
		} else {
			// Both extras default to 0, so an intent without them opens the first page at its
			// start.
			this.contentPosition = getIntent().getIntExtra("bookshelf_index", 0);
			this.tabPosition = getIntent().getIntExtra("bookshelf_page_index", 0);
		}
		setContentView(R.layout.common_drawer_main_layout);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.pages_bookshelf));
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));

		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back_white);
		actionBar.setDisplayHomeAsUpEnabled(true);

		//開かないようにする
		((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		mViewPager = findViewById(R.id.viewpager);
		// Keeps one page alive on each side of the current one, so from the middle page all three
		// stay in memory.
		mViewPager.setOffscreenPageLimit(1);

		if (mViewPager != null) {
			setupViewPager(mViewPager, contentPosition, tabPosition);
			mViewPager.setOnListener(pagerListener);
		}

		tabLayout = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(mViewPager);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setVisibility(View.VISIBLE);

		EventManager.instance.addEventListener("login", this, false);
		EventManager.instance.addEventListener("logout", this, false);

		// The jump to a later tab is posted to the main looper so it runs after onCreate returns,
		// once the adapter and tabs are attached; tab 0 needs no jump because the pager starts
		// there.
		if (tabPosition != 0) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					mViewPager.setCurrentItem(tabPosition);
				}
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("bookshelf_index", contentPosition);
		// Saves the page actually on screen, so a swipe after launch survives recreation;
		// contentPosition is saved as it was received.
		savedInstanceState.putInt("bookshelf_page_index", mViewPager != null ? mViewPager.getCurrentItem() : tabPosition);
	}

	/**
	 * Makes the toolbar scroll away with the content and come back on any downward scroll; the
	 * cast needs the toolbar's parent to be an AppBarLayout.
	 */
	public void setToolBarScrollEnble() {
		AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
		params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
	}

	@Override
	public void finish() {
		// The caller always gets RESULT_OK, including when the back arrow closes the screen.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the menu on each resume so the edit item follows a login state that changed
		// while the screen was hidden.
		this.invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.bookshelf_edit_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The edit item is shown only while logged in.
		setVisibleEditMenuItem(menu, DrasaviaState.isLogin);
		return super.onPrepareOptionsMenu(menu);
	}

	public void setVisibleEditMenuItem(Menu menu, boolean isVisible) {
		menu.findItem(R.id.edit_bookshelf).setVisible(isVisible);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			BookshelfMainActivity.this.finish();
			break;
		}
		// Returns false for every item, home included.
		return false;
	}

	/**
	 * Gets the current page's fragment from the adapter, which holds the instance placed by
	 * instantiateItem, and asks it to refresh; any exception is printed and dropped so a page
	 * change does not crash the screen.
	 */
	public void lcsProgress() {
		try {
			Fragment fragment = adapter.getItem(mViewPager.getCurrentItem());
            if (fragment instanceof BookshelfListFragment) {
				((BookshelfListFragment) fragment).lcsProgress();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private DrasaviaViewPager.DrasaviaViewPagerListener pagerListener = new DrasaviaViewPager.DrasaviaViewPagerListener() {
		@Override
		public void onDrag(int state) {

		}

		@Override
		public void onSelected(int position, boolean force) {
			lcsProgress();
		}

		@Override
		public void onDragEnd(int startPosition) {

		}

		@Override
		public void onDragging(int startPosition, float percent, int offsetPixels) {
		}

		@Override
		public void onComplete(int startPosition, boolean isForward) {
			// When a swipe settles, both bars are reset to the primary colour.
			toolbar.setBackgroundColor(getResources().getColor(R.color.primary));
			tabLayout.setBackgroundColor(getResources().getColor(R.color.primary));
		}
	};

	/**
	 * Builds the pages in fixed order: manga, challenge manga, store. Only the page at tabPosition
	 * gets contentPosition; for example tabPosition 2 and contentPosition 5 start the pages at 0,
	 * 0 and 5. The progress indicator is shown before the pages are created.
	 */
	private void setupViewPager(ViewPager viewPager, int contentPosition, int tabPosition) {
		adapter = new Adapter(getSupportFragmentManager());

		ProgressManager.getIns().showProgress(this);
		adapter.addFragment(BookshelfListFragment.newInstance(tabPosition == 0 ? contentPosition : 0, 0), getString(R.string.menu_manga));
        adapter.addFragment(BookshelfListFragment.newInstance(tabPosition == 1 ? contentPosition : 0, 1), getString(R.string.menu_challenge_manga));
		adapter.addFragment(BookshelfListFragment.newInstance(tabPosition == 2 ? contentPosition : 0, 2), getString(R.string.pages_store));
		viewPager.setAdapter(adapter);
	}

	Adapter adapter;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this listener from EventManager so the destroyed activity gets no more login or
		// logout calls.
		EventManager.instance.removeEventListener(this);
	}

	/**
	 * mFragments and mFragmentTitles are parallel lists. addFragment is the only one that adds and
	 * keeps them the same length; instantiateItem puts the page's shown (or restored) fragment in
	 * its place. A position outside 0..getCount()-1 throws IndexOutOfBoundsException.
	 */
	static class Adapter extends FragmentPagerAdapter {
		private final List<Fragment> mFragments = new ArrayList<>();
		private final List<String> mFragmentTitles = new ArrayList<>();

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		public void addFragment(Fragment fragment, String title) {
			mFragments.add(fragment);
			mFragmentTitles.add(title);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mFragments.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitles.get(position);
		}
	}

	@Override
	public void onEventListener(String type, Object body) {
		// After either event the tabs are hidden and swiping is held while logged out, so the
		// pager stays on its current page until login.
		if (TextUtils.equals(type, "login") || type.equals("logout")) {
			tabLayout.setVisibility(DrasaviaState.isLogin ? View.VISIBLE: View.GONE);
            mViewPager.setSwipeHold(!DrasaviaState.isLogin);
		}
	}
}
