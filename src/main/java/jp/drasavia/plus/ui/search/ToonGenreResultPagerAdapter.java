/*
 * Pager adapter for three search result tabs, with tab titles read from the TITLES string
 * resources. getItem builds a ToonGenreResultFragment for a position, and createItem builds a
 * RankingListFragment. getItemPosition returns POSITION_NONE, which makes the pager treat every
 * page as removed and recreate it on notifyDataSetChanged. Order maps tab positions to the
 * fragment's position constants.
 */
package jp.drasavia.plus.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.view.observablescrollview.CacheFragmentStatePagerAdapter;
import jp.drasavia.plus.ui.ranking.RankingListFragment;

public class ToonGenreResultPagerAdapter extends CacheFragmentStatePagerAdapter {

	public static final int[] TITLES = new int[] { R.string.search_pager_title_official, R.string.search_pager_title_challenge, R.string.search_pager_title_store};

	private int currentPos = -1;
	private Context mContext;
	private int mScrollY;

	public ToonGenreResultPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		mContext = context;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return  super.instantiateItem(container, position);
	}

	@Override
	public Fragment getItem(int position) {
		return ToonGenreResultFragment.newInstance(mContext, position);
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mContext.getResources().getString(TITLES[position]);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		screenTrack(position);
	}

	/**
	 * Only records the latest primary position; a repeated call for the same page returns early.
	 */
	private void screenTrack(int position) {
		if(currentPos == position) {
			return;
		}
		currentPos = position;
	}

	@Override
	protected Fragment createItem(int position) {
		Fragment f = new RankingListFragment();
		// The initial position argument is added only when mScrollY is positive; otherwise the
		// fragment gets no arguments.
		if (mScrollY > 0) {
			Bundle args = new Bundle();
			args.putInt("ARG_INITIAL_POSITION", 1);
			f.setArguments(args);
		}
		return f;
	}


	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}


	public enum Order {
		Official(ToonGenreResultFragment.POSITION_OFFICIAL),
		Best(ToonGenreResultFragment.POSITION_CHALLENGE),
		STORE(ToonGenreResultFragment.POSITION_STORE);
		private int position;

		Order(int position) {
			this.position = position;
		}

		public int getPosition() {
			return position;
		}


		/**
		 * Runs a linear search over the three constants. A position with no match, such as 3,
		 * returns null, so callers must handle null.
		 */
		public static Order getOrder(int position) {
			for (Order order : Order.values()) {
				if (order.getPosition() == position) {
					return order;
				}
			}
			return null;
		}
	}
}
