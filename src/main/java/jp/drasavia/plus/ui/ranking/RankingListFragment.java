/*
 * Shows one ranking tab as a vertical list of titles, ordered by the page's
 * RankingPagerAdapter.Order. The order comes from the arguments set in newInstance, or from the
 * saved position after recreation. Ranking data is shared through the owning RankingActivity.
 * initDataEvent uses the activity's cached list if there is one; otherwise it shows progress and
 * requests the list, and the "responseranking" event later stores the result on the activity and
 * fills this page. The nested RecyclerAdapter binds each entry into a CellListTitleViewHolder cell
 * with a one-based rank.
 */
package jp.drasavia.plus.ui.ranking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.OfficialRankingListVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.viewholder.CellListTitleViewHolder;

public class RankingListFragment extends BaseFragment implements EventManager.IEventListener {

	public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";
	private RecyclerView mRecyclerView;
	private RecyclerAdapter adapter;
	/**
	 * Which ranking this page shows; its position also selects the sort passed to
	 * OfficialRankingListVO.sort.
	 */
	public RankingPagerAdapter.Order mOrder;
	/**
	 * Set in onAttach, before onCreateView runs, and used for the shared ranking data; cleared in
	 * onDestroyView.
	 */
	public RankingActivity mActivity;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	public static final RankingListFragment newInstance(RankingPagerAdapter.Order order) {
		RankingListFragment f = new RankingListFragment();
		Bundle bdl = new Bundle();
		bdl.putSerializable("order", order);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the order's position is saved; onCreateView maps it back with Order.getOrder.
		outState.putInt("POSITION", mOrder.getPosition());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			mOrder = RankingPagerAdapter.Order.getOrder(savedInstanceState.getInt("POSITION"));
		} else {
			mOrder = (RankingPagerAdapter.Order)getArguments().getSerializable("order");
		}

		View v = inflater.inflate(R.layout.main_page_recycle_fragment, container, false);

		mRecyclerView = (RecyclerView) v.findViewById(R.id.main_page_list_fragment_recycleview);
		LinearLayoutManager manager = new LinearLayoutManager(mActivity);
		mRecyclerView.setLayoutManager(manager);

		mSwipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.main_date_swipelayout);
		// Pull-to-refresh stays disabled, so the swipe container only wraps the list.
		mSwipeRefreshLayout.setEnabled(false);

		initView();
		return v;
	}

	@Override
	public void onEventListener(String type, Object param) {
		// Ignores events once the fragment has no activity or is detached, because initDataEvent
		// dereferences mActivity.
		if(getActivity() == null || isDetached()) return;

		if(type == "responseranking") {
			initDataEvent((OfficialRankingListVO)param);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		mActivity = (RankingActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mRecyclerView = null;
		adapter = null;
		mActivity = null;
		mSwipeRefreshLayout = null;
		EventManager.instance.removeEventListener("responseranking", this);
		EventManager.instance.removeEventListener("responsecheerranking", this);
	}

	private void initView() {
		// The adapter must exist before initDataEvent(null) below; if it were still null, cached
		// data would not be shown.
		adapter =  new RecyclerAdapter(getActivity(), mOrder);
		mRecyclerView.setAdapter(adapter);

		EventManager.instance.addEventListener("responseranking", this);
		EventManager.instance.addEventListener("responsecheerranking", this, false);

		// With cached data this fills the list at once; otherwise it sends the shared ranking
		// request, and the response comes back through onEventListener.
		initDataEvent(null);
	}

	public void initDataEvent(OfficialRankingListVO rankingListVO) {
		if(rankingListVO != null) {
			// Stores the response on the activity so the other pages reuse it without sending
			// another request.
			mActivity.mOfficialRankingListVO = rankingListVO;
		}

		if(mActivity.mOfficialRankingListVO != null) {
			if(adapter != null) {
				try {
					// If anything in this step throws NullPointerException, the remaining steps
					// are skipped and the progress indicator stays shown.
					adapter.setContentList(mActivity.mOfficialRankingListVO.sort(mOrder.getPosition()));
					adapter.notifyDataSetChanged();
					ProgressManager.getIns().hideProgress();
				} catch (NullPointerException e) {
				}
			}
		} else {
			ProgressManager.getIns().showProgress(getActivity());
			RequestManager.instance.requestOfficialRanking(true);
		}
	}

	public void reloadData(final int positionStart, final int itemCount) {
		if(adapter != null) {
			// Empties the list and notifies the view, then installs freshly sorted content from
			// the activity's cache.
			adapter.clearList();
			try {
				adapter.setContentList(mActivity.mOfficialRankingListVO.sort(mOrder.getPosition()));
			} catch (NullPointerException e) {
			}
		}
	}


	static class RecyclerAdapter extends RecyclerView.Adapter {
		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * Entries in display order; a null list gives zero rows.
		 */
		private List<OfficialRankingListVO.RankingTitleVO> mContentList;
		public RankingPagerAdapter.Order mOrder;


		public RecyclerAdapter(Context context, RankingPagerAdapter.Order order) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			this.mOrder = order;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View view = mInflater.inflate(R.layout.cell_list_title, parent, false);

			return new CellListTitleViewHolder(mContext, view, false ,true);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			CellListTitleViewHolder titleHolder = (CellListTitleViewHolder)holder;

			try{
				// With no content, the recycled cell is left without rebinding.
				if(mContentList == null || mContentList.size() <= 0) return;

				titleHolder.setRankVisible(false);
				OfficialRankingListVO.RankingTitleVO mTitleVO = mContentList.get(position);

				titleHolder.setTitle(mTitleVO.title);
				titleHolder.setSynopsis(mTitleVO.desc);

				titleHolder.setDateString(mContext, mTitleVO.publishDays, mTitleVO.isIconComplete, mTitleVO.isIconOneShot);
				titleHolder.setAuther(mTitleVO.artistName);

				titleHolder.setThumbnail(mTitleVO.pathThumbnailsq, ImageView.ScaleType.FIT_XY);
				titleHolder.setIconRest(false);
				titleHolder.setIconUp(false);
				titleHolder.setGenreTextVisiblity(false);
				titleHolder.setThumbnailIconNew(false);
				titleHolder.setThumbnailIconComplete(false);
				// Rank is one-based: position 0 shows rank 1, and position 9 shows rank 10.
				titleHolder.setTitleRank(mContext, CellListTitleViewHolder.CellType.Rank, position + 1);

				// Passes the title, converted by OfficialRankingListVO.convertToTitleVO, together
				// with the "tw.ranking.slcTitle" tag to the cell's click handler.
				titleHolder.setOnClick(mContext, OfficialRankingListVO.convertToTitleVO(mTitleVO), "tw.ranking.slcTitle");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			return mContentList != null ? mContentList.size() : 0;
		}

		public void setContentList(List<OfficialRankingListVO.RankingTitleVO> mContentList) {
			// Empties the previous list in place before taking the new one, so any other holder of
			// that old list object also sees it empty.
			if(this.mContentList != null)
				this.mContentList.clear();

			this.mContentList = mContentList;
		}

		public void clear() {
			mContext = null;

			mContentList.clear();
			mContentList = null;
		}

		public void clearList() {
			if(mContentList != null) {
				mContentList.clear();
			}
			// Notifies even when there was no list, so the view redraws with no rows.
			notifyDataSetChanged();
		}
	}

}
