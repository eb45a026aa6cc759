/*
 * Shows a tag's titles in two expandable groups, official and best challenge, taken from a
 * TagTitleListVO that is parsed once and cached on the hosting TagActivity's mVo. onCreateView
 * restores the tab position, attaches a TagListAdapter to the AnimatedExpandableListView and calls
 * initData. initData either reuses the cached value object or fetches it through ApiUtil and fills
 * the adapter when the response arrives. getOfficialList and getBestChallengeList read the
 * activity's mVo, so they must run only after mVo is set. The nested adapter keeps its groups in
 * the same order as GROUPTITLES: index 0 is official and index 1 is best challenge.
 */
package jp.drasavia.plus.ui.tag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.manager.ProgressManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.viewholder.CellListTitleViewHolder;
import jp.drasavia.plus.ui.views.AnimatedExpandableListView;
import jp.drasavia.utils.DebugUtil;

public class TagListFragment extends BaseFragment{

	/**
	 * Group indices passed to expandGroup; they match the order in which setContent adds the lists
	 * and the order of GROUPTITLES.
	 */
	private static final int GROUP_POSITION_OFFICIAL = 0;
	private static final int GROUP_POSITION_BESTCHALLENGE = 1;

	/**
	 * Tab index compared with mPosition here and in the adapter, and passed to
	 * TagActivity.setTabText after loading.
	 */
	public static final int TAB_POSITION_DRASAVIA = 0;

	// 公式とベストチャレンジが入ってるリスト
	private AnimatedExpandableListView mExpandableListView;
	// 上記リストのアダプター
	private TagListAdapter mTagListAdapter;

	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Tab position of this list, read from the arguments or from saved state and handed to the
	 * adapter so it can choose child layouts.
	 */
	private int mPosition;

