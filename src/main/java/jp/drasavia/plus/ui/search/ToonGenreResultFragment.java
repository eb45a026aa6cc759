/*
 * Shows one tab of a genre's title list and loads it page by page as the user scrolls. The tab
 * index from the arguments (0, 1 or 2) picks both the adapter's display mode and which ApiUtil
 * request addData sends, and GetGenreTitleListener appends each response to the adapter. mDataEnd
 * gates loading: it is set true before every request and reset to false only after a successful
 * response, so the scroll listener starts at most one request at a time. The host activity must be
 * a ToonGenreResultActivity, because addData and the listener cast to it for genreNo and
 * setTotalCnt.
 */
package jp.drasavia.plus.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.GenreTitleListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.views.EndlessScrollListener;

public class ToonGenreResultFragment extends BaseFragment {

	public static final  int    POSITION_OFFICIAL   = 0;
	public static final  int    POSITION_CHALLENGE  = 1;
	public static final  int    POSITION_STORE      = 2;

	protected static final int OFFICIAL_ORDER       = 10;                             // 오피셜 정렬 키
	protected static final int BESTCHALLENGE_ORDER        = 13;                       // 베스트 도전 만화 정렬 키
	protected static final int COUNT                = 20;                             // 리스트 갯수

	protected SwipeRefreshLayout 	mSwipeRefreshLayout;
	protected RecyclerView          mRecyclerView;
	protected ResultAdapter       mRecycleAdapter;

	/**
	 * This is the start index for the next request. It begins at 1 and advances by the number of
	 * titles received, so after a first page of 20 titles the next request starts at 21.
	 */
	protected int                   mCurrentCnt     = 1;        // 현재 카운트
	protected boolean	          mDataEnd        = true;     //마지막까지 불러왔는지 여부
	protected boolean               mCountSet       = false;    // 탭별 개수 체크
	protected int                   mPosition;
	/**
	 * This stays true until the first successful response, so an empty-result error sets the tab
	 * count to 0 only when nothing has loaded yet.
	 */
	protected boolean isFirst = true;


	public static ToonGenreResultFragment newInstance(Context context, int position) {

		ToonGenreResultFragment f = new ToonGenreResultFragment();
		Bundle b = new Bundle();
		b.putInt("position", position);
		f.setArguments(b);
		return f;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_page_recycle_fragment, container, false);

		mPosition = getArguments().getInt("position");

		mRecyclerView = (RecyclerView) view.findViewById(R.id.main_page_list_fragment_recycleview);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.main_date_swipelayout);
		mSwipeRefreshLayout.setEnabled(false);

		boolean isStore = false;
		boolean isBestChallenge = false;
		// Position 2 is the store tab and position 1 the best-challenge tab; position 0 leaves
		// both flags false.
		if(mPosition == 2) {
			isStore = true;
		} else if (mPosition == 1 ) {
			isBestChallenge = true;
		}


		mRecycleAdapter = new ResultAdapter(getActivity(), isStore, isBestChallenge, "tw.genre.slcTitle");
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

		mRecyclerView.setLayoutManager(layoutManager);

		//onScroll
		mRecyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) mRecyclerView.getLayoutManager()) {
			@Override
			public void onLoadMore(int page) {
				// Setting mDataEnd before the request blocks repeated scroll callbacks until
				// onComplete clears it.
				if(!mDataEnd){
					mDataEnd = true;
					addData();
				}
			}
		});


		mRecyclerView.setAdapter(mRecycleAdapter);
		// Resets paging to the first index and locks loading before the first request is sent.
		mCurrentCnt = 1;
		mDataEnd = true;
		addData();

		return view;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance across configuration changes, so its paging fields survive
		// while onCreateView rebuilds the view.
		this.setRetainInstance(true);
	}
	public void addData(){

		// A position other than the three constants sends no request, which leaves mDataEnd true
		// and loading stopped.
		switch (mPosition){
			case POSITION_OFFICIAL:
				ApiUtil.getIns().getGenreTitleList(((ToonGenreResultActivity)getActivity()).genreNo, mCurrentCnt, COUNT, OFFICIAL_ORDER, new GetGenreTitleListener());
				break;
			case POSITION_CHALLENGE:
				ApiUtil.getIns().getGenreBestChallengeTitleList(((ToonGenreResultActivity)getActivity()).genreNo, mCurrentCnt, COUNT, BESTCHALLENGE_ORDER, new GetGenreTitleListener());
				break;
			case POSITION_STORE:
				//Store
				ApiUtil.getIns().getStoreGenreTitleList(((ToonGenreResultActivity)getActivity()).genreNo, mCurrentCnt, COUNT, new GetGenreTitleListener());
				break;
		}

	}




	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	//Api Listener
	public class GetGenreTitleListener implements Api.IResponseListener {
		@Override
		public void onComplete(String data, Object obj) {
			GenreTitleListVO dto = new GenreTitleListVO(data);
			// The total is reported to the activity only once, from the first successful response.
			if(!mCountSet) {
				if (getActivity() != null) {
					((ToonGenreResultActivity)getActivity()).setTotalCnt(mPosition, dto.totalTitleCount);
				}
				mCountSet = true;
			}

			mRecycleAdapter.addContentList(dto.listTitleAll);
			mCurrentCnt += dto.listTitleAll.size();

			mDataEnd = false;
			isFirst = false;

		}

		@Override
		public void onError(ConnectState state, String code, String message, Object extra) {

			// After NOT_FOUND, loading stays stopped. Any other error also leaves mDataEnd true
			// from the request that failed, so no further page is requested.
			if (state == ConnectState.NOT_FOUND) {
				mDataEnd = true;
				if(isFirst && getActivity() != null){
					((ToonGenreResultActivity)getActivity()).setTotalCnt(mPosition, 0);
				}
			}
		}
	}
}
