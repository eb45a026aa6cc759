/*
 * Supplies a fixed five-page ranking pager in which each position maps through Order to a tab
 * kind. The Genre page is built as RankingListGenreFragment and the other pages as
 * RankingListFragment. getItem and instantiateItem both record the page fragment by position in
 * mFragmentMap, and instantiateItem also makes sure its mOrder matches the position. TITLES gives
 * the tab label for the same index. destory drops the context and the map once the pager is
 * finished.
 */
package jp.drasavia.plus.ui.ranking;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.view.observablescrollview.CacheFragmentStatePagerAdapter;

public class RankingPagerAdapter extends CacheFragmentStatePagerAdapter {
	private int currentPos = -1;
	private Context mContext;
	private int mScrollY;
	private Map<Integer, Fragment> mFragmentMap;
	public RankingPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		mContext = context;
		mFragmentMap = new HashMap<>();
	}
	/**
	 * Must equal the number of Order constants and TITLES entries, since positions 0 to 4 index
	 * both.
	 */
	public static final int PAGE_CNT = 5;
	/**
	 * タブの順番
	 */
	public enum Order{
		Male(0),
		Female(1),
		New(2),
		Original(3),
		Genre(4)
		;
		private int position;
		Order(int position){
			this.position = position;
		}
		public int getPosition(){
			return position;
		}
		/**
		 * Linear search over the constants; a position outside 0 to 4 yields null, so such a
		 * position takes the non-Genre branch in getItem and instantiateItem.
		 */
		public static Order getOrder(int position){
			for(Order order : Order.values()){
				if(order.getPosition()==position){
					return order;
				}
			}
			return null;
		}

	}
	static final int[] TITLES = new int[]{
		R.string.ranking_male,
		R.string.ranking_female,
		R.string.ranking_new,
		R.string.ranking_original,
		R.string.ranking_genre
	};

	public void setScrollY(int y){
		mScrollY = y;
	}
	@Override
	public int getCount() {
		return PAGE_CNT;
	}

	@Override
	public int getItemPosition(final Object object){
		// POSITION_NONE makes ViewPager treat every page as changed, so notifyDataSetChanged
		// rebuilds them all.
		return POSITION_NONE;
	}
	@Override
	public Object instantiateItem(final ViewGroup container, final int position){
		if(Order.getOrder(position) == Order.Genre){
			final RankingListGenreFragment fragment = (RankingListGenreFragment) super.instantiateItem(container, position);
			// A fragment restored by the manager may come back without mOrder, so it is set from
			// the position; for example, position 4 gives Genre.
			if (fragment.mOrder == null)
				fragment.mOrder = Order.getOrder(position);
			mFragmentMap.put(position, fragment);
			return fragment;
		}else{
			final RankingListFragment fragment = (RankingListFragment) super.instantiateItem(container, position);
			if (fragment.mOrder == null)
				fragment.mOrder = Order.getOrder(position);
			mFragmentMap.put(position, fragment);
			return fragment;
		}
	}
	@Override
	public Fragment getItem(final int position) {
		Fragment fragment;
		if(Order.getOrder(position) == Order.Genre){
			fragment = RankingListGenreFragment.newInstance(Order.getOrder(position));
		}else{
			fragment = RankingListFragment.newInstance(Order.getOrder(position));
		}
		mFragmentMap.put(position, fragment);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		return mContext.getResources().getString(TITLES[position]);
	}

	@Override

	public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
		screenTrack(position);
	}

	private void screenTrack(final int position){
		if(currentPos == position){
			return;
		}
		currentPos = position;
		Order.getOrder(position);
	}

	@Override
	protected Fragment createItem(final int position) {
		final RankingListFragment fragment = new RankingListFragment();
		// Once the host has reported a positive scroll offset through setScrollY, new pages get
		// ARG_INITIAL_POSITION of 1.
		if (mScrollY > 0){

			final Bundle bundle = new Bundle();
			bundle.putInt("ARG_INITIAL_POSITION", 1);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	public void destory(){
		mContext = null;
		if(mFragmentMap != null){
			mFragmentMap.clear();
			mFragmentMap = null;
		}
	}
}
