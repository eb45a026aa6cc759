/*
 * Supplies the three pages of the contest screen: position 0 is the outline page, and positions 1
 * and 2 are lists sorted by modification date and by good count. Each page is recorded in
 * mFragmentMap by position. instantiateItem gives any page that lacks its activity or order those
 * values, then asks the activity to reload if it had to fill any in. Page titles come from TITLES
 * by the same position, and the Order enum maps positions to sort orders.
 */
package jp.drasavia.plus.ui.challenge;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.view.FragmentViewPagerAdapter;

public class ContestPagerAdapter extends FragmentViewPagerAdapter {
    public static  final int PAGE_CNT = 3;

    /**
     * Each constant carries its pager position, so position 0 is the outline page and not a list
     * order.
     */
    public enum Order {
        OutLine(0),
        ModifyDtOrder(1),
        GoodCountOrder(2)
        ;
        private int position;

        private Order(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        /**
         * Linear search over the three values; a position with no match, such as 3 or -1, yields
         * null. Example: 2 gives GoodCountOrder.
         */
        public static Order getOrder(int position) {
            for(Order order : Order.values()) {
                if(order.getPosition() == position) {
                    return order;
                }
            }

            return null;
        }
    }

    private Context mContext;
    private Map<Integer, Fragment> mFragmentMap;
    private ContestFeatureListActivity mActivity;

    private static final int[] TITLES = {
            R.string.contestoutline, R.string.modifyDtOrder, R.string.goodCountOrder
    };

    private int currentPos = -1;

    public ContestPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.mContext = context;
        this.mActivity = (ContestFeatureListActivity)context;
        mFragmentMap = new HashMap<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The map is updated here as well as in getItem, so it also records pages that reach this
        // method without a fresh getItem call.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        mFragmentMap.put(position, fragment);
        int idx = 0;

        // Keys above 0 are list pages and key 0 is the outline page, matching getItem; idx counts
        // the pages wired just now, and pages already wired are skipped by continue.
        for(Map.Entry<Integer, Fragment> entry : mFragmentMap.entrySet()) {
            if(entry.getKey() > 0) {
                ContestFeatureListFragment fg = (ContestFeatureListFragment)entry.getValue();
                if(fg.getmActivity() == null || fg.mOrder == null) {
                    fg.setmActivity(mActivity);
                    fg.mOrder = Order.getOrder(entry.getKey());
                } else {
                    continue;
                }
            } else {
                ContestFeatureOutLineFragment fg = (ContestFeatureOutLineFragment) entry.getValue();
                if(fg.getmActivity() == null) {
                    fg.setmActivity(mActivity);
                } else {
                    continue;
                }
            }
            idx++;
        }
        // The activity reloads only when at least one page was wired in this pass; with idx at 0
        // nothing is refetched.
        if(idx > 0) {
            mActivity.reload();
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        if(position > 0) {
            Fragment fragment = ContestFeatureListFragment.newInstance(Order.getOrder(position));
            mFragmentMap.put(position, fragment);

            return fragment;
        } else {
            return ContestFeatureOutLineFragment.newInstance();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must be 0 to 2, the bounds of TITLES.
        return mContext.getResources().getString(TITLES[position]);
    }

    @Override
    public int getCount() {
        return PAGE_CNT;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager treat every page as removed on each
        // notifyDataSetChanged, so all pages are rebuilt.
        return POSITION_NONE;
    }
}
