/*
 * Shows a page of challenge titles in a ListView, whose rows are built by BestChallengeListAdapter
 * for the device type read from preferences in onAttach. Loading is deferred: onCreateView loads
 * at once only when Constant.currentPosition is 8; otherwise the first active() call loads, and
 * any event passed to onEventListener also calls initData. initData either requests the list over
 * the network or, once challengeVO holds a response, hands it to the adapter on the UI thread. The
 * enableChallengeNewList flag and RequestManager.enableRequestCheck together gate each new
 * request.
 */
package jp.drasavia.ui.main.challenge;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.core.EventListener;
import jp.drasavia.plus.data.BestChallengeNewListVO;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.NetworkUtil;
import jp.drasavia.utils.DebugUtil;

import tw.drasavia.R;

public class BestChallengeListFragment extends BaseFragment implements EventManager.IEventListener{

	private ListView			mGridView;
	private BestChallengeListAdapter	mListAdapter;
	/**
	 * Page and category numbers sent with each request; onCreateView resets the page to 1.
	 */
	private int  	mCurrentPageNo=1;
	private int  	mCurrentCategoryNo=0;
	/**
	 * Number of titles asked for per request, sent together with ORDER to
	 * getChallengeCategoryList.
	 */
	final int COUNT = 100;
	final int ORDER = 5;
	/**
	 * Last response accepted by the listener. It stays null until one arrives, and initData uses
	 * it to choose between requesting and displaying.
	 */
	private BestChallengeNewListVO			challengeVO = null;
	/**
	 * False while a request is pending; the listener sets it back on success or error.
	 */
	private boolean enableChallengeNewList = true;
	/**
	 * Value returned by the last passing enableRequestCheck, or -1 before any; it is passed back
	 * together with timeCheck on the next check.
	 */
	private long timeTemp = -1;
	private int timeCheck = 300;
	private DeviceType mDeviceType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static final BestChallengeListFragment newInstance(Context context)
	{
		BestChallengeListFragment f = new BestChallengeListFragment();
	    Bundle bundle = new Bundle();
	    f.setArguments(bundle);
	    return f;	
	    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// タブレット判定用に設定ファイル読み込み
		String strTablet = PreferenceManager.instance.pref("device.dat").getString("tablet");
		if("tablet7".equals(strTablet)){
			mDeviceType = DeviceType.Seven;
		}else if("tablet10".equals(strTablet)){
			mDeviceType = DeviceType.Ten;
		}else{
			mDeviceType = DeviceType.Phone;
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		View view = inflater.inflate(R.layout.challenge_list_page, container, false);
		mGridView = (ListView) view.findViewById(R.id.challenge_list_grid_view);
		// Image loading keeps running while the list is dragged and pauses only during a fling.
		mGridView.setOnScrollListener(new PauseOnScrollListener	(ListImageLoader.getInstance(), false, true));
		mGridView.setScrollingCacheEnabled(false);
		
		LinearLayout headerview = new LinearLayout(getActivity());
		// Empty header and footer views add spacing above and below the rows. Their heights are
		// DeviceType dp values converted to pixels, so onAttach must have set mDeviceType before
		// this runs.
		headerview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)DisplayUtil.convertDpToPixel((float)mDeviceType.headerMarginDp, getActivity())));
		mGridView.addHeaderView(headerview);
		
		LinearLayout footerview = new LinearLayout(getActivity());
		footerview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)DisplayUtil.convertDpToPixel((float)mDeviceType.footerMarginDp, getActivity())));
		mGridView.addFooterView(footerview);
		
		if(DrasaviaState.sdkVersion < Build.VERSION_CODES.HONEYCOMB) mGridView.setSelector(R.color.transparent);
		
		mListAdapter = new BestChallengeListAdapter(getActivity(),mDeviceType);

		mGridView.setAdapter(mListAdapter);
		mCurrentPageNo=1;
		// When Constant.currentPosition is 8 the data loads now, and isInitComplete is set so
		// active() does not repeat the first load.
		if(Constant.currentPosition == 8){
			isInitComplete = true;
			initData();
		}
		

		
		// Set last, so active() loads only after the list and adapter exist.
		isCreateComplete = true;
		
		return view;
	}
	
	/**
	 * The first call after the view exists triggers the first load; later calls retry only while
	 * no response has been stored.
	 */
	public void active(){
		if(!isInitComplete && isCreateComplete){
			isInitComplete = true;
			initData();
		}else if(challengeVO == null && isCreateComplete){
			initData();
		}
		super.active();
	}
	
	public void destroy(){
		
	}
	
	@Override
	public void onEventListener(String eventCode, Object result) {
		initData();
	}

	/**
	 * With a stored response, it pushes the titles to the adapter on the UI thread, skipping them
	 * if the response reports a server error or the views are missing. With no response, it starts
	 * a request only when none is pending and enableRequestCheck returns a positive value, which
	 * becomes the new timeTemp.
	 */
	private void initData(){
		if(challengeVO != null){
			Activity activity = getActivity();
			if(activity == null) return;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mListAdapter != null && mGridView != null && !challengeVO.isServerError()){
						mListAdapter.setChallengeList(challengeVO);
						mListAdapter.notifyDataSetChanged();
					}				
				}});
		}else if(enableChallengeNewList){
			long temp = RequestManager.instance.enableRequestCheck(timeTemp, timeCheck);
			if(temp > 0){			
				timeTemp = temp;
				enableChallengeNewList = false;
				NetworkUtil.getChallengeCategoryList(mCurrentCategoryNo, ORDER, mCurrentPageNo, COUNT, listener);
			}
		}
	}
	
	private class LocalEventGetBestChallengeListListener extends EventListener.EventGetBestChallengeListListener{

		@Override
		public void onComplete(BestChallengeNewListVO vo) {
			if(RequestManager.instance.enableDispatcher(challengeVO, vo)){
				challengeVO = vo;
				initData();
			}
			enableChallengeNewList = true;
		}

		@Override
		public void onComplete() {
			
		}

		@Override
		public void onError(String code) {
			// Clearing the flag lets the next initData call retry the request.
			enableChallengeNewList = true;
			super.onError(code);
		}

		@Override
		public void onListOver() {
			DebugUtil.v("onComplate 404");
		}
	}
	
	private LocalEventGetBestChallengeListListener 	listener = new LocalEventGetBestChallengeListListener();

	/**
	 * Spacer heights in dp for the list header and footer per device. Cells per row follow the
	 * same type: Phone 2, Seven 3, Ten 4.
	 */
	enum DeviceType{
		Phone(8, 8),
		Seven(8, 10),
		Ten(8, 10);
		
		int headerMarginDp, footerMarginDp;
		DeviceType(int headerMarginDp, int footerMarginDp){
			this.headerMarginDp = headerMarginDp;
			this.footerMarginDp = footerMarginDp;
		}
	}
}
