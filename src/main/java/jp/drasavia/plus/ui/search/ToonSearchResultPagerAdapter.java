/*
 * Pager adapter for the two search result tabs. getCount fixes the page count at two. getItem
 * builds a ToonSearchResultFragment for the page index, and getPageTitle reads that page's title
 * from TITLES by the same index. setPrimaryItem records which page is current. Because
 * getItemPosition returns POSITION_NONE, the pager treats every page as changed on a data refresh
 * and rebuilds it.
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

public class ToonSearchResultPagerAdapter extends CacheFragmentStatePagerAdapter {
    /**
     * Must equal the length of TITLES, or getPageTitle would index past the array.
     */
    public static final int PAGE_CNT = 2;
    private Context mContext;
    /**
     * Starts at -1 so that the first page reported is always recorded.
     */
    private int currentPos = -1 ;

    private int mScrollY;

    public ToonSearchResultPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        return super.instantiateItem(container,position);
    }

    /**
     * 0:公式
     * 1:チャレンジ
     */
    public enum Order {
        Official(0)
        ,Best(1)
        ;
        private int position;
        Order(int position) {
            this.position = position;
        }
        public int getPosition() {
            return position;
        }

        /**
         * Returns null for any position other than 0 or 1.
         */
        public static Order getOrder(int position){
            Order[] enumdata = Order.values();
            for(Order order : enumdata){
                if(order.getPosition() == position){
                    return order;
                }

            }
            return null;
        }
    }

    public static final int[] TITLES = new int[] {
            R.string.search_pager_title_official

            ,R.string.search_pager_title_challenge
    };

    @Override
    public Fragment getItem(int position) {
        return ToonSearchResultFragment.newInstance(this.mContext, position);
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
     * Skips the update when the same page is reported again.
     */
    private void screenTrack(int position){
        if(currentPos == position)
            return;

        currentPos = position;
    }
    public void setScrollY(int y){
        mScrollY = y;
    }

    @Override
    protected Fragment createItem(int position) {
        Fragment f = new RankingListFragment();

        // Only a positive value from setScrollY gives the new fragment the ARG_INITIAL_POSITION
        // argument with value 1; otherwise it gets no arguments.
        if(mScrollY>0){
            Bundle args = new Bundle();
            args.putInt("ARG_INITIAL_POSITION", 1);
            f.setArguments(args);
        }
        return f;
    }

    @Override
    public int getCount() {
        return PAGE_CNT;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
