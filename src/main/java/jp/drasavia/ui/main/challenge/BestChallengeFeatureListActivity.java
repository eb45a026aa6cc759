/*
 * Shows one feature's detail: a header built from the feature object passed in the intent, the
 * fetched item list, and a blank footer. onCreate picks a device type from the stored tablet
 * preference, then initView builds the list with header and footer, and initData fetches the items
 * by feature number. The callback builds the adapter and binds it, so header and footer are
 * already in place before setAdapter, as ListView requires on older platform versions. The
 * enableChallengeFeature flag blocks a second fetch until the callback or error resets it.
 */
package jp.drasavia.ui.main.challenge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.core.EventListener;
import jp.drasavia.plus.data.BestChallengeFeatureDetailListVO;
import jp.drasavia.plus.data.BestChallengeFeatureVO;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.NetworkUtil;

import tw.drasavia.R;

public class BestChallengeFeatureListActivity extends BaseActivity {

	/**
	 * Per-device margins in dp; the footer height uses footerMarginDp, giving 8 on phones and 10
	 * on either tablet size.
	 */
	enum DeviceType{
		Phone(8,8),
		Seven(8,10),
		Ten(8,10);
		
		private int headerMarginDp, footerMarginDp;
		
		private DeviceType(int headerDp, int footerDp){
			headerMarginDp= headerDp;
			footerMarginDp=footerDp;
		}
	}
	
	private ListView mDetailListView;
	private BestChallengeFeatureListAdapter mDetailListAdapter;
	private DeviceType mDeviceType;
	
	public static String FEATURE_NO_KEY = "feature_no_key";

	private ActionBarDrawerToggle mDrawerToggle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String prefIsTablet = PreferenceManager.instance.pref("device.dat").getString("tablet");
		// Any value other than "tablet7" or "tablet10", including a missing one, falls back to
		// Phone.
		if("tablet7".equals(prefIsTablet)){
			mDeviceType = DeviceType.Seven;
		}else if("tablet10".equals(prefIsTablet)){
			mDeviceType = DeviceType.Ten;
		}else{
			mDeviceType = DeviceType.Phone;
		}
		
		this.getSupportActionBar().setTitle(getString(R.string.challenge_tab_feature));

		// vo must not be null: initView reads its fields for the header and initData reads its
		// feature number.
		BestChallengeFeatureVO vo = (BestChallengeFeatureVO) getIntent().getSerializableExtra(
				FEATURE_NO_KEY);

		initView(vo);
		initData(vo);

	}

	public void initView(BestChallengeFeatureVO vo) {
		setActionBarTitle(R.string.pages_bestchallenge_featurelist);
		setContentView(R.layout.challenge_feature_list_page);
		mDetailListView = (ListView) findViewById(R.id.challenge_feature_detail_grid);
		// Image loading pauses during fling scrolls but not during touch scrolls.
		mDetailListView.setOnScrollListener(new PauseOnScrollListener(
				ListImageLoader.getInstance(), false, true));
		mDetailListView.setScrollingCacheEnabled(false);

		HeaderView headerview = new HeaderView(getApplicationContext(), vo);
		mDetailListView.addHeaderView(headerview);

		// The footer is an empty spacer whose height is the device footer margin converted to
		// pixels, for example 10dp on "tablet10".
		LinearLayout footerview = new LinearLayout(getApplicationContext());
		footerview.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtil.convertDpToPixel(
						mDeviceType.footerMarginDp, getApplicationContext())));
		mDetailListView.addFooterView(footerview);

		if (DrasaviaState.sdkVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
			mDetailListView.setSelector(R.color.transparent);
		}

	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	private boolean enableChallengeFeature=true;
	
	private void initData(final BestChallengeFeatureVO vo) {
		if(enableChallengeFeature){
			enableChallengeFeature = false;
			// The number is copied out so the inner callback does not rely on the outer vo, which
			// its own vo parameter hides.
			final int featureNo = vo.featureNo;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NetworkUtil.getChallengeFeatureList(featureNo, new EventListener.EventGetBestChallengeFeatureListListener() {
						public void onComplete(BestChallengeFeatureDetailListVO vo) {
							mDetailListAdapter = new BestChallengeFeatureListAdapter(getApplicationContext(), vo.list, mDeviceType);
							mDetailListView.setAdapter(mDetailListAdapter);
							mDetailListAdapter.notifyDataSetChanged();
							// The flag is reset only after the adapter is bound, so a new fetch
							// cannot race the binding.
							enableChallengeFeature=true;
						}
						@Override
						public void onError(String msg) {
							enableChallengeFeature=true;
							super.onError(msg);
						}
					});
				}
			});
		}
	}

	public class HeaderView extends LinearLayout {
		private ThumbnailImageView mThumbnailImageView;
		private TextView mTitleTextView;
		private TextView mSynopsis;
		public HeaderView(Context context, BestChallengeFeatureVO vo) {
			super(context);

			// Views must be found before initData writes the thumbnail, title and synopsis into
			// them.
			initView();
			
			initData(vo);
			
		}
		

		private void initView() {
			// Inflating with this as root attaches the header layout inside this LinearLayout.
			View view = ((LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.challenge_feature_list_page_header, this);

			mThumbnailImageView = (ThumbnailImageView) view.findViewById(R.id.thumbnail_image_view);
			mTitleTextView = (TextView) view.findViewById(R.id.title_text_view);
			mSynopsis = (TextView) view.findViewById(R.id.synopsis_text_view);
		}
		
		private void initData(BestChallengeFeatureVO vo) {
			mThumbnailImageView.setThumbnail(vo.bannerLargePath);
			mTitleTextView.setText(vo.title);
			mSynopsis.setText(vo.desc);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed here and never reaches the base class.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
