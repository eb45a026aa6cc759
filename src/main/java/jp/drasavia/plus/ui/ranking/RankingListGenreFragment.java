/*
 * Shows the genre ranking tab as an expandable list. Each group is one genre, headed by its name,
 * its title count and its first title's thumbnail, and it expands into ranked title cells.
 * Building the groups uses two pieces of shared state on RankingActivity, the ranking list and the
 * category list. initDataEvent requests whichever of them is missing, and both the
 * "responseranking" and "responsecategory" events call initDataEvent again, so the groups are
 * rebuilt as each response arrives. OfficialRankingListVO.sortGenre turns the cached ranking list
 * and categories into the group list handed to RankingListGenreAdapter, and onDestroyView releases
 * the views, the adapter and the listeners.
 */
package jp.drasavia.plus.ui.ranking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.OfficialRankingListVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.viewholder.CellListTitleViewHolder;
import jp.drasavia.plus.ui.views.AnimatedExpandableListView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

public class RankingListGenreFragment extends BaseFragment implements EventManager.IEventListener {
	public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";
	private AnimatedExpandableListView mExpandableListView;
	private RankingListGenreAdapter mRankingListGenreAdapter;
	public RankingPagerAdapter.Order mOrder;
	public RankingActivity mActivity;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	public static final RankingListGenreFragment newInstance(RankingPagerAdapter.Order order) {
		RankingListGenreFragment f = new RankingListGenreFragment();
		Bundle bdl = new Bundle();
		bdl.putSerializable("order", order);
		f.setArguments(bdl);

		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("POSITION", mOrder.getPosition());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			// After recreation, the order comes from the saved position rather than the arguments.
			mOrder = RankingPagerAdapter.Order.getOrder(savedInstanceState.getInt("POSITION"));
		} else {
			mOrder = (RankingPagerAdapter.Order)getArguments().getSerializable("order");
		}

