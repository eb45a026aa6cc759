/*
 * Builds the About screen. It has a toolbar with a back arrow, links to the guide, policy,
 * inquiry, help and license pages, and the installed and store version numbers. initView builds
 * the whole screen once in onCreate. onClick routes each tap by view id after a check that drops
 * rapid repeat taps. The update link shows only when the two versions differ. The version rows and
 * the update link are hidden when DrasaviaState.isAmazon is set or the device brand string
 * matches.
 */
package jp.drasavia.plus.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.SystemUtil;

/**
 * コミコについてのページ
 *
 */
public class AboutDrasaviaActivity extends BaseActivity implements View.OnClickListener{

	private  RelativeLayout	mUserVersionLayout;
	private  RelativeLayout	mStoreVersionLayout;
	private	TextView mUserVersion;
	private	TextView mStoreVersion;
	private TextView mUpdateLayout;
    private TextView mGuideLayout;
    private TextView mPolicyLayout;
    private TextView mInquiryLayout;
    private TextView mHelpLayout;
    private TextView mLisenceLayout;
	/**
	 * Pairs each state with a fixed int value, OLD with 0 and NEW with 1.
	 */
	enum NewNoticeState{
		OLD(0)
		,NEW(1)
		;

		NewNoticeState(int value){
			this.value = value;
		}

		private int value;

		public int getValue() {
			return value;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Logs the screen on every resume, not only on creation, so coming back from a linked page
        // counts again.
        NClickUtil.lcs(getApplicationContext(),NClickUtil.LcsParamerter.About);

	}

	/**
	 * The layout must be set before any findViewById below, or those lookups find nothing.
	 */
	private void initView(){
		setContentView(R.layout.drawer_aboutcomico);

        Toolbar toolbar = (Toolbar) findViewById(R.id.include_drasavia_toolbar);
        toolbar.setTitle(R.string.pages_aboutcomico);
        toolbar.setTitleTextColor(getResColor(R.color.g_30));
        toolbar.setBackgroundResource(R.color.white);

        setSupportActionBar(toolbar);
        // After setSupportActionBar with the toolbar, the action bar is that toolbar, so the back
        // arrow and title settings apply to it.
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);

        mGuideLayout = (TextView) findViewById(R.id.guide_layout);
        mGuideLayout.setOnClickListener(this);
        mPolicyLayout = (TextView) findViewById(R.id.policy_layout);
        mPolicyLayout.setOnClickListener(this);
        mInquiryLayout = (TextView) findViewById(R.id.inquiry_layout);
        mInquiryLayout.setOnClickListener(this);
        mHelpLayout = (TextView) findViewById(R.id.help_layout);
        mHelpLayout.setOnClickListener(this);
        mLisenceLayout = (TextView) findViewById(R.id.license_info_layout);
        mLisenceLayout.setOnClickListener(this);

		//端末のバージョン処理
		mUserVersionLayout=(RelativeLayout)findViewById(R.id.user_version_layout);
		mUserVersion=(TextView)findViewById(R.id.user_version);

		// The same string is used for display and for the update comparison below.
		String ver = SystemUtil.getCurrentVersionName(this);
		mUserVersion.setText(ver);

		//ストアのバージョン処理
		mStoreVersionLayout=(RelativeLayout)findViewById(R.id.store_version_layout);
		mStoreVersion=(TextView)findViewById(R.id.store_version);
		mStoreVersion.setText(DrasaviaState.appStoreVersion);
		mUpdateLayout = (TextView)findViewById(R.id.update_layout);
		mUpdateLayout.setOnClickListener(this);

		// This is an exact string match. For example, an installed "1.2.0" against a store "1.2.1"
		// shows the update link, and any other difference does too, even when the store version is
		// older.
		if(ver.equals(DrasaviaState.appStoreVersion)){
			mUpdateLayout.setVisibility(View.GONE);
		}else{
			mUpdateLayout.setVisibility(View.VISIBLE);
		}

		// Runs after the version comparison, so for these builds it overrides that result and
		// hides the update link whatever the versions are.
		if(DrasaviaState.isAmazon || Build.BRAND.equals("Amazon")){
			mUserVersionLayout.setVisibility(View.GONE);
			mStoreVersionLayout.setVisibility(View.GONE);
			mUpdateLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Ignores taps that come too fast after the last one, so one double tap does not open two
		// pages.
		if(!DrasaviaUtil.enableClickFastCheck()){
			return;
		}

        switch (v.getId()){
            case R.id.guide_layout:
                ActivityUtil.startActivityWebviewNoAuth(this
                    ,GlobalInfoPath.getURLtoGuidePage()
                    ,getResources().getString(R.string.terms_and_conditions)
                );
                break;
            case R.id.policy_layout:
                ActivityUtil.startActivityWebviewNoAuth(this
                    ,GlobalInfoPath.getURLtoPolicyPage()
                    ,getResources().getString(R.string.privacy_policy)
                );
                break;
            case R.id.inquiry_layout:
                // The inquiry page is the only link here opened with startActivityWebview instead
                // of the NoAuth variant.
                ActivityUtil.startActivityWebview(this
                    , GlobalInfoPath.getURLtoInquiryPage()
                    ,getResources().getString(R.string.inquiry)
                );
                break;
            case R.id.help_layout:
                ActivityUtil.startActivity(this, HelpActivity.class);
                break;
            case R.id.license_info_layout:
                ActivityUtil.startActivityWebviewNoAuth(this
                    , GlobalInfoPath.getURLtoLicensePage()
                    ,getResources().getString(R.string.license_info)
                );
                break;
            case R.id.update_layout:
                ActivityUtil.startActivityMarket(this);
                break;
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu, search and d-pad keys are consumed and do nothing on this screen. Back goes
		// through onBackPressed, and every other key goes to the default handling.
		switch(keyCode){
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_DPAD_DOWN :
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
			return true;
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
        // Closes the screen and sets RESULT_OK as its result.
        finish();
        setResult(Activity.RESULT_OK);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
