/*
 * Lists a contest feature's entries for one ordering, mOrder, in a BestChallengeFeatureListAdapter
 * sized for the device type stored in preferences. The list comes from the host activity's
 * mVo.getList(mOrder). It is filled once at view creation if the data is already loaded, and again
 * on each "responsecontest" event while the view exists. The listener is added in onCreateView and
 * removed in onDestroyView.
 */
package jp.drasavia.ui.main.challenge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.utils.DisplayUtil;

import tw.drasavia.R;

public class ContestFeatureListFragment extends BaseFragment implements EventManager.IEventListener{

	public static String FEATURE_NO_KEY = "feature_no_key";

	private ContestFeatureListActivity mActivity;
	private ListView mDetailListView;
	/**
	 * Set only by the two-argument constructor; with the no-argument constructor it stays null and
	 * events are ignored.
	 */
	public ContestPagerAdapter.Order mOrder;
	private BestChallengeFeatureListAdapter mDetailListAdapter;

	private BestChallengeFeatureListActivity.DeviceType mDeviceType;

	public ContestFeatureListFragment() {

	}
	public ContestFeatureListFragment(Context context,ContestPagerAdapter.Order order) {
		mActivity = (ContestFeatureListActivity) context;
		mOrder = order;
	}
	
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
		mActivity = (ContestFeatureListActivity) activity;
	  }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "tablet7" maps to Seven, "tablet10" to Ten, and any other value, null included, to
		// Phone.
		String tablet = PreferenceManager.instance.pref("device.dat").getString("tablet");
		if("tablet7".equals(tablet)){
			mDeviceType = BestChallengeFeatureListActivity.DeviceType.Seven;
		}else if("tablet10".equals(tablet)){
			mDeviceType = BestChallengeFeatureListActivity.DeviceType.Ten;
		}else{
			mDeviceType = BestChallengeFeatureListActivity.DeviceType.Phone;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.challenge_feature_list_page, container, false);

		initView(view);
		initData();
		EventManager.instance.addEventListener("responsecontest", this, false);
		return view;
	}

	@Override
	public void onDestroyView() {
		EventManager.instance.removeEventListener("responsecontest", this);
		super.onDestroyView();
	}
	public void initView(View view) {
		mDetailListView = (ListView) view.findViewById(R.id.challenge_feature_detail_grid);
		// Image loading pauses only while the list is flinging, not during ordinary scrolling.
		mDetailListView.setOnScrollListener(new PauseOnScrollListener(ListImageLoader.getInstance(), false, true));
		mDetailListView.setScrollingCacheEnabled(false);
		// An 8dp empty header and footer pad the list; the pixel value is truncated by the int
		// cast.
		final LinearLayout headerview = new LinearLayout(mActivity);
		headerview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)DisplayUtil.convertDpToPixel(8f, mActivity)));
		mDetailListView.addHeaderView(headerview);
		
		final LinearLayout footerview = new LinearLayout(mActivity);
		footerview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)DisplayUtil.convertDpToPixel(8f, mActivity)));
		mDetailListView.addFooterView(footerview);
		
		mDetailListAdapter = new BestChallengeFeatureListAdapter(getActivity(), mDeviceType, mOrder);
		mDetailListView.setAdapter(mDetailListAdapter);
		if(DrasaviaState.sdkVersion < 11) mDetailListView.setSelector(R.color.transparent);
	}
	public void initData() {
		// If no response has arrived yet, filling waits for the "responsecontest" event.
		if (mActivity.mVo != null) {
			fillContent();
		}
	}
	
	public void fillContent() {
		// Clears the adapter first, then hands it the list for mOrder; mActivity.mVo must be
		// non-null.
		mDetailListAdapter.clearList();
		mDetailListAdapter.setList(mActivity.mVo.getList(mOrder));
	}

	public ContestFeatureListActivity getmActivity() {
		return mActivity;
	}
	public void setmActivity(ContestFeatureListActivity mActivity) {
		this.mActivity = mActivity;
	}
	
	@Override
	public void onEventListener(String type, EventManager.EventObject obj) {
		// Fragments without a host activity or an order skip the refill.
		if(mActivity == null || mOrder == null)return;
		fillContent();
	}
}
