/*
 * Shows one sorted list of contest entries inside the contest pager, with the sort order taken
 * from the arguments and the phone or tablet layout type read from stored preferences. The list is
 * filled from the hosting activity's mVo, either at once when the view is built, if that data
 * already exists, or later when a "responsecontest" event arrives. Both routes go through
 * fillContent, which clears the adapter and hands it the entries for this fragment's order. The
 * pager adapter may also set the activity and order directly through setmActivity and the public
 * mOrder field.
 */
package jp.drasavia.plus.ui.challenge;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DisplayUtil;

public class ContestFeatureListFragment extends BaseFragment implements EventManager.IEventListener {
    public static String FEATURE_NO_KEY = "feature_no_key";
    /**
     * Public so the pager adapter can assign it when the fragment lacks one; fillContent and the
     * list adapter both depend on it.
     */
    public ContestPagerAdapter.Order mOrder;
    private ContestFeatureListActivity mActivity;
    private ListView mDetailListView;
    private BestChallengeFeatureListAdapter mDetailListAdapter;
    private BestChallengeFeatureListActivity.DeviceType mDeviceType;

    public static final ContestFeatureListFragment newInstance(ContestPagerAdapter.Order order) {
        ContestFeatureListFragment f = new ContestFeatureListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);

        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ContestFeatureListActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads back the order that newInstance stored under the "order" key; the arguments Bundle
        // carries it across recreation.
        mOrder = (ContestPagerAdapter.Order) getArguments().getSerializable("order");

        // Only the exact values "tablet7" and "tablet10" select a tablet type; any other value,
        // including a missing one, falls back to Phone, because equals is called on the literal.
        String device = PreferenceManager.instance.pref("device.dat").getString("tablet");
        if("tablet7".equals(device)) {
            mDeviceType = BestChallengeFeatureListActivity.DeviceType.Seven;
        } else if("tablet10".equals(device)) {
            mDeviceType = BestChallengeFeatureListActivity.DeviceType.Ten;
        } else {
            mDeviceType = BestChallengeFeatureListActivity.DeviceType.Phone;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.challenge_feature_list_page, container, false);
        // initView must run before initData, because fillContent writes to the adapter that
        // initView creates.
        initView(view);
        initData();
        EventManager.instance.addEventListener("responsecontest", ContestFeatureListFragment.this, false);
        return view;
    }

    public void initView(View v) {
        mDetailListView = (ListView) v.findViewById(R.id.challenge_feature_detail_grid);
        // Universal Image Loader's listener with pauseOnScroll false and pauseOnFling true, so
        // image loading stops only during flings.
        PauseOnScrollListener listener = new PauseOnScrollListener(DefaultImageLoader.getInstance(), false, true);
        mDetailListView.setOnScrollListener(listener);
        mDetailListView.setScrollingCacheEnabled(false);

        // An 8dp empty header and footer pad the top and bottom of the list; both are added before
        // setAdapter, which older ListView versions require.
        LinearLayout emptyHeader = new LinearLayout(mActivity);
        emptyHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)DisplayUtil.convertDpToPixel(8, mActivity)));
        mDetailListView.addHeaderView(emptyHeader);

        LinearLayout emptyFooter = new LinearLayout(mActivity);
        emptyFooter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.convertDpToPixel(8, mActivity)));
        mDetailListView.addFooterView(emptyFooter);


        // Built after onCreate has set mDeviceType and mOrder, so the adapter receives both.
        mDetailListAdapter = new BestChallengeFeatureListAdapter(getActivity(), mDeviceType, mOrder);
        mDetailListView.setAdapter(mDetailListAdapter);
        // Below API 11 the list selector is replaced by a transparent color.
        if(DrasaviaState.sdkVersion < 11) {
            mDetailListView.setSelector(R.color.transparent);
        }
    }

    public void initData() {
        // With no data yet, the list stays empty until a "responsecontest" event triggers
        // fillContent.
        if(mActivity.mVo != null) {
            fillContent();
        }
    }

    public void fillContent() {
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
    public void onEventListener(String path, Object vo) {
        // Events arriving after the fragment has left its activity are dropped, and the fill also
        // waits until both the activity and the order are set.
        if (!isDetached() && getActivity() != null) {
            if (path.equals("responsecontest")) {
                if(mActivity != null && mOrder != null) {
                    fillContent();
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed here rather than in onDestroyView, so events can still refill
        // the adapter after the view is gone; the adapter and activity references are then
        // dropped.
        EventManager.instance.removeEventListener("responsecontest", ContestFeatureListFragment.this);
        mDetailListAdapter.clearList();
        mDetailListAdapter = null;
        mActivity = null;
    }
}
