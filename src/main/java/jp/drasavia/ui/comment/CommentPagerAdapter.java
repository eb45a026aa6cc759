/*
 * Supplies a two-page pager of comment lists for one title and article. Page 0 is sorted by update
 * and page 1 by good count, and each page is a ContentListFragment created with the matching sort
 * constant. Returning POSITION_NONE from getItemPosition makes the pager drop and recreate its
 * pages whenever notifyDataSetChanged is called. Whenever the pager sets its primary item,
 * screenTrack reports a screen view to GaUtil and NClickUtil, but only if the page differs from
 * the one reported last.
 */
package jp.drasavia.ui.comment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import jp.drasavia.core.DrasaviaApplication;
import jp.drasavia.utils.GaUtil;
import jp.drasavia.utils.NClickUtil;

import tw.drasavia.R;

public class CommentPagerAdapter extends FragmentPagerAdapter
{
	private static final int UPDATE_SORTINT = 0;
	private static final int GOODCNT_SORTINT = 1;
	/**
	 * Starts at -1, which no page uses, so the first primary page is always reported.
	 */
	private int currentPos = -1;
	public static final int PAGE_CNT = 2;
	
	private Context mContext;
	private int mTitleNo, mArticleNo;

	public CommentPagerAdapter(Context context, FragmentManager fgm, int titleNo, int articleNo)
	{
		super( fgm );
		mContext = context;
		mTitleNo = titleNo;
		mArticleNo = articleNo;
	}

	@Override
	public Fragment getItem(int position)
	{
		Fragment fg = null;

		switch(position){
		case 0: fg = ContentListFragment.newInstance( mContext, mTitleNo, mArticleNo, UPDATE_SORTINT);	break;
		case 1: fg = ContentListFragment.newInstance( mContext, mTitleNo, mArticleNo, GOODCNT_SORTINT);	break;
		// Unreachable while getCount returns 2; any other position falls back to the update sort.
		default: fg = ContentListFragment.newInstance( mContext, mTitleNo, mArticleNo, UPDATE_SORTINT);	break;
		}
		return fg;
	}

	@Override
	public int getCount() {
		return PAGE_CNT;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = null;
		// Positions other than 0 and 1 get a null title.
		switch (position) {
		case 0:	title = mContext.getResources().getString(R.string.comment_tab_update); break;
		case 1:	title = mContext.getResources().getString(R.string.comment_tab_good); break;
		}
		return title;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public Fragment findFragmentByPosition( ViewPager viewpager, int position ) {
		// instantiateItem returns the fragment the FragmentManager already holds for this
		// position, and calls getItem only when none exists.
		return (Fragment) instantiateItem(viewpager, position);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The pager can call setPrimaryItem many times for the same page, so screenTrack filters
		// out repeats.
		screenTrack(position);
	}

	private void screenTrack(int position){
		if (currentPos != position) {
			currentPos = position;
			String screenName = "";
			switch (position) {
			case UPDATE_SORTINT:
				screenName = "jp.drasavia.ui.ranking.CommentActivity.UPDATESORT";
				break;
			case GOODCNT_SORTINT:
				screenName = "jp.drasavia.ui.ranking.CommentActivity.GOODCNTSORT";
				break;
			}
			GaUtil.screenTrackForUser(DrasaviaApplication.instance,
					screenName);
			
			// The page index is passed as is, so 0 means the update sort and 1 the good-count
			// sort.
			NClickUtil.lcs(position, NClickUtil.PagerLcsType.Comment);
		}
	}
}
