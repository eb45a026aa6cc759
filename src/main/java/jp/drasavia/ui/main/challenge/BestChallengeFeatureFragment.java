/*
 * Shows the list of best-challenge features and opens one when tapped. Loading starts from
 * onCreateView when the shared position equals 8, or later from active(). initData either binds
 * the cached featureVO to the list on the UI thread or requests it from the network. The response
 * listener stores the result and calls initData again, which this time binds it. The
 * enableChallengeFeature flag keeps a second request from starting while one is in flight.
 */
package jp.drasavia.ui.main.challenge;
import jp.drasavia.plus.ui.challenge.BestChallengeFeatureAdapter;
import jp.drasavia.plus.ui.challenge.BestChallengeFeatureListActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.core.EventListener;
import jp.drasavia.plus.data.BestChallengeFeatureListVO;
import jp.drasavia.plus.data.BestChallengeFeatureVO;
import jp.drasavia.database.dao.ItemDAO;
import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.utils.FlurryEvent;
import jp.drasavia.utils.NetworkUtil;

import tw.drasavia.R;

public class BestChallengeFeatureFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, EventManager.IEventListener {

	private ListView mFeatureListView;
	private BestChallengeFeatureAdapter mFeatureListAdapter;

	private BestChallengeFeatureListVO featureVO = null;
	private boolean enableChallengeFeature=true;
	
	/**
	 * Time of the last request, as returned by enableRequestCheck, or -1 before any request;
	 * timeCheck (300) is passed with it as the interval.
	 */
	private long timeTemp = -1;
	private int timeCheck = 5 * 60;

	public BestChallengeFeatureFragment() {
		
	}

	public BestChallengeFeatureFragment(Context context) {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public static final BestChallengeFeatureFragment newInstance(Context context) {
		BestChallengeFeatureFragment fragment = new BestChallengeFeatureFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.challenge_feature_page,
				container, false);
		mFeatureListView = (ListView) view
				.findViewById(R.id.challenge_feature_list);
		mFeatureListView.setOnItemClickListener(this);
		// Below Honeycomb the list selector is replaced with a transparent color.
		if (DrasaviaState.sdkVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
			mFeatureListView.setSelector(R.color.transparent);
		}
		// Only at position 8 does data load here; otherwise it waits for active().
		if (Constant.currentPosition == 8) {
			this.isInitComplete = true;
			initData();
		}
		this.isCreateComplete = true;
		return view;
	}

	@Override
	public void active() {
		// The first branch handles the first activation after the view exists; the second retries
		// while no data has arrived, for example after a failed request. Before onCreateView
		// nothing loads, because mFeatureListView would still be null.
		if (!isInitComplete && isCreateComplete) {
			isInitComplete = true;
			initData();
		}else if(featureVO == null && isCreateComplete){
			initData();
		}
		super.active();
	}

	@Override
	public void destroy() {

	}

	@Override
	public void onEventListener(String type, Object obj) {
		initData();
	}

	private void initData() {
		// With data already cached, only the adapter is rebuilt; no request is made.
		if (featureVO != null) {
			final Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mFeatureListAdapter = new BestChallengeFeatureAdapter(activity,
							featureVO);
					mFeatureListView.setAdapter(mFeatureListAdapter);
					mFeatureListAdapter.notifyDataSetChanged();
				}
			});
		} else if (enableChallengeFeature){
			long temp = RequestManager.instance.enableRequestCheck(timeTemp, timeCheck);
			// A positive value means a request is allowed now; it becomes the new timeTemp and the
			// flag is cleared until the callback sets it back.
			if (temp > 0) {
				this.timeTemp = temp;
				enableChallengeFeature=false;
				NetworkUtil.getChallengeFeature(listener);
			}
		}
	}

	private EventListener.EventGetBestChallengeFeatureListener listener = new EventListener.EventGetBestChallengeFeatureListener() {
		public void onComplete(final BestChallengeFeatureListVO vo) {
			// When the dispatcher check rejects the response, the old data is kept and only the
			// flag is reset so a later call can request again.
			if(!RequestManager.instance.enableDispatcher(featureVO, vo)){
				BestChallengeFeatureFragment.this.enableChallengeFeature = true;
				return;
			}
			BestChallengeFeatureFragment.this.featureVO = vo;
			// featureVO is now non-null, so this call binds the list.
			initData();
			enableChallengeFeature=true;
		}
		@Override
		public void onError(String msg) {
			enableChallengeFeature=true;
			super.onError(msg);
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		FlurryEvent.setFlurryEventLogs("best.feature.title.button");
		// The tapped item loses its new badge both in its data and in the visible row.
		BestChallengeFeatureVO fvo = (BestChallengeFeatureVO) mFeatureListAdapter.getItem(position);
		fvo.isNew = false;
		BestChallengeFeatureAdapter.ViewHolder viewholder = (BestChallengeFeatureAdapter.ViewHolder) view.getTag();
		viewholder.mFeatureThumbnailView.setIconNew(false);

		// The key joins the number and the title, so featureNo 12 with title "Spring" is stored as
		// "12Spring".
		ItemDAO.insertItem(getActivity(), fvo.featureNo + fvo.title);
		
		boolean hasNewIcon = false;
		// The scan stops at the first item still new; only when none is left is the hide event
		// sent.
		for(int i=0; i<mFeatureListAdapter.getCount(); i++){
			BestChallengeFeatureVO vo = (BestChallengeFeatureVO) mFeatureListAdapter.getItem(i);
			if(vo.isNew){
				hasNewIcon = true;
				break;
			}
		}
		
		if(!hasNewIcon){
			EventManager.instance.dispatcher("newchallengefeaturehide");
		}
		
		Intent intent = new Intent(getActivity(),
				BestChallengeFeatureListActivity.class);
		// The list screen reads the whole feature VO from this extra
		intent.putExtra(BestChallengeFeatureListActivity.FEATURE_NO_KEY,
				fvo);
		startActivity(intent);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the adapter lets the list drop its rows when the view is torn down.
		if (mFeatureListView != null) {
			mFeatureListView.setAdapter(null);
		}
	}
}
