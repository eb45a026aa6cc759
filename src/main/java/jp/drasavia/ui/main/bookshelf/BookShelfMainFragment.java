/*
 * Hosts the bookshelf section as a nested pager under a three-tab bar (bookmark, favourite,
 * history). Taps on the bar reach the pager through onSelect, and swipes come back through
 * onPageSelected to move the bar, keeping the two in step. The bar is shown and swiping allowed
 * only while DrasaviaState.isLogin is true. This is rechecked on resume and on the login and
 * logout events registered in onCreateView and removed in destroy. The isCreateComplete and
 * isInitComplete flags delay activating the shown child page until the view exists.
 */
package jp.drasavia.ui.main.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.manager.EventManager;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.common.view.DrasaviaViewPager;
import jp.drasavia.ui.main.MainCustomSubBar;

import tw.drasavia.R;

@SuppressLint("ValidFragment")

public class BookShelfMainFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, MainCustomSubBar.OnTabMenuListner, EventManager.IEventListener{

	private DrasaviaViewPager mViewPager;
	private BookShelfPagerAdapter mHomePagerAdapter;
	private MainCustomSubBar mSubTabView;
	private LinearLayout mTop_tab;
	private RelativeLayout subMenuLayout;
	private int mPosition = 0;

	public BookShelfMainFragment(){}
	public BookShelfMainFragment(Context context){
	}

	public static final BookShelfMainFragment newInstance(Context context) {
		BookShelfMainFragment fragment = new BookShelfMainFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Restores the saved tab index; a fresh create keeps the first tab (0).
		if(savedInstanceState != null) mPosition = savedInstanceState.getInt("mode");
		View v = inflater.inflate(R.layout.main_bookshelf_page_view, container, false);

		mViewPager = (DrasaviaViewPager)v.findViewById(R.id.bookshelf_view_pager);
		mViewPager.setOnPageChangeListener(this);
		// Keeps two neighbouring pages alive on each side, but only on devices not flagged as low
		// SDK.
		if(!DrasaviaState.isLowSDK){
			mViewPager.setOffscreenPageLimit(2);
		}
		subMenuLayout = (RelativeLayout) v.findViewById(R.id.main_subtab_layout);
		mTop_tab = (LinearLayout) v.findViewById(R.id.top_tab);
		mTop_tab.setBackgroundColor(getResources().getColor(R.color.drasavia));
		mSubTabView = (MainCustomSubBar) v.findViewById(R.id.main_activity_tab);
		mSubTabView.setOnTabMenuListener(this);
		mHomePagerAdapter = new BookShelfPagerAdapter(getActivity(), getChildFragmentManager());

		mViewPager.setAdapter(mHomePagerAdapter);
		onSelect(mPosition);
		mViewPager.setCurrentItem(mPosition,true);
		mSubTabView.setItem(mPosition, getString(R.string.tab_bookshelf_bookmark), getString(R.string.tab_bookshelf_faverite), getString(R.string.tab_bookshelf_history));

	    // If the main pager already shows the bookshelf (position 4 there), the page counts as
	    // initialised now, so active will skip the child activation.
	    if(Constant.currentPosition == 4)isInitComplete = true;

		isCreateComplete = true;
	    EventManager.instance.addEventListener("login", this, true);
		EventManager.instance.addEventListener("logout", this, true);

		return v;
	}

	@Override
	public void active() {
		// Runs at most once, after onCreateView has finished, and activates only the child page
		// currently shown.
		if(!isInitComplete && isCreateComplete){
			isInitComplete = true;
			BaseFragment fragment = mHomePagerAdapter.findFragmentByPosition(mViewPager, mViewPager.getCurrentItem());
			if(fragment != null) fragment.active();
		}
		super.active();
	}

	@Override
	public void onResume() {
		super.onResume();
		changeView();
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void init() {
		super.init();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onWatcher(CharSequence text) { }

	@Override public void onSelect(int index) {
		// Before the view exists the index is only stored, and onCreateView applies it later.
		if(mViewPager == null){
			mPosition = index;
		}else{
			mViewPager.setCurrentItem(index,true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) { }

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) { }

	@Override
	public void onPageSelected(int position) {
		mSubTabView.setCurrentIndex(position, false);
		mHomePagerAdapter.getItem(position);
	}

	@Override
	public void onEventListener(String type, Object obj) {
		changeView();
	}

	private void changeView() {
		// subMenuLayout and mViewPager are both assigned in onCreateView, so this guard ignores
		// calls before the view is built.
		if (subMenuLayout != null) {
			if (DrasaviaState.isLogin) {
				subMenuLayout.setVisibility(View.VISIBLE);
			} else {
				subMenuLayout.setVisibility(View.GONE);
			}
			mViewPager.setSwipeHold(!DrasaviaState.isLogin);
		}
	}

	@Override
	public void destroy() {
		EventManager.instance.removeEventListener("login", this);
		EventManager.instance.removeEventListener("logout", this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removal is tied to view destruction, pairing with the registration done in each
		// onCreateView.
		destroy();
	}
}