		View v = inflater.inflate(R.layout.main_page_expandable_fragment, container, false);
		mExpandableListView = (AnimatedExpandableListView) v.findViewById(R.id.expandable_list);
		// A transparent drawable for both indicators hides the default expand markers; the header
		// layout draws its own arrow.
		mExpandableListView.setGroupIndicator(getResources().getDrawable(R.drawable.transparent_bg));
		mExpandableListView.setChildIndicator(getResources().getDrawable(R.drawable.transparent_bg));
		mRankingListGenreAdapter = new RankingListGenreAdapter(getActivity());
		mExpandableListView.setAdapter(mRankingListGenreAdapter);
		mSwipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.main_date_swipelayout);
		mSwipeRefreshLayout.setEnabled(false);
		// Listeners are registered before the first data pass, so responses to the requests that
		// pass sends reach this fragment.
		initView();
		initDataEvent(null);
		return v;
	}

	@Override
	public void onEventListener(String type, Object param) {
		// Same guard as the list page: no activity or detached means mActivity cannot be used.
		if(getActivity() == null || isDetached()) return;
		if(type == "responseranking")
		{
			initDataEvent((OfficialRankingListVO)param);
		} else if(type == "responsecategory")
		{
			// A category response carries no ranking data, so this pass uses the cached ranking
			// list and the category list stored on the activity.
			initDataEvent(null);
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
		if(mExpandableListView != null) {
			// Both the list view and the adapter get destory and are nulled, so neither outlives
			// the fragment's view.
			mExpandableListView.destory();
			mExpandableListView = null;
		}
		mActivity = null;
		mSwipeRefreshLayout = null;

		if(mRankingListGenreAdapter != null) {
			mRankingListGenreAdapter.destory();
			mRankingListGenreAdapter = null;
		}

		EventManager.instance.removeEventListener("responseranking", this);
		EventManager.instance.removeEventListener("responsecategory", this);
	}

	private void initView() {
		EventManager.instance.addEventListener("responseranking", this);
		EventManager.instance.addEventListener("responsecategory", this);
	}

	public void initDataEvent(OfficialRankingListVO rankingListVO) {
		if(rankingListVO != null) {
			mActivity.mOfficialRankingListVO = rankingListVO;
		}

		// Categories are requested whenever they are missing, even when ranking data is present,
		// because sortGenre is given the category list.
		if(mActivity.mCategory == null) {
			RequestManager.instance.requestCategory(true);
		}

		if(mActivity.mOfficialRankingListVO != null) {
			if(mRankingListGenreAdapter != null) {
				try{
					// A NullPointerException anywhere in this step skips the remaining steps, so
					// the progress indicator stays shown.
					mRankingListGenreAdapter.setContent(mActivity.mOfficialRankingListVO.sortGenre(mActivity.mCategory));
					mRankingListGenreAdapter.notifyDataSetChanged();
					ProgressManager.getIns().hideProgress();
				}catch (NullPointerException e) {
				}
			}
		} else {
			ProgressManager.getIns().showProgress(getActivity());
			RequestManager.instance.requestOfficialRanking(true);
		}
	}

	public static class RankingListGenreAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
		/**
		 * Groups in display order, one per genre; each holds its ranked titles in mChildList.
		 */
		List<OfficialRankingListVO.RankingGenreTitleListVO> mParent;
		private Context mContext;
		public LayoutInflater mInflater;

		public RankingListGenreAdapter(Context context) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(context);
		}

		public void setContent(List<OfficialRankingListVO.RankingGenreTitleListVO> parent) {
			this.mParent = parent;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A new header view is inflated on every call and the passed-in convertView is
			// ignored, so the tag set below is read straight back from the same view.
			convertView = mInflater.inflate(R.layout.cell_list_ranking_genre_header, null);
			GroupViewHolder holder = new GroupViewHolder();
			holder.mLayout = (RelativeLayout)convertView.findViewById(R.id.ranking_genre_cell_layout);
			holder.mThumbImageView = (ImageView)convertView.findViewById(R.id.ranking_genre_cell_image);
			holder.mThumbImageMaskView = (ImageView)convertView.findViewById(R.id.ranking_genre_cell_image_mask);
			holder.mTextView = (TextView)convertView.findViewById(R.id.ranking_genre_cell_text);
			holder.mArrowImageView = (ImageView)convertView.findViewById(R.id.ranking_genre_cell_arrow);

			convertView.setTag(holder);
			GroupViewHolder tag = (GroupViewHolder)convertView.getTag();
			OfficialRankingListVO.RankingGenreTitleListVO genreTitleList = mParent.get(groupPosition);
			// Header text is the genre name followed by its title count; for example, a genre with
			// 12 titles reads "Name(12)".
			tag.mTextView.setText(String.format("%s(%s)",genreTitleList.mCategoryVO.genreName, getChildrenCount(groupPosition)));

			// Expanded headers show the arrow on a gray background with the gray thumbnail mask;
			// collapsed headers hide the arrow and use white with the normal mask.
			if(isExpanded){
				tag.mArrowImageView.setVisibility(View.VISIBLE);
				tag.mLayout.setBackgroundResource(R.color.g_96);
				tag.mThumbImageMaskView.setImageResource(R.drawable.thumb_icon_gray);
			}
			else {
				tag.mArrowImageView.setVisibility(View.GONE);
				tag.mLayout.setBackgroundResource(R.color.white);
				tag.mThumbImageMaskView.setImageResource(R.drawable.thumb_icon);
			}
			// The group thumbnail is the first title's square thumbnail; an empty genre keeps the
			// layout's default image.
			if(genreTitleList.mChildList.size() > 0) {
				DefaultImageLoader.getInstance().displayImage(genreTitleList.mChildList.get(0).pathThumbnailsq, tag.mThumbImageView);
			}

			return convertView;
		}

		@Override
		public int getGroupCount() {
			return mParent != null ? mParent.size() : 0;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mParent.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids come from the hash of the genre name. String.valueOf turns a null name into
			// "null", and two groups with the same name share an id, which matters because
			// hasStableIds reports true.
			return String.valueOf(mParent.get(groupPosition).mCategoryVO.genreName).hashCode();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// After destory has cleared the context and inflater, the incoming view is returned
			// untouched.
			if(mContext == null || mInflater == null) return convertView;

			// As with the group header, each child cell is built fresh rather than recycled.
			CellListTitleViewHolder titleHolder = new CellListTitleViewHolder(mContext, mInflater.inflate(R.layout.cell_list_title, null), false, true);
			convertView = titleHolder.getView();
			convertView.setTag(titleHolder);

			final CellListTitleViewHolder holder = (CellListTitleViewHolder)convertView.getTag();
			if(mParent != null && mParent.get(groupPosition) != null && mParent.get(groupPosition).mChildList.size() > 0) {
				holder.setRankVisible(false);
				OfficialRankingListVO.RankingTitleVO mTitleVO = mParent.get(groupPosition).mChildList.get(childPosition);
				holder.setTitle(mTitleVO.title);
				holder.setSynopsis(mTitleVO.desc);
				holder.setDateString(mContext, mTitleVO.publishDays, mTitleVO.isIconComplete, mTitleVO.isIconOneShot);
				holder.setAuther(mTitleVO.artistName);
				holder.setThumbnail(mTitleVO.pathThumbnailsq, ImageView.ScaleType.FIT_XY);
				holder.setIconRest(false);
				holder.setIconUp(false);
				holder.setGenreTextVisiblity(false);
				holder.setThumbnailIconNew(false);
				holder.setThumbnailIconComplete(false);
				// Rank restarts in every genre: the first child of each group shows rank 1.
				holder.setTitleRank(mContext, CellListTitleViewHolder.CellType.Rank, childPosition+1);

				holder.setOnClick(mContext, OfficialRankingListVO.convertToTitleVO(mTitleVO), "tw.ranking.slcTitle");
			}

			return convertView;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			// A null group list or a null group gives zero children.
			return mParent != null && mParent.get(groupPosition) != null ? mParent.get(groupPosition).mChildList.size() : 0;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mParent.get(groupPosition).mChildList.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are unique only within their group.
			return childPosition;
		}

		static class GroupViewHolder {
			RelativeLayout mLayout;
			ImageView mThumbImageView;
			ImageView mThumbImageMaskView;
			TextView mTextView;
			ImageView mArrowImageView;
		}

		/**
		 * Empties the group list in place, which also clears the list returned by sortGenre, then
		 * drops the context and inflater so getRealChildView stops building cells.
		 */
		public void destory() {
			if(mParent != null){
				mParent.clear();
				mParent = null;
			}
			mContext = null;
			mInflater = null;
		}
	}
}
