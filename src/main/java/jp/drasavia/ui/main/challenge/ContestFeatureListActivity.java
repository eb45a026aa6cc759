/*
 * Hosts a ViewPager of contest feature pages under a sliding tab strip. Each onStart takes the
 * feature number from the intent and requests that feature's list. The response is stored in the
 * public mVo, and "responsecontest" is dispatched so the page fragments, which read mVo, fill
 * themselves.
 */
package jp.drasavia.ui.main.challenge;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.core.EventListener;
import jp.drasavia.plus.data.BestChallengeFeatureDetailListVO;
import jp.drasavia.plus.data.BestChallengeFeatureVO;
import jp.drasavia.manager.EventManager;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.view.DrasaviaViewPager;
import jp.drasavia.ui.views.PagerSlidingTabStrip;
import jp.drasavia.utils.NetworkUtil;

import tw.drasavia.R;

public class ContestFeatureListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ContestPagerAdapter mContestPagerAdapter;
	private PagerSlidingTabStrip mSlidingTabStrip;
	private DrasaviaViewPager mViewPager;
	public static String FEATURE_VO_KEY = "feature_vo_key";
	public static String FEATURE_NO_KEY = "feature_no_key";

	/**
	 * Null until the first response arrives; the page fragments read it directly.
	 */
	public BestChallengeFeatureDetailListVO mVo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading in onStart fetches the feature again each time the activity becomes visible.
		reload();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initView() {
		setActionBarTitle(R.string.pages_bestchallenge_featurelist);
		setContentView(R.layout.contest_feature_list_page);

		mViewPager = (DrasaviaViewPager) findViewById(R.id.contest_pager);
		mContestPagerAdapter = new ContestPagerAdapter(this, getSupportFragmentManager());
		mViewPager.setAdapter(mContestPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		// Keeps up to two pages on each side of the current one alive, except when isLowSDK is
		// set.
		if(!DrasaviaState.isLowSDK) {
			mViewPager.setOffscreenPageLimit(2);
		}

		mSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.contest_sliding_tabs);
		mSlidingTabStrip.setViewPager(mViewPager);
		mSlidingTabStrip.setOnPageChangeListener(this);
		mSlidingTabStrip.setTypeface(null, Typeface.NORMAL);
		mSlidingTabStrip.setTextColor(getResources().getColor(R.color.drasavia));

	}

	public void reload(){
		// A serialized feature object takes priority; otherwise the int extra is used, defaulting
		// to 0.
		BestChallengeFeatureVO vo = (BestChallengeFeatureVO)getIntent().getSerializableExtra(FEATURE_VO_KEY);
		int featureNo ;
		if(vo != null){
			featureNo = vo.featureNo;
		}else{
			featureNo = getIntent().getIntExtra(FEATURE_NO_KEY, 0);
		}
		initData(featureNo);
	}
	private void initData(final int featureNo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NetworkUtil.getChallengeFeatureList(featureNo, new EventListener.EventGetBestChallengeFeatureListListener() {
					@Override
					public void onComplete(BestChallengeFeatureDetailListVO vo) {
						// mVo is set before dispatching so that every listener reading it sees the
						// new response.
						mVo =  vo;
						EventManager.instance.dispatcher("responsecontest");
					}
					@Override
					public void onError(String errorCreditCheck) {
						// Errors go to the base listener's handling.
						super.onError(errorCreditCheck);
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
	        return true;
	    }
        return super.onKeyDown(keyCode, event);
    }


	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int index) {
		// Moves the pager to the selected index.
		mViewPager.setCurrentItem(index);
	}
}
