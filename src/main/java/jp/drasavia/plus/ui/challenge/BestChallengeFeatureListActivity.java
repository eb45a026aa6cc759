/*
 * Shows the titles of one challenge feature, identified by a number passed in the launching
 * intent. onCreate picks a device type from the stored tablet setting, builds the list with a
 * header and a fixed-height footer spacer, and then requests the feature's data. When the server
 * answers, the header is filled from the feature record and a new adapter packs the titles into
 * multi-column rows. initView must run before initData, because the response callback writes into
 * mHeaderView and mDetailListView. The enableChallengeFeature flag keeps a second request from
 * starting while one is still open.
 */
package jp.drasavia.plus.ui.challenge;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.data.BestChallengeFeatureDetailListVO;
import jp.drasavia.plus.data.BestChallengeFeatureVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DisplayUtil;

public class BestChallengeFeatureListActivity extends BaseActivity {

	/**
	 * Per-device spacing in dp; the adapter also uses the value to decide how many titles each row
	 * holds.
	 */
	enum DeviceType {
		Phone(8,8),
		Seven(8,10),
		Ten(8,10);

		int headerMarginDp;
		int footerMarginDp;

		DeviceType(int headerMarginDp, int footerMarginDp) {
			this.headerMarginDp = headerMarginDp;
			this.footerMarginDp = footerMarginDp;
		}
	};

	// KEYs
	public static String FEATURE_NO_KEY = "feature_no_key";

	// MEMBERs
	private DeviceType mDeviceType;

	private BestChallengeFeatureListAdapter mDetailListAdapter;
	private ListView mDetailListView;
	private HeaderView mHeaderView;

	int mFeatureNo;
	/**
	 * Cleared when a request starts and set again on success or error, so a failed load does not
	 * block later calls to initData.
	 */
	private boolean enableChallengeFeature = true;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		String tabletType = PreferenceManager.instance.pref("device.dat").getString("tablet");
		// Only "tablet7" and "tablet10" select a tablet layout; any other value, including a
		// missing one, falls back to Phone.
		if ( "tablet7".equals(tabletType) ) {
			mDeviceType = DeviceType.Seven;
		}else if ( "tablet10".equals(tabletType) ) {
			mDeviceType = DeviceType.Ten;
		} else {
			mDeviceType = DeviceType.Phone;
		}
		getSupportActionBar().setTitle(getString(R.string.challenge_tab_feature));

		mFeatureNo = getIntent().getIntExtra(FEATURE_NO_KEY, -1);

		initView();
		initData(mFeatureNo);
	}

	public void initView(){
		setActionBarTitle(R.string.pages_bestchallenge_featurelist);
		setContentView(R.layout.challenge_feature_list_page);

		mDetailListView = (ListView) findViewById(R.id.challenge_feature_detail_grid);
		// Image loading continues during a touch scroll and pauses only during a fling.
		mDetailListView.setOnScrollListener(new PauseOnScrollListener(DefaultImageLoader.getInstance(), false, true));
		mDetailListView.setScrollingCacheEnabled(false);

		mHeaderView = new HeaderView(getApplicationContext());
		mDetailListView.addHeaderView(mHeaderView);

		// Footerに固定サイズ分の余白を確保
		LinearLayout footerLayout = new LinearLayout(getApplicationContext());
		// The footer height is converted from dp to pixels, so Phone gets 8 dp and either tablet
		// gets 10 dp; on a density-2 screen that is 16 px or 20 px.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) DisplayUtil.convertDpToPixel(mDeviceType.footerMarginDp, getApplicationContext()));
		footerLayout.setLayoutParams(params);
		mDetailListView.addFooterView(footerLayout);

		if( DrasaviaState.sdkVersion < 11){
			mDetailListView.setSelector(R.color.transparent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initData(final int featureNo){
		// Ignores the call while a previous request is still waiting for its response.
		if (enableChallengeFeature) {
			enableChallengeFeature = false;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ApiUtil.getIns().getChallengeFeatureList(featureNo, new Api.IResponseListener() {
						@Override
						public void onComplete(String arg0, Object arg1) {
							// Parses the raw response string; the area part feeds the header and
							// the list part feeds the rows.
							BestChallengeFeatureDetailListVO listVO = new BestChallengeFeatureDetailListVO(arg0);

							mHeaderView.initData(listVO.area);

							// A new adapter is built on every successful load instead of updating
							// the old one's list.
							mDetailListAdapter = new BestChallengeFeatureListAdapter(getApplicationContext(), listVO.list, mDeviceType);
							mDetailListView.setAdapter(mDetailListAdapter);
							mDetailListAdapter.notifyDataSetChanged();
							enableChallengeFeature = true;
						}

						@Override
						public void onError(ConnectState arg0, String arg1, String arg2, Object arg3) {
							enableChallengeFeature = true;
						}
					});
				}
			});
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Reported on every resume, not only the first, with the feature number as the tid value.
		NClickUtil.lcs(getApplicationContext(),
				NClickUtil.LcsParamerter.BFeatureList.setTid(String.valueOf(mFeatureNo)));
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
			// Consumes the menu key so the base class never handles it.
			case KeyEvent.KEYCODE_MENU:
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Header row added once to the list in initView; initData fills it later, when the response
	 * arrives.
	 */
	public class HeaderView extends LinearLayout {

		private ThumbnailImageView mThumbnailImageView;
		private TextView mTitleTextView;
		private TextView mSynopsis;

		public HeaderView(Context context) {
			super(context);
			initView();
		}

		private void initView(){
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflating with this as the root attaches the header layout directly inside the
			// LinearLayout.
			View view = inflater.inflate(R.layout.challenge_feature_list_page_header, this);

			mThumbnailImageView = (ThumbnailImageView) view.findViewById(R.id.thumbnail_image_view);
			mTitleTextView = (TextView) view.findViewById(R.id.title_text_view);
			mSynopsis = (TextView) view.findViewById(R.id.synopsis_text_view);

		}

		public void initData(BestChallengeFeatureVO vo){
			mThumbnailImageView.setThumbnail(vo.bannerLargePath);
			mTitleTextView.setText(vo.title);
			mSynopsis.setText(vo.desc);
		}
	}
}
