/*
 * Hosts the same bookshelf pager inside a fragment: three BookshelfListFragment pages, built on
 * the child fragment manager and tied to a tab strip. The start page and the position inside it
 * come from the arguments bundle or from saved state, and the pager's current item is saved back.
 * The fragment edits its host's options menu, hiding the ranking, gacha and search items and
 * showing the edit item only while logged in. Login and logout events, registered in onCreateView
 * and removed in onDestroyView, show or hide the tabs and free or hold swiping.
 */
package jp.drasavia.plus.ui.bookshelf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.common.view.DrasaviaViewPager;

public class MainBookshelfFragment extends BaseFragment implements EventManager.IEventListener {
	/**
	 * Tab indexes follow the page order built in setupViewPager: 0 manga, 1 challenge manga, 2
	 * store.
	 */
	public static int TAB_COMIC_BEST = 1;

	public static int TAB_COMIC = 0;
	public static int TAB_STORE = 2;

	private DrasaviaViewPager mViewPager;
    private String bannerImage;
    private int contentPosition = 0;
	/** タブの種類 */
	private int tabPosition = 0;
	private TabLayout tabLayout;
	private int bannerImageSize = 0;

	/**
	 * The bundle holds no keys, so onCreateView reads both as their default 0 and opens the first
	 * page at its start.
	 */
	public static final MainBookshelfFragment newInstance() {
		final MainBookshelfFragment f = new MainBookshelfFragment();
		final Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		// Saved state wins over the arguments so a recreated fragment returns to the page left;
		// only this path reloads the login info from preferences.
		if (savedInstanceState != null) {
			this.contentPosition = savedInstanceState.getInt("bookshelf_index");
			this.tabPosition = savedInstanceState.getInt("bookshelf_page_index");
			GlobalInfoUser.getLoginInfoFromPreference();
		} else {
			this.contentPosition = getArguments().getInt("bookshelf_index", 0);
			this.tabPosition = getArguments().getInt("bookshelf_page_index", 0);
		}

		View v = inflater.inflate(R.layout.fragment_bookshelf, container, false);
		// Without this the host never calls onCreateOptionsMenu or onPrepareOptionsMenu on this
		// fragment.
		setHasOptionsMenu(true);

		mViewPager = (DrasaviaViewPager) v.findViewById(R.id.frag_bookshelf_vp);
		mViewPager.setOffscreenPageLimit(1);

		if (mViewPager != null) {
			setupViewPager(mViewPager, contentPosition, tabPosition);
			mViewPager.setOnListener(pagerListener);
		}

		tabLayout = (TabLayout) v.findViewById(R.id.frag_bookshelf_tabs);
		tabLayout.setupWithViewPager(mViewPager);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setVisibility(View.VISIBLE);

		EventManager.instance.addEventListener("login", this, false);
		EventManager.instance.addEventListener("logout", this, false);

		// Posted so the jump runs after the view is returned and attached; tab 0 is already the
		// pager's first page.
		if (tabPosition != 0) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					mViewPager.setCurrentItem(tabPosition);
				}
			});
		}
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("bookshelf_index", contentPosition);
		// The page on screen is saved, not the one first opened.
		savedInstanceState.putInt("bookshelf_page_index", mViewPager != null ? mViewPager.getCurrentItem() : tabPosition);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks the host to rebuild its menu so the edit item follows a login state that changed
		// while away.
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The host's ranking, gacha and search items are hidden while this fragment adds to the
		// menu; the edit item set visible here is narrowed to logged-in users in
		// onPrepareOptionsMenu.
		menu.findItem(R.id.ranking_icon_menu).setVisible(false);
		menu.findItem(R.id.gacha_icon_menu).setVisible(false);
		menu.findItem(R.id.search_icon_menu).setVisible(false);
		menu.findItem(R.id.edit_bookshelf).setVisible(true);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		setVisibleEditMenuItem(menu, DrasaviaState.isLogin);
		super.onPrepareOptionsMenu(menu);
	}

	public void setVisibleEditMenuItem(Menu menu, boolean isVisible) {
		menu.findItem(R.id.edit_bookshelf).setVisible(isVisible);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reaches the live page through the adapter and asks it to refresh; exceptions are printed and
	 * dropped.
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
			// Only the tab strip is recoloured here; the toolbar belongs to the host.
			tabLayout.setBackgroundColor(getResources().getColor(R.color.primary));
		}
	};

	private void setupViewPager(ViewPager viewPager, int contentPosition, int tabPosition) {
		// The child fragment manager ties the pages' lifetime and restore to this fragment rather
		// than to the activity.
		adapter = new MainBookshelfFragment.Adapter(getChildFragmentManager());

		ProgressManager.getIns().showProgress(getActivity());
		adapter.addFragment(BookshelfListFragment.newInstance(tabPosition == 0 ? contentPosition : 0, 0), getString(R.string.menu_manga));
        adapter.addFragment(BookshelfListFragment.newInstance(tabPosition == 1 ? contentPosition : 0, 1), getString(R.string.menu_challenge_manga));
		adapter.addFragment(BookshelfListFragment.newInstance(tabPosition == 2 ? contentPosition : 0, 2), getString(R.string.pages_store));
		viewPager.setAdapter(adapter);
	}

	Adapter adapter;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistered with the view because the listener calls touch tabLayout and mViewPager,
		// which belong to that view.
		EventManager.instance.removeEventListener(this);
	}

	/**
	 * Keeps fragments and titles in step through addFragment; instantiateItem swaps in the
	 * instance the fragment manager actually shows or restored, so lcsProgress reaches the page on
	 * screen.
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
		// Either event hides the tabs and holds swiping while logged out, leaving the pager on its
		// current page.
		if (TextUtils.equals(type, "login") || type.equals("logout")) {
			tabLayout.setVisibility(DrasaviaState.isLogin ? View.VISIBLE: View.GONE);
            mViewPager.setSwipeHold(!DrasaviaState.isLogin);
		}
	}
}