	/**
	 * タグの作品一覧フラグメントを作成する.
	 *
	 * @param position 作品一覧のポジション
	 * @return 作品一覧フラグメント
	 */
	public static final TagListFragment newInstance(int position) {
		TagListFragment f = new TagListFragment();
		Bundle bundle = new Bundle();
		// Stored boxed through putSerializable; getInt still reads it back because the stored
		// object is an Integer.
		bundle.putSerializable("POSITION", position);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key as the argument, so onCreateView can prefer this value when the
		// fragment is recreated.
		outState.putInt("POSITION", mPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// 作品一覧のポジション
		if(savedInstanceState != null){
			mPosition = savedInstanceState.getInt("POSITION");
		} else {
			mPosition = getArguments().getInt("POSITION");
		}

		View rootView = inflater.inflate(R.layout.main_page_expandable_fragment, container, false);

		// 公式とベストチャレンジが入ってるリストとアダプター
		mExpandableListView = (AnimatedExpandableListView) rootView.findViewById(R.id.expandable_list);

		// Transparent indicators hide the default expand arrows, because the group cell draws its
		// own arrow in getGroupView.
		mExpandableListView.setGroupIndicator(getResources().getDrawable(R.drawable.transparent_bg));
		mExpandableListView.setChildIndicator(getResources().getDrawable(R.drawable.transparent_bg));

		mTagListAdapter = new TagListAdapter(getActivity());
		mExpandableListView.setAdapter(mTagListAdapter);

		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning false leaves the click unconsumed, so ExpandableListView still expands
				// or collapses the group itself.
				return false;
			}
		});

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.main_date_swipelayout);
		// Disabled, so the pull gesture never starts a refresh in this list.
		mSwipeRefreshLayout.setEnabled(false);

		initData();

		return rootView;
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view reference once the view is gone; onCreateView looks it up again.
		mSwipeRefreshLayout = null;
	}
	/**
	 * キャッシュがあればそれを使い、なければAPIからデータを取得
	 */
	private void initData(){
		// Stops when no activity is attached, since both the cast below and the cached value
		// depend on it.
		if(isDetached() || getActivity() == null){return;}
		final TagActivity activity = (TagActivity)getActivity();
		// The parsed response is cached on the activity, so a recreated fragment fills from it
		// without a network call. Groups are expanded only after a fresh fetch, not in this
		// branch.
		if(activity.mVo != null){
			mTagListAdapter.setContent(getOfficialList(), getBestChallengeList(), mPosition);
			mTagListAdapter.notifyDataSetChanged();
		}else{
			ApiUtil.getIns().getTagList(
					activity.mTag,
					new Api.IResponseListener() {

						@Override
						public void onError(ConnectState state, String url, String errorString, Object tag) {
							ProgressManager.getIns().hideProgress();
						}

						@Override
						public void onComplete(String response, Object tag) {
							// The response can arrive after the fragment has left its activity; in
							// that case nothing is stored or drawn.
							if(isDetached() || getActivity() == null){return;}

							// Must be cached first, because getOfficialList and
							// getBestChallengeList read activity.mVo.
							activity.mVo = new TagTitleListVO(response);
							mTagListAdapter.setContent(getOfficialList(), getBestChallengeList(), mPosition);
							mTagListAdapter.notifyDataSetChanged();

							ProgressManager.getIns().hideProgress();

							// Only non-empty groups are expanded, and a null list means the
							// response had no such section. For example, 4 official titles and no
							// bc section expands group 0 only.
							if(getOfficialList() != null && getOfficialList().size() > 0){
								mExpandableListView.expandGroup(GROUP_POSITION_OFFICIAL);
							}

							if(getBestChallengeList() != null && getBestChallengeList().size() > 0){
								mExpandableListView.expandGroup(GROUP_POSITION_BESTCHALLENGE);
							}
							activity.setTabText(TAB_POSITION_DRASAVIA);
						}
					});
		}

	}


	/**
	 * comicoの公式作品リストを返す
	 * @return 公式
	 */
	private List<TitleVO> getOfficialList() {
		DebugUtil.d("(TagActivity)getActivity()", (TagActivity)getActivity());
		DebugUtil.d("((TagActivity)getActivity()).mVo", ((TagActivity)getActivity()).mVo);

		// Every position returns the drasavia list.
		switch(mPosition){
		case TAB_POSITION_DRASAVIA:
			// Null when the response had no drasavia official section or its result code was not
			// 200.
			return ((TagActivity)getActivity()).mVo.drasaviaOfficialList;
		default:
			return ((TagActivity)getActivity()).mVo.drasaviaOfficialList;
		}
	}

	/**
	 * comicoのベストチャレンジ作品リストを返す
	 * @return ベストチャレンジ
	 */
	private List<TitleVO> getBestChallengeList(){
		// As in getOfficialList, both branches return the drasavia list; it is null if the
		// response had no drasavia bc section.
		switch(mPosition){
		case TAB_POSITION_DRASAVIA:
			return ((TagActivity)getActivity()).mVo.drasaviaBestChallengeList;
		default:
			return ((TagActivity)getActivity()).mVo.drasaviaBestChallengeList;
		}
	}

	/**
	 * タググループアダプター
	 */
	public static class TagListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter{
		// 公式とベストチャレンジの位置によって読み込むリソースファイルを選択するためのハードコード
		private static final int[] GROUPTITLES = {
			R.string.tag_group_official,
			R.string.tag_group_bc
		};

		/**
		 * Used for string and drawable lookups and passed to each child view holder.
		 */
		private Context mContext;
		public LayoutInflater mInflater = null;

		// グループと子の二重配列
		private List<List<TitleVO>> mList;
		// 作品一覧のポジション
		private int mPosition;

		public TagListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * コンテントを更新する
		 * @param official 公式
		 * @param bestChalle ベストチャレンジ
		 * @param position 作品一覧のポジション
		 */
		public void setContent(List<TitleVO> official,List<TitleVO> bestChalle, int position){
			// Replaces all groups on each call, so the caller must follow it with
			// notifyDataSetChanged. Either list may be null.
			mList = new ArrayList<List<TitleVO>>();

			// 配列の後ろに突っ込んでいく
			mList.add(official);
			// Added second so that index 1 is best challenge, matching GROUPTITLES and
			// GROUP_POSITION_BESTCHALLENGE.
			mList.add(bestChalle);
			// 作品一覧のポジションをセット
			this.mPosition = position;
		}

		@SuppressLint("InflateParams") @Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {

			// Group cells are reused: the holder is created and stored in the view's tag only on
			// first inflation, then read back below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_list_tag_header, null);
				GroupViewHolder holder = new GroupViewHolder();
				holder.mLayout = (RelativeLayout)convertView.findViewById(R.id.tag_group_cell_layout);
				holder.mTextView = (TextView)convertView.findViewById(R.id.tag_group_cell_text);
				holder.mArrowImageView = (ImageView)convertView.findViewById(R.id.tag_group_cell_arrow);

				convertView.setTag(holder);
			}

			// The group's title resource is formatted with getChildrenCount as its argument, so
			// the header shows how many titles the group holds.
			GroupViewHolder holder = (GroupViewHolder)convertView.getTag();

			// ポジションによって文字列リソースと件数を切り替える
			holder.mTextView.setText(mContext.getString(GROUPTITLES[groupPosition], getChildrenCount(groupPosition)));

			// An expanded group shows the close arrow and a collapsed one shows the open arrow.
			if (isExpanded) {
				holder.mArrowImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tag_header_close));
			} else {
				holder.mArrowImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tag_header_open));
			}

			return convertView;
		}

		@Override
		public int getGroupCount() {
			// There are always two groups, even when a list is null; such a group then has zero
			// real children.
			return GROUPTITLES.length;
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			// The best-challenge layout is used only when the tab is TAB_POSITION_DRASAVIA and the
			// group is 1. For example, mPosition 0 with group 1 gets cell_list_title_challenge,
			// and group 0 gets cell_list_title.
			final int layout;
			// 作品一覧がcomicoタブで、なおかつリストがベストチャレンジの時、レイアウトをベストチャレンジ用にする
			if(mPosition == TAB_POSITION_DRASAVIA && groupPosition == 1){
				layout = R.layout.cell_list_title_challenge;
			}else{
				layout = R.layout.cell_list_title;
			}
			// A new cell and holder are built from the chosen layout on every call, so a cell
			// inflated for the other layout is never handed back.
			CellListTitleViewHolder holder = new CellListTitleViewHolder(mContext, mInflater.inflate(layout, null),false,true);
			View convertView2 = holder.getView();

			convertView2.setTag(holder);

			holder = (CellListTitleViewHolder) convertView2.getTag();

			// With a null or empty group list, the cell is returned unfilled.
			if(mList.get(groupPosition) != null && mList.get(groupPosition).size() > 0){

				TitleVO vo = mList.get(groupPosition).get(childPosition);

				// ランキングタイトルは非表示
				holder.setRankTitleVisible(false);

				// 作品の詳細情報をセット
				holder.setTitle(vo.title);
				holder.setSynopsis(vo.subTitle);
				holder.setAuther(vo.artistName);

				// ベストチャレンジの時はpathThumbnailmを使う
				if(mPosition == TAB_POSITION_DRASAVIA && groupPosition == 1){
					holder.setThumbnail(vo.pathThumbnailm);

				// それ以外はscaleTypeをFIT_XYに指定
				}else{
					holder.setThumbnail(vo.pathThumbnailSq, ImageView.ScaleType.FIT_XY);
				}

				// 各アイコンは非表示
				holder.setIconRest(false);
				holder.setIconUp(false);
				holder.setThumbnailIconNew(false);
				holder.setThumbnailIconComplete(false);
				holder.setGenreTextVisiblity(false);

				// 作品情報より、イベント付与
				holder.setOnClick(mContext, vo, "tw.tag.slcTitle");

				// The underline is hidden only for the last child. With 3 titles, childPosition 2
				// gives 2 >= 2, so that cell has no underline.
				holder.setUnderLineVisible((childPosition >= mList.get(groupPosition).size()-1) ? false : true);
			}

			return convertView2;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Requires setContent to have run and the group's list to be non-null.
			return mList.get(groupPosition).get(childPosition);
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			// Returns 0 before setContent has run or when the response lacked that section.
			if(mList != null && mList.get(groupPosition) != null){
				return mList.get(groupPosition).size();
			}
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}


		/**
		 * Keeps the group cell's views in its tag so getGroupView can reuse them without looking
		 * them up again.
		 */
		static class GroupViewHolder {
			RelativeLayout mLayout;
			TextView mTextView;
			ImageView mArrowImageView;
		}
	}

}
