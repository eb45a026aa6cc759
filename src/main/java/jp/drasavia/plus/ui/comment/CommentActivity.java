/*
 * Hosts the comment screen for one title and article. The title and article numbers, challenge
 * flag, write permission and manga-or-novel mode are read from the launching intent and handed to
 * a CommentPagerAdapter, whose pages appear as tabs under a toolbar that scrolls away. initView
 * reads the intent before building anything, because the adapter arguments, start tab and tab
 * colour all depend on those fields. Each start retries the stored-token login, and each resume
 * reports the title and article through NClickUtil. A help icon opens the comment help page, and
 * the back arrow finishes the activity.
 */
package jp.drasavia.plus.ui.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.dialog.LoginAlertFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.common.view.DrasaviaViewPager;
import jp.drasavia.utils.DebugLog;

public class CommentActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	private static final int ACTION_BAR_MENU_GROUP_ID = 0, ACTION_BAR_MENU_ITEM_ID = 1;
	private int mTitleNo;
	public int position = 0;
	private int mArticleNo;
	/**
	 * Starts as "N", but getDataFromIntent overwrites it with whatever CHALLENGE_FLAG holds, which
	 * is null when the bundle lacks that key.
	 */
	private String mChallengeFlg = "N";
	private boolean isWriteFlg = false;
	/**
	 * Stays true unless the intent carries an action_type other than MANGA_COMMENT_ACTION. It
	 * picks the first tab (0 for manga, 1 otherwise) and the tab background colour.
	 */
	private boolean isMangaComment = true;
	private DrasaviaViewPager mViewPager;
	protected CommentPagerAdapter mCommentPagerAdapter ;
	private Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		String id = GlobalInfoUser.accessToken;
		// The login runs only when a non-empty token is stored. Its outcome is logged, not shown
		// to the user.
		if (!"".equals(id) && id != null) {
			ApiUtil.getIns().setLogin(new Api.IResponseListener() {

				@Override
				public void onComplete(String raw, Object arg) {
					DebugLog.v("startAutoLogin auto login successful ");
				}

				@Override
				public void onError(ConnectState state, String err, String msg, Object arg) {
					DebugLog.v("startAutoLogin auto login Error!!! ", err);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = null;

		if (this instanceof CommentActivity) {
			// Order 3 positions it among the other menu items. The title is empty, so the icon is
			// the item's only visible label.
			item = menu.add(ACTION_BAR_MENU_GROUP_ID, ACTION_BAR_MENU_ITEM_ID, 3, "");
			item.setIcon(getResources().getDrawable(R.drawable.help));
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					ActivityUtil.startActivityWebviewNoAuth(getApplicationContext(),GlobalInfoPath.commentHelp(),"");
					return true;
				}
			});
		}

		if (item != null) {
			MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A tap that the fast-click check rejects is still reported as handled, so nothing else
		// reacts to it.
		if (!DrasaviaUtil.enableClickFastCheck()) {return true;}
		if(item.getItemId() == android.R.id.home){
			finish();
		}
		super.onOptionsItemSelected(item);
		return true;
	}

	protected void initView() {
		// This must run first, because the start tab, the tab colour and the adapter arguments
		// below all read the fields it fills.
		getDataFromIntent();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.pages_comment);
		toolbar.setTitleTextColor(getResources().getColor(R.color.g_30));
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Locked closed so the layout's drawer cannot be swiped open on this screen.
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		int startIndex = !isMangaComment ? 1 : 0;

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Keeps one page on each side of the current one alive, so moving to a neighbouring tab
		// does not rebuild it.
		viewPager.setOffscreenPageLimit(1);
		if (viewPager != null) {
			viewPager.setAdapter(new CommentPagerAdapter(this,getSupportFragmentManager(),
					mTitleNo, mArticleNo, mChallengeFlg, isWriteFlg, startIndex));
		}

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setupWithViewPager(viewPager);

		tabLayout.setBackgroundColor(isMangaComment?getResources().getColor(R.color.white):getResources().getColor(R.color.novel_common));

		setToolBarScrollEnble();
	}

	public void setToolBarScrollEnble(){
		AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
		params.setScrollFlags((AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP));
	}

	private void getDataFromIntent() {
		// With no extras, every field keeps its initial value; for example, the title and article
		// numbers stay 0 rather than -1.
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mTitleNo = bundle.getInt("titleNo", -1);
			mArticleNo = bundle.getInt("articleNo", -1);
			mChallengeFlg = bundle.getString("CHALLENGE_FLAG");
			isWriteFlg = bundle.getBoolean("ENABLECOMMENT", false);
			if(bundle.getString("action_type") != null){
				isMangaComment = bundle.getString("action_type").equals("MANGA_COMMENT_ACTION");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		lcs();
	}

	public void lcs(){
        // This repeats on every resume, with the numbers passed as strings, e.g. tid "12" and arId
        // "345".
        NClickUtil.LcsParamerter lcsParamerter = NClickUtil.LcsParamerter.DetailMangaComment
                .setTid(String.valueOf(mTitleNo)).setArId(String.valueOf(mArticleNo));
        NClickUtil.lcs(getApplicationContext(), lcsParamerter);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Moves to the chosen page and asks its ContentListFragment to reload, so a tab refreshes each
	 * time it is selected.
	 */
	public void onPageSelected(int position) {
		mViewPager.setCurrentItem(position);
		ContentListFragment fragment = (ContentListFragment) mCommentPagerAdapter.findFragmentByPosition(mViewPager, position);
		fragment.reload();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 9 with RESULT_BTN1 chains into registration, started for a result with request
		// code 30. Other codes reach only the base class.
		if (requestCode == 9) {
			if (resultCode == LoginAlertFragment.RESULT_BTN1) {
				ActivityUtil.startActivityRegistrationForResult(this,30);
			}
		}
	}
}
