/*
 * Supplies the four tabbed pages of a contest screen: page 0 is an outline fragment, and pages 1
 * to 3 are list fragments, each given the sort Order that matches its position. getItem builds new
 * fragments, while instantiateItem records every fragment the pager hands back, whether new or
 * re-attached, in mFragmentMap. It then gives the host activity and order to any recorded fragment
 * that lacks them, and asks the activity to reload once if any were filled in. setPrimaryItem only
 * reports screen views, once per change of page. The constructor casts the context, so it must be
 * a ContestFeatureListActivity.
 */
package jp.drasavia.ui.main.challenge;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.core.DrasaviaApplication;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.common.view.DrasaviaViewPagerAdapter;
import jp.drasavia.utils.GaUtil;
import jp.drasavia.utils.NClickUtil;

import tw.drasavia.R;

public class ContestPagerAdapter extends DrasaviaViewPagerAdapter {
	private Context mContext;
	private Map<Integer, Fragment> mFragmentMap;
	private ContestFeatureListActivity mActivity;
	/**
	 * The index into this array is the page position, and PAGE_CNT is derived from its length, so
	 * adding a title adds a page that also needs an Order constant with the same position.
	 */
	private static final int[] TITLES = new int[] {
		R.string.contestoutline,
		R.string.modifyDtOrder,
		R.string.dispFirstDtOrder,
		R.string.goodCountOrder,
	};
	public static final int PAGE_CNT = TITLES.length;

	public static enum Order {
		OutLine(0), ModifyDtOrder(1), DispFirstOrder(2), GoodCountOrder(3);

		private int position;

		Order(int position) {
			this.position = position;
		}

		public int getPosition() {
			return position;
		}

		/**
		 * Linear search over the constants; a position with no constant, such as 4 or -1, returns
		 * null.
		 */
		public static Order getOrder(int position) {
			Order[] ops = Order.values();
			for (Order op : ops) {
				if (op.getPosition() == position) {
					return op;
				}
			}
			return null;
		}
	}

	public ContestPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		mContext = context;
		// Throws ClassCastException unless the adapter is created from a
		// ContestFeatureListActivity.
		mActivity = (ContestFeatureListActivity) mContext;
		mFragmentMap = new HashMap<Integer, Fragment>();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The returned fragment may be one the FragmentManager already held rather than one built
		// by getItem, which is why every entry in the map is checked below and not only a new one.
		Object resFragment = super.instantiateItem(container, position);
		mFragmentMap.put(position, (Fragment) resFragment);

		int changeCnt = 0;
		for (Map.Entry<Integer, Fragment> e : mFragmentMap.entrySet()) {
			// Key 0 is cast to the outline fragment and every other key to the list fragment,
			// matching the types getItem creates for those positions.
			if (e.getKey() > 0) {
				if (((ContestFeatureListFragment) e.getValue()).getmActivity() == null || ((ContestFeatureListFragment) e.getValue()).mOrder == null) {
					((ContestFeatureListFragment) e.getValue()).setmActivity(mActivity);
					((ContestFeatureListFragment) e.getValue()).mOrder = Order.getOrder(e.getKey());
					changeCnt++;
				}

			} else {
				if (((ContestFeatureOutLineFragment) e.getValue()).getmActivity() == null) {
					((ContestFeatureOutLineFragment) e.getValue()).setmActivity(mActivity);
					changeCnt++;
				}
			}
		}

		// A single reload covers any number of fragments filled in during this call, and none
		// happens when nothing was missing.
		if (changeCnt > 0) {
			mActivity.reload();
		}
		return resFragment;
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment baseFragment;
		// The position maps straight to its Order, for example 2 becomes DispFirstOrder.
		if (position > 0) {
			baseFragment = new ContestFeatureListFragment(mContext, Order.getOrder(position));
			mFragmentMap.put(position, baseFragment);
		} else {
			baseFragment = new ContestFeatureOutLineFragment(mContext);
		}
		return baseFragment;
	}

	@Override
	public int getCount() {
		return PAGE_CNT;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mContext.getResources().getString(TITLES[position]);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE; // 避免呼叫notifyDataSetChanged()也無法刷新
	}

	/**
	 * Starts at -1 so the first setPrimaryItem call always sends a tracking event.
	 */
	private int currentPos = -1;
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// 只做畫面追蹤，不呼叫super
		screenTrack(position);
	}

	private void screenTrack(final int position) {
		// The pager can report the same primary page many times; this guard sends events only when
		// the page changes, so going from 0 to 0 sends nothing and going from 0 to 2 sends the
		// FIRSTDT screen name once.
		if (currentPos != position) {
			currentPos = position;
			String screenName = "";
			Order order = ContestPagerAdapter.Order.getOrder(position);
			switch (order) {
				case OutLine:
					screenName = "jp.drasavia.ui.main.challenge.ContestFeatureListActivity.OUTLINE";
					break;
				case ModifyDtOrder:
					screenName = "jp.drasavia.ui.main.challenge.ContestFeatureListActivity.MODIDT";
					break;
				case DispFirstOrder:
					screenName = "jp.drasavia.ui.main.challenge.ContestFeatureListActivity.FIRSTDT";
					break;
				case GoodCountOrder:
					screenName = "jp.drasavia.ui.main.challenge.ContestFeatureListActivity.GOODCNT";
					break;
			}
			GaUtil.screenTrackForUser(DrasaviaApplication.instance, screenName);
			// Both trackers receive the same page position for each change.
			NClickUtil.lcs(position, NClickUtil.PagerLcsType.Contest);
		}
	}
}
