/*
 * Supplies the two pages of the wish event pager, a result page and an official wish comment list,
 * both built from the same ArticleList. It also gives PagerSlidingTabStrip a custom tab view per
 * page, a text label with a left icon. It can look up the fragment already attached at a position.
 */
package jp.drasavia.ui.wishevent;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.data.ArticleList;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.views.PagerSlidingTabStrip;

import tw.drasavia.R;

public class WishEventAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.ViewTabProvider {
	private static final int GOD_EVENT_RESULT = 0;
	private static final int GOD_EVENT_WISH_COMMENT = 1;
	public static final int PAGE_CNT = 2;
	private static final int[] TITLES = new int[] { R.string.godevent_result_str, R.string.godevent_wish_str };

	private Context mContext;
	private ArticleList mAriArticleListVO;

	public WishEventAdapter(Context context, FragmentManager fm, ArticleList articleListVO) {
		super(fm);
		this.mContext = context;
		this.mAriArticleListVO = articleListVO;
	}

	@Override
	public Fragment getItem(int pos) {
		BaseFragment result = null;
		switch (pos) {
		case GOD_EVENT_RESULT:
			result = WishEventResultFragment.newInstance(mContext, mAriArticleListVO, 0);
			break;
		case GOD_EVENT_WISH_COMMENT:
			result = WishEventWishOfficalCommentListFragment.newInstance(mContext, mAriArticleListVO);
			break;
		// Positions outside 0 and 1 fall through to here and also get a result page.
		default:
			result = WishEventResultFragment.newInstance(mContext, mAriArticleListVO, 0);
			break;
		}
		return result;
	}

	@Override
	public CharSequence getPageTitle(int pos) {
		// pos must be 0 or 1; TITLES has two entries, so any other value throws
		// ArrayIndexOutOfBoundsException.
		return mContext.getResources().getString(TITLES[pos]);
	}

	@Override
	public int getCount() {
		return PAGE_CNT;
	}

	@Override
	public View getPageViewResId(int position) {
		TextView tv = new TextView(this.mContext);
		tv.setTextSize(16);
		// Position 0 gets the result label and icon; every other position gets the wish label and
		// icon.
		if (position == 0) {
			tv.setText(DrasaviaApplication.instance.getResources().getString(R.string.godevent_result_str));
			tv.setCompoundDrawablesWithIntrinsicBounds(DrasaviaApplication.instance.getResources().getDrawable(R.drawable.wish_event_tab_icon_01_on), null, null, null);
		} else {
			tv.setText(DrasaviaApplication.instance.getResources().getString(R.string.godevent_wish_str));
			tv.setCompoundDrawablesWithIntrinsicBounds(DrasaviaApplication.instance.getResources().getDrawable(R.drawable.wish_event_tab_icon_02_on), null, null, null);
		}
		return tv;
	}

	public Fragment findFragmentByPosition(ViewPager viewPager, int position) {
		// FragmentPagerAdapter.instantiateItem returns the fragment already added for this
		// position if the FragmentManager has one, and only calls getItem otherwise, so this
		// normally returns the live page.
		return (Fragment) instantiateItem(viewPager, position);
	}
}
