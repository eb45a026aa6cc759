/*
 * Supplies the main pager's nine pages, building real fragments only at positions 0, 2, 4 and 8
 * and an EmptyFragment at every other position. When a page becomes primary, it records the
 * position in the shared Constant.currentPosition and calls init on the fragment. It reports a
 * screen view for every position except 8 and logs the position before handing on to the
 * superclass.
 */
package jp.drasavia.ui.main;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.ViewGroup;

import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.common.view.DrasaviaViewPagerAdapter;
import jp.drasavia.ui.main.bookshelf.BookShelfMainFragment;
import jp.drasavia.ui.main.challenge.BestChallengeMainFragment;
import jp.drasavia.ui.main.date.DateMainFragment;
import jp.drasavia.ui.main.home.HomeMainFragment;
import jp.drasavia.utils.GaUtil;
import jp.drasavia.plus.utils.NClickUtil;

public class MainPagerAdapter extends DrasaviaViewPagerAdapter{

	/**
	 * Fixed page count, so getItem is asked for positions 0 to 8.
	 */
	private int viewCount = 9;
	private Context mContext;

	public MainPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		mContext = context;
	}

	@Override
	public int getCount() {
		return viewCount;
	}
	@Override
	public Fragment getItem(int position) {
		BaseFragment fragment;
		switch(position){
		case 0:
			fragment = HomeMainFragment.newInstance(mContext);
			break;
		case 2:
			fragment = DateMainFragment.newInstance(mContext, 2, position);
			break;
		case 4:
			fragment = BookShelfMainFragment.newInstance(mContext);
			break;
		case 8:
			fragment = BestChallengeMainFragment.newInstance(mContext, position);
			break;
		default:
			fragment = new EmptyFragment(mContext);
			break;
		}
		return fragment;
	}

	/**
	 * POSITION_NONE makes the pager drop and rebuild every page whenever the data set is
	 * refreshed.
	 */
	@Override public int getItemPosition(Object object) { return POSITION_NONE; }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        // setPrimaryItem is called repeatedly for the same page, so this comparison makes init and
        // tracking run once per page change.
        if(Constant.currentPosition != position){
        	Constant.currentPosition = position;
			if(object instanceof BaseFragment){
				((BaseFragment)object).init();
			}

			if(Constant.currentPosition != 8) {
				String screenName = NClickUtil.getOfficialScreenName();
				GaUtil.screenTrackForUser(DrasaviaApplication.instance, screenName);
			}

			NClickUtil.lcs(position, NClickUtil.PagerLcsType.Main);
        }
        super.setPrimaryItem(container, position, object);
    }
}
