/*
 * Supplies the two pages of a ViewPager of comments. Both pages are ContentListFragment instances
 * built from the same title, article, challenge flag, write flag and comment type, and they differ
 * only in sort order: page 0 sorts by update and page 1 by good count. Page titles come from
 * string resources, and findFragmentByPosition gives callers the fragment already attached for a
 * position. Returning POSITION_NONE makes the pager rebuild its pages whenever the data set
 * changes.
 */
package jp.drasavia.plus.ui.comment;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import jp.drasavia.plus.R;

public class CommentPagerAdapter extends FragmentPagerAdapter {
	public static final int COMMENT_TYPE_TOON = 0;
	public static final int COMMENT_TYPE_NOVEL = 1;

	/**
	 * Sort codes passed to ContentListFragment.newInstance: the update sort for page 0 and the
	 * good-count sort for page 1.
	 */
	private static final int UPDATE_SORTINT = 0;
	private static final int GOODCNT_SORTINT = 1;
	public static final int PAGE_CNT = 2;

	private Context mContext;
	private int mTitleNo;
	private int mArticleNo;
	private String mChallengeFlg;
	private int mCommentType;
	private boolean mIsWriteFlg = false;
	/**
	 * The last page reported through setPrimaryItem, or -1 before any has been reported.
	 */
	private int currentPos = -1;


	public CommentPagerAdapter(Context context, FragmentManager fm, int titleNo, int articleNo,
			String challengeFlg, boolean isLogin, int commentType) {
		super(fm);
		mContext = context;
		mTitleNo = titleNo;
		mArticleNo = articleNo;
		mChallengeFlg = challengeFlg;
		mCommentType = commentType;
		// The login state given to the constructor is passed to each fragment as its write flag.
		mIsWriteFlg = isLogin;
	}

	@Override
	public Fragment getItem(int position) {
		switch(position){
		case 0:
			return ContentListFragment.newInstance(mContext, mTitleNo, mArticleNo, mChallengeFlg, mIsWriteFlg,mCommentType,UPDATE_SORTINT);
		case 1:
			return ContentListFragment.newInstance(mContext, mTitleNo, mArticleNo, mChallengeFlg, mIsWriteFlg,mCommentType,GOODCNT_SORTINT);
		default:
			return ContentListFragment.newInstance(mContext, mTitleNo, mArticleNo, mChallengeFlg, mIsWriteFlg,mCommentType,UPDATE_SORTINT);
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch(position){
		case 0:
			return mContext.getResources().getString(R.string.comment_tab_update);
		case 1:
			return mContext.getResources().getString(R.string.comment_tab_good);
		}
		// Positions outside 0 and 1 have no title.
		return null;
	}

	@Override
	public int getCount() {
		return PAGE_CNT;
	}

	/**
	 * instantiateItem returns the fragment the FragmentManager already holds for this position,
	 * creating it through getItem only if it is not there.
	 */
	public Fragment findFragmentByPosition(ViewPager viewPager, int position) {
		return (Fragment) instantiateItem(viewPager, position);
	}

	@Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager that every page has changed, so notifyDataSetChanged
        // recreates both pages.
        return POSITION_NONE;
    }

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		screenTrack(position);
	}

	private void screenTrack(int position) {
		// Repeated calls for the same page change nothing; only a switch to another page updates
		// currentPos.
		if (currentPos == position) { return; }

		currentPos = position;
	}

}
