/*
 * Shows the replies to one comment in a pager. The adapter is built from a serialized
 * CommentRespond plus a comment number, sort and activity type read from the intent. Going back
 * depends on commentNo: -1 posts "commentpageclose" and finishes, and any other value opens the
 * detail screen for titleNo and articleNo. On start, a non-empty access token triggers auto-login,
 * and logout follows only an error code of "500".
 */
package jp.drasavia.ui.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;

import jp.drasavia.manager.AppPrefs;
import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.UserInfo;
import jp.drasavia.data.CommentRespond;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.Logger;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.view.DrasaviaViewPager;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.ui.main.MainCustomSubBar;

import tw.drasavia.R;

@SuppressWarnings("deprecation")
public class CommentReplyActivity extends BaseActivity implements ViewPager.OnPageChangeListener, MainCustomSubBar.OnTabMenuListener {

	private DrasaviaViewPager viewPager;
	protected CommentReplyPagerAdapter adapter;
	
	private int commentNo = 0;
	private int commentSort = 0;
	private String activityType;
	public int currentPage = 0;
	private int titleNo;
	private int articleNo;
	
	private CommentRespond commentRespond;
	
	private void readIntentParams()
	{
		
		// Read apart from the bundle below; it is null when the extra is missing.
		commentRespond = (CommentRespond)getIntent().getSerializableExtra("commentrespond");
		
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// A missing key gives -1, which makes onGoBack take the close path. With no extras at
			// all, commentNo stays 0, so back opens the detail screen with titleNo 0.
			commentNo = extras.getInt("commentNo", -1);
			commentSort = extras.getInt("commentsort", 0);
			activityType = extras.getString("activitytype");
			titleNo = extras.getInt("titleNo", -1);
			articleNo = extras.getInt("articleNo", -1);
		}
	}

	protected void initViews() {
		
		readIntentParams();

		ActionBar ab = getSupportActionBar();
		ab.setHomeAsUpIndicator(R.drawable.ic_ab_back_white);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);

		
		// readIntentParams ran just before, so every value passed here already comes from the
		// intent.
		adapter = new CommentReplyPagerAdapter(this, getSupportFragmentManager(), commentRespond, commentNo, commentSort, activityType);

		viewPager = ((DrasaviaViewPager) findViewById(R.id.comment_activity_pager));
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onTabSelected(int position) {
		viewPager.setCurrentItem(position, true);
	}

	@Override
	public void onSearchTextChanged(CharSequence text) {
	}

	/**
	 * 뒤로가기 처리
	 */
	@Override
	protected void onGoBack() {
		if(commentNo == -1){
			setResult(Activity.RESULT_OK);
			// The event name is posted so that any listener registered for "commentpageclose" can
			// close its own screen.
			AppPrefs.analyticsLogger.postEvent("commentpageclose");
			finish();
		}else{
			
			// There is no finish call on this path, so this activity stays in the back stack under
			// the detail screen.
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), DetailMainActivity.class);
			intent.putExtra("titleNo", titleNo);
			intent.putExtra("articleNo", articleNo);
			startActivity(intent);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setBackgroundDrawable( getResources().getDrawable(R.color.comment) );
		setContentView(R.layout.comment_reply_activity);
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
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The check here uses UserInfo.accessToken; a null or empty value skips auto-login.
		if("".equals( UserInfo.accessToken) || null == UserInfo.accessToken){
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
