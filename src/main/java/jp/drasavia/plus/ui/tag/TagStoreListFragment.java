/*
 * Loads a tag's store titles with ApiUtil.getStoreTagList and shows them in a RecyclerView driven
 * by ResultAdapter. onCreate retains the fragment instance, and onCreateView builds the list and
 * calls initData. The response is parsed into a TagTitleStoreListVO, kept on the hosting
 * TagActivity's sVo, and its tagList is then passed to the adapter. There is no cache check, so
 * every initData call issues a request.
 */
package jp.drasavia.plus.ui.tag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.drasavia.manager.ProgressManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.search.ResultAdapter;

public class TagStoreListFragment extends BaseFragment{

	protected SwipeRefreshLayout mSwipeRefreshLayout;
	protected boolean mDataEnd = true;
	protected ResultAdapter mRecycleAdapter;
	protected RecyclerView mRecyclerView;

	public static TagStoreListFragment newInstance() {
		TagStoreListFragment f = new TagStoreListFragment();
		Bundle bundle = new Bundle();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.main_page_recycle_fragment, container, false);
		getArguments();
		mRecyclerView = (RecyclerView)rootView.findViewById(R.id.main_page_list_fragment_recycleview);
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.main_date_swipelayout);
		// Disabled, so pull-to-refresh never starts here.
		mSwipeRefreshLayout.setEnabled(false);

		mRecycleAdapter = new ResultAdapter(getActivity(), true, false, "tw.storeApp.tag.slcTitle");
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.setAdapter(mRecycleAdapter);

		initData();

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance, with its adapter and views, across activity recreation.
		setRetainInstance(true);
	}

	/**
	 * APIからデータを取得
	 */
	public void initData(){
		if(isDetached() || getActivity() == null){return;}
		final TagActivity activity = (TagActivity)getActivity();
		ApiUtil.getIns().getStoreTagList(activity.mTag,
				new Api.IResponseListener() {

					@Override
					public void onError(ConnectState state, String url, String errorString, Object tag) {
						// Progress is hidden before the attachment check, so the indicator goes
						// away even when the fragment has already left. The toast then shows the
						// request url.
						ProgressManager.getIns().hideProgress();
						if(isDetached() || getActivity() == null){return;}
						Toast.makeText(getActivity(), url, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(String response, Object tag) {
						if(isDetached() || getActivity() == null){return;}
						// インスタンス保持中にActivityが作り直されている場合があるため取り直す
						TagActivity currentActivity = (TagActivity)getActivity();
						currentActivity.sVo = new TagTitleStoreListVO(response);
						// tagList is null when the result code was not 200, and empty when the
						// response carried no items.
						mRecycleAdapter.setContesntList(currentActivity.sVo.tagList);
						ProgressManager.getIns().hideProgress();
						// Tab index 1, while TagListFragment updates TAB_POSITION_DRASAVIA (0).
						currentActivity.setTabText(1);
					}
				});
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
