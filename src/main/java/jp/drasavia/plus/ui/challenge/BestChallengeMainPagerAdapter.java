/*
 * Supplies the eight ranking pages of the challenge pager, each a BestChallengeRankFragment whose
 * title and sort order come from the same position in TITLES and ORDERS. getItem creates pages,
 * and instantiateItem and setPrimaryItem record each live page in mFragmentMap by position so that
 * reload can reach pages later. The position shown last is kept in the shared
 * Constant.challengeCurrentPosition. The genre the pages should show is read from the host
 * activity or from the hosting MainBestChallengeFragment, and any page whose last request used
 * another genre is reloaded.
 */
package jp.drasavia.plus.ui.challenge;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.ui.common.view.FragmentViewPagerAdapter;

public class BestChallengeMainPagerAdapter extends FragmentViewPagerAdapter{
    // このアプリで使用するタブの数
    public static final int VIEW_COUNT = 8;
  
    // 特集ページのポジション
    public static final int FEATURE_PAGE_POSITION = 2;
    // 検索ページのポジション
    public static final int SEARCH_PAGE_POSITION = 3;
  
    /**
     * Indexed by page position and kept in step with ORDERS; getCount returns VIEW_COUNT, so both
     * arrays need eight entries.
     */
    public static final int[] TITLES = { R.string.challenge_tab_populer_male, R.string.challenge_tab_populer_female, R.string.challenge_tab_new, R.string.challenge_tab_total,
            R.string.challenge_tab_newarrived, R.string.challenge_tab_update, R.string.challenge_tab_comment, R.string.challenge_tab_heart };
  
    /**
     * Sort order for each page position.
     */
    private static final BestChallengeRankFragment.Order[] ORDERS = { BestChallengeRankFragment.Order.POPULARMALE, BestChallengeRankFragment.Order.POPULARFEMALE,
            BestChallengeRankFragment.Order.NEW, BestChallengeRankFragment.Order.TOTAL, BestChallengeRankFragment.Order.NEWARRIVED,
            BestChallengeRankFragment.Order.UPDATE, BestChallengeRankFragment.Order.COMMENT, BestChallengeRankFragment.Order.HEART };
  
    private Context mContext;
  
    private BestChallengeActivity mActivity;
  
    public Map<Integer, BestChallengeRankFragment> mFragmentMap;
  
    public BestChallengeMainPagerAdapter(Context context, FragmentManager fragmentManager){
        super(fragmentManager);
        this.mContext = context;
        // The genre that decides when pages reload comes from a BestChallengeActivity host, or else
        // from the MainBestChallengeFragment the pages sit in (getGenre below).
        if(context instanceof BestChallengeActivity) this.mActivity = (BestChallengeActivity)context;
        mFragmentMap = new HashMap<Integer, BestChallengeRankFragment>();
    }
  
    @Override
    public int getCount(){
        return VIEW_COUNT;
    }
  
    @Override
    public CharSequence getPageTitle(int position){
        return mContext.getResources().getString(TITLES[position]);
    }
  
  
    @Override
    public Object instantiateItem(ViewGroup container, int position){
        // The superclass may hand back a fragment it already holds for this position instead of
        // one newly made by getItem, so the map is refreshed here as well.
        BestChallengeRankFragment fragment = (BestChallengeRankFragment)super.instantiateItem(container, position);
        mFragmentMap.put(position, fragment);
        
        // A page whose view has not been created yet has not read its order argument, so it is
        // given the order for this position directly.
        if(fragment.getmOrder() == null){
            fragment.setmOrder(ORDERS[position]);
        }
        
        // ジャンルが変わっていたら再読み込み
        if(getGenre() != fragment.mGenre){
            // A page's mGenre stays 0 until it first sends a request, and its reload does nothing
            // before its view exists.
            fragment.reload();
        }

        return fragment;
    }
    
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object){
        // Called on every layout pass; onCurrentPage ignores repeats of the same position.
        onCurrentPage(position, (Fragment)object);
        super.setPrimaryItem(container, position, object);
    }
  
    @Override
    public Fragment getItem(int position){
        BestChallengeRankFragment fragment = BestChallengeRankFragment.newInstance(mContext, ORDERS[position]);
        mFragmentMap.put(position, fragment);
        
        return fragment;
    }
  
    /**
     * If the host fragment's activity is itself a BestChallengeActivity, the other constructor
     * picks it up, and getGenre then reads the activity rather than mFragment.
     */
    public BestChallengeMainPagerAdapter(MainBestChallengeFragment fragment){
        this(fragment.getActivity(), fragment.getChildFragmentManager());
        mFragment = fragment;
    }

    private MainBestChallengeFragment mFragment;

    private int getGenre(){
        return mActivity != null ? mActivity.getGenre() : mFragment.getGenre();
    }

    /**
     * Linear search of ORDERS. An order with no page, such as VIEW or POPULAR, yields position 0,
     * the first page.
     */
    public int getOrderToPosition(BestChallengeRankFragment.Order order){
        try{
            for(int i = 0; i < ORDERS.length; i++){
                if(ORDERS[i] == order) return i;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return 0;
    }
    
    private void onCurrentPage(int position, Fragment fragment){
        if (Constant.challengeCurrentPosition == position) return;
        Constant.challengeCurrentPosition = position;
        BestChallengeRankFragment fragments = (BestChallengeRankFragment)fragment;
        mFragmentMap.put(position, fragments);
    }
    
    public void reload() {
        // The visible page always refetches from its first item, even when the genre is unchanged.
        // The other pages refetch only if their last request used a different genre.
        BestChallengeRankFragment ris = mFragmentMap.get(Constant.challengeCurrentPosition);
        if(ris != null) ris.reload();
        for(int i = 0; i < getCount(); i++){
            if(i != Constant.challengeCurrentPosition){
                BestChallengeRankFragment ri = mFragmentMap.get(i);
                if(ri != null){
                    if(getGenre() != ri.mGenre){
                        ri.reload();
                    }
                }
            }
        }
    };
}
