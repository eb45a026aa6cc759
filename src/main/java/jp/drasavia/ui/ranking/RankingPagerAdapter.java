/*
 * Drives the six-tab ranking ViewPager. Each page is a RankingListFragment for one Order, and
 * mFragmentMap remembers the fragment last created or instantiated at each page index.
 * instantiateItem fills in mActivity and mOrder on fragments that lack them. When the activity's
 * genre or generation differs from that fragment's, it reloads every cached fragment whose filter
 * is out of date. setPrimaryItem sends a screen-tracking call and an NClick call once per page
 * change. getItemPosition returns POSITION_NONE, so the pager treats every page as changed on
 * notifyDataSetChanged.
 */
package jp.drasavia.ui.ranking;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.core.DrasaviaApplication;
import jp.drasavia.ui.common.view.DrasaviaViewPagerAdapter;
import jp.drasavia.utils.GaUtil;
import jp.drasavia.utils.NClickUtil;

import tw.drasavia.R;

public class RankingPagerAdapter extends DrasaviaViewPagerAdapter {
	public static final int PAGE_CNT = 6;
	/**
	 * Indexed by page position, in the same order as the Order positions 0 to 5. It must keep
	 * exactly PAGE_CNT entries.
	 */
	private static final int[] TITLES = {
		R.string.ranking_viewrank, R.string.ranking_viewboom, R.string.ranking_male, R.string.ranking_female, R.string.ranking_recommend, R.string.ranking_comment
	};
	
	private Context mContext;
	private RankingActivity mActivity;
	private Map<Integer,RankingListFragment> mFragmentMap;
	/**
	 * Starts at -1 so the first setPrimaryItem call is always tracked.
	 */
	private int currentPos = -1;
	
	public RankingPagerAdapter(Context context, FragmentManager fm){
		super(fm);
		this.mContext = context;
		this.mActivity = (RankingActivity)context;
		this.mFragmentMap =  new HashMap<Integer, RankingListFragment>(); 
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	    RankingListFragment fragment = (RankingListFragment) super.instantiateItem(container, position);
	    mFragmentMap.put(position, fragment);
	    // Fragments the system recreated through the no-argument constructor arrive without
	    // activity or order, so both are filled in from this adapter and the page position.
	    if (fragment.getmActivity() == null) {
	    	fragment.setmActivity(this.mActivity);
	    }
	    if (fragment.mOrder == null) {
	    	fragment.mOrder = Order.getOrder(position);
	    }
	    //Fragmentの切り替わりタイミングでジャンルデータの更新
		if (this.mActivity.mGenre != fragment.mGenre
			|| this.mActivity.mGeneration != fragment.mGeneration) {
	    	// reload ignores its argument and checks every cached page. For example, if the
	    	// activity's genre is 2 and a fragment's is 0, that fragment gets reloadData(2,
	    	// generation).
	    	reload(position);
		}
	    return fragment;
	}
	
	
	@Override
	public Fragment getItem(int position) {
		RankingListFragment fragment = new RankingListFragment(this.mContext, Order.getOrder(position));
		// Cached here as well, and instantiateItem overwrites the same key with whatever fragment
		// it finally returns.
		mFragmentMap.put(position, fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		return PAGE_CNT;
	}
	
	@Override
    public CharSequence getPageTitle(int position) {
		// A position outside 0 to 5 throws ArrayIndexOutOfBoundsException.
		return this.mContext.getResources().getString(TITLES[position]);
    }
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		//ラストパス送出
		screenTrack(position);
	}
	
	//ラストパス送出
	private void screenTrack(int position){
		// The pager calls setPrimaryItem repeatedly for the same page, and this check keeps it to
		// one tracking call per page change.
		if(currentPos == position) return;
		currentPos = position;
		String screen = "";
		Order order = Order.getOrder(position);
		// getOrder returns null for positions outside 0 to 5, and switching on null throws
		// NullPointerException.
		switch (order) {
		case ViewRank:
			screen = "jp.drasavia.ui.ranking.RankingActivity.VIEWRANK";
			break;
		case ViewBoom:
			screen = "jp.drasavia.ui.ranking.RankingActivity.VIEWBOOM";
			break;
		case Male:
			screen = "jp.drasavia.ui.ranking.RankingActivity.MALE";
			break;
		case Female:
			screen = "jp.drasavia.ui.ranking.RankingActivity.FEMALE";
			break;
		case Recommend:
			screen = "jp.drasavia.ui.ranking.RankingActivity.RECOMMEND";
			break;
		case Comment:
			screen = "jp.drasavia.ui.ranking.RankingActivity.COMMENT";
			break;
		
		default:
			break;
		}
		GaUtil.screenTrackForUser(DrasaviaApplication.instance, screen);
		NClickUtil.lcs(position, NClickUtil.PagerLcsType.Ranking);
	}
	
	public enum Order{
		ViewRank(0),
		ViewBoom(1),
		Male(2),
		Female(3),
		Recommend(4),
		Comment(5);
		
		private int position = 0;
		
		Order(int position){
			this.position = position;
		}
		
		public int getPosition(){
			return this.position;
		}
		
		/**
		 * Linear search over the constants: getOrder(3) returns Female, and an unmatched position
		 * returns null.
		 */
		public static Order getOrder(int position){
			for(Order order: values()){
				if(order.getPosition() == position){
					return order;
				}
			}
			
			return null;
		}
	}

	public void reload(int position) {
    	// Visits page indices 0 to 5 and skips indices with no cached fragment or with a filter
    	// that already matches the activity.
    	for(int i=0;i<getCount();i++) {
    		RankingListFragment items = mFragmentMap.get(i);
	    	if(items != null && 
	    		(this.mActivity.mGenre != items.mGenre
	    		|| this.mActivity.mGeneration != items.mGeneration)) {
	    		items.reloadData(this.mActivity.mGenre, this.mActivity.mGeneration);
	    	}
    	}
	}

}
