/*
 * Shows a two-page comment list for one title and article, with the numbers taken from a deep link
 * or from intent extras and handed to the pager adapter. The tab bar and the pager drive each
 * other: a tab tap moves the pager, and a page change highlights the tab and makes that page's
 * CommentListFragment load. Events from AppPrefs.analyticsLogger can reload a page
 * ("commentlistrefresh") or close the screen ("commentpageclose"). On start, a non-empty login
 * token triggers auto-login, and an error code of "500" triggers logout.
 */
package jp.drasavia.ui.comment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import jp.drasavia.event.AppPrefs;
import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.UserInfo;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.Logger;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.view.DrasaviaViewPager;
import jp.drasavia.ui.main.CommentCustomSubBar;
import jp.drasavia.ui.main.MainActivity;

import tw.drasavia.R;

@SuppressWarnings("deprecation")
public class CommentActivity extends BaseActivity implements ViewPager.OnPageChangeListener, AppPrefs.EventListener,
		CommentCustomSubBar.OnTabMenuListener {

	private DrasaviaViewPager viewPager;
	protected CommentPagerAdapter adapter;
	private CommentCustomSubBar tabBar;
	/**
	 * Page indexes that match the order of the labels passed to setTabs: the update list is page 0
	 * and the good list is page 1.
	 */
	public static int TAB_UPDATE = 0;
	public static int TAB_GOOD = 1;
	public int currentPage = 0;
	private int titleNo;
	private int articleNo;
	
	/**
	 * Deep links with the "comicotw" scheme read "titleno" and "articleno" from the query. A
	 * missing or empty value falls back to the AppConfig default, and a non-numeric value throws
	 * NumberFormatException. Otherwise the values come from extras, where a missing key gives -1.
	 * With no extras at all, both fields stay 0.
	 */
	private void readIntentParams()
	{
		Uri uri = getIntent().getData();
		
		// scheme가 있다면 deeplinking으로 들어온 것이다 
		if ( null != uri && uri.getScheme().equals("comicotw") )
		{
			String strTtitleNo = uri.getQueryParameter("titleno");
			String strArticleNo = uri.getQueryParameter("articleno");
			
			if (strTtitleNo != null && !strTtitleNo.equals("")) {
				titleNo = Integer.valueOf( strTtitleNo );
			} else {
				titleNo = AppConfig.defaultTitleNo;
			}
			
			if (strArticleNo != null && !strArticleNo.equals("")) {
				articleNo = Integer.valueOf( strArticleNo );
			} else {
				articleNo = AppConfig.defaultArticleNo;
			}
		}
		else
		{
			Bundle extras = getIntent().getExtras();
			if(extras != null){
				titleNo = extras.getInt("titleNo", -1);
				articleNo = extras.getInt("articleNo", -1);
			}
		}
	}

	protected void initViews() {
		
		// This has to run before the adapter is built below, because the adapter is given titleNo
		// and articleNo.
		readIntentParams();
		
		ActionBar ab = getSupportActionBar();
		ab.setHomeAsUpIndicator(R.drawable.ic_ab_back_white);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle(R.string.comment_bar_title);

		((RelativeLayout)findViewById(R.id.comment_subtab_layout)).setVisibility(View.VISIBLE);
		adapter = new CommentPagerAdapter(this, getSupportFragmentManager(), titleNo, articleNo);

		viewPager = ((DrasaviaViewPager) findViewById(R.id.comment_activity_pager));
		viewPager.setAdapter(adapter);
		// Swipes now reach onPageSelected, which keeps the tab bar in step and loads the page.
		viewPager.setOnPageChangeListener(this);

		tabBar = (CommentCustomSubBar) findViewById(R.id.comment_activity_tab);
		tabBar.setOnTabMenuListener(this);
		// Labels are given in page order, so the tab at index 0 is the update list and the tab at
		// index 1 is the good list.
		tabBar.setTabs(0, getString(R.string.comment_tab_update), getString(R.string.comment_tab_good));
		
		//タブ選択でフリっく処理
		AppPrefs.analyticsLogger.addListener("commentlistrefresh", this, true);
		AppPrefs.analyticsLogger.addListener("commentpageclose", this, true);
	}

	@Override
	public void onTabSelected(int position) {
		// The pager then reports the change through onPageSelected, which highlights the tab and
		// loads the fragment.
		viewPager.setCurrentItem(position, true);
	}

	@Override
	public void onSearchTextChanged(CharSequence text) {

	}

	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comment_activity);
		initViews();
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int arg0) {
		viewPager.setCurrentItem(arg0);
		tabBar.selectTab(arg0, true);
		
		// Each page is expected to be a CommentListFragment, and setPage comes before load so the
		// fragment knows which list to fetch.
		CommentListFragment mf = (CommentListFragment)adapter.getFragment(viewPager, arg0);
		mf.setPage(arg0);
		mf.load();
	}

	@Override
	public void onEventListener(String command, Object data) {

		if(command == "commentlistrefresh"){
			// Any page value other than TAB_GOOD reloads the update page; for example 5 selects
			// TAB_UPDATE.
			int page = (Integer)data;
			
			if(page==TAB_GOOD){
				onPageSelected(TAB_GOOD);
			}else{
				onPageSelected(TAB_UPDATE);
			}
			
		}else if(command =="commentpageclose"){
			finish();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		// The result is set before finishing. When sessionCount is above 0, MainActivity is
		// started with CLEAR_TOP, so an existing instance in the task comes forward and the
		// activities above it are cleared. With a count of 0 the screen just finishes.
		case android.R.id.home:
				setResult(Activity.RESULT_OK);
				if(AppConfig.sessionCount > 0){
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				finish();
			break;
	}
	// True is returned for every item, including ids this switch does not handle.
	return true;
	}
	
	/**
	 * 자동로그인 수행
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// A null or empty token skips auto-login completely.
		if("".equals( UserInfo.loginToken) || null == UserInfo.loginToken){
			// 로그인 하지 않은 상태 
		} else {

			//로그인 토큰 확인
			AccountApi.autoLogin(new ApiCallbacks.ApiCallback() {
				@Override
				public void onSuccess() {
					Logger.log("startAutoLogin auto login successful ");
					AccountApi.refreshUserInfo();

				}

				@Override
				public void onError(String errorCode) {
					Logger.log("startAutoLogin auto login Error!!! ", errorCode);
					// Only the "500" code logs the user out; other error codes are only logged.
					if(errorCode.equals("500"))
					{
						AccountApi.logout(new ApiCallbacks.ApiCallback() {
							@Override
							public void onSuccess() {
							}
						});
					}
				}
			});
			
		}
	}
}
