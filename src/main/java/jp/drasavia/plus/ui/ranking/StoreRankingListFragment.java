/*
 * Shows one ranking list as a vertical RecyclerView of title cells. newInstance stores the list in
 * a static map under the tab title and puts only that title in the fragment arguments. onCreate
 * reads the title back and fetches the list, so the list is shared by key rather than saved with
 * the fragment. Each cell shows the rank, thumbnail and text, and a tap dispatches the
 * storerankingclicklistener event with the row's RankingTitleVO.
 */
package jp.drasavia.plus.ui.ranking;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.OfficialRankingListVO;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.DebugLog;

public class StoreRankingListFragment extends BaseFragment {
	private RecyclerView mListView = null;
	private MyAdapter mAdapter = null;

	private ArrayList<OfficialRankingListVO.RankingTitleVO> mListRanking;
	/**
	 * Shared by all instances and never cleared here. A second newInstance with the same key
	 * replaces the earlier list, and a recreated fragment finds its list again for as long as the
	 * process keeps the map.
	 */
	private static HashMap<String, ArrayList<OfficialRankingListVO.RankingTitleVO>> sDataMap = new HashMap<String, ArrayList<OfficialRankingListVO.RankingTitleVO>>();
	private static final String KEY_RANKING_TITLE = "key_ranking_title";
	/**
	 * コンストラクタ
	 */
	public StoreRankingListFragment() {
	}

	/**
	 * 実質的なコンストラクタ
	 * @param _key ランキングのタイトル
	 * @param listRanking ランキングのリスト
	 * @return
	 */
	public static StoreRankingListFragment newInstance(String _key, ArrayList<OfficialRankingListVO.RankingTitleVO> listRanking) {
		StoreRankingListFragment fragment = new StoreRankingListFragment();
		// The list is kept outside the Bundle; the key is the only thing that must survive
		// recreation.
		sDataMap.put(_key, listRanking);

		Bundle args = new Bundle();
		args.putString(KEY_RANKING_TITLE, _key);
		DebugLog.v("StoreRankingListFragment newInstance", _key);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null) {
			String key = getArguments().getString(KEY_RANKING_TITLE);
			// A key with no entry leaves mListRanking null, which the adapter shows as an empty
			// list.
			mListRanking = sDataMap.get(key);
			DebugLog.v("StoreRankingListFragment onCreate", (mListRanking != null) ? mListRanking.size() : 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		DebugLog.v("StoreRankingListFragment onCreateView", (mListRanking != null) ? mListRanking.size() : 0);
		View view = inflater.inflate(R.layout.fragment_store_ranking_list, container, false);
		// リスト
		mListView = (RecyclerView)view.findViewById(R.id.frag_store_ranking_list_listview);

		// マネージャ
		RecyclerView.LayoutManager lm = new LinearLayoutManager(getContext());
		((LinearLayoutManager)lm).setOrientation(LinearLayoutManager.VERTICAL);
		mListView.setLayoutManager(lm);

		// アダプタ設定
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);

		return view;
     }

	/**
	 * アダプタ処理
	 */
	private class MyAdapter extends RecyclerView.Adapter {
		public MyAdapter(){}

		/**
		 * RankingTitleVO取得
		 * @param position
		 * @return RankingTitleVO
		 */
		public OfficialRankingListVO.RankingTitleVO getItem(int position) {
			// getItemCount is 0 while the list is null, so binding never reaches this with a null
			// list.
			if (mListRanking == null) {
				return null;
			}
			return mListRanking.get(position);
		}

 		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
 			return CellHolder.newInstance(parent);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			((CellHolder)holder).onBindView(getItem(position), position);
		}

		@Override
		public int getItemCount() {
			// The row count follows the list looked up in onCreate, so a missing list gives zero
			// rows.
			return (mListRanking != null)? mListRanking.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Looks up every cell view once in the constructor, so binding only sets values.
	 */
	private static class CellHolder extends RecyclerView.ViewHolder {
		ThumbnailImageView  mThumbnail = null;
		TextView		tvNumber 	= null;
		TextView 		tvTitle 	= null;
		TextView 		tvAuthor 	= null;
		TextView 		tvGenre 	= null;
		TextView 		tvCampaign 	= null;
		FrameLayout		layoutRoot  = null;

		/**
		 * ViewHolder作成
		 * @param parent
		 * @return
		 */
		public static CellHolder newInstance(ViewGroup parent) {
           LayoutInflater inflater = LayoutInflater.from(parent.getContext());
           // Inflated with attachToRoot false because RecyclerView attaches the holder's view
           // itself.
           View view = inflater.inflate(R.layout.cell_list_store_ranking, parent, false);
           return new CellHolder(view);
 		}

		/**
		 * コンストラクタ
		 * @param view
		 */
		public CellHolder(View view) {
			super(view);
			layoutRoot = (FrameLayout)view.findViewById(R.id.cell_list_store_ranking_layout_root);
			mThumbnail = (ThumbnailImageView)view.findViewById(R.id.cell_list_store_ranking_thumbnail);
			tvNumber = (TextView)view.findViewById(R.id.cell_list_store_ranking_tv_number);
			tvTitle = (TextView)view.findViewById(R.id.cell_list_store_ranking_tv_title);
			tvAuthor = (TextView)view.findViewById(R.id.cell_list_store_ranking_tv_author);
			tvGenre = (TextView)view.findViewById(R.id.cell_list_store_ranking_tv_genre);
			tvCampaign = (TextView)view.findViewById(R.id.cell_list_store_ranking_tv_campaign);
		}

		/**
		 * 各種コントロール設定
		 * @param data
		 * @param position
		 */
		public void onBindView(final OfficialRankingListVO.RankingTitleVO data, int position) {
			mThumbnail.setThumbnail(data.pathThumbnail, ImageView.ScaleType.FIT_XY);
			// The rank shown is one-based: position 0 displays 1.
			tvNumber.setText("" + (position + 1));
			tvTitle.setText(data.title);
			tvAuthor.setText(data.artistName);
			tvGenre.setText(data.genreName);
			if(!TextUtils.isEmpty("")) {
				tvTitle.setEllipsize(TextUtils.TruncateAt.END);
				tvTitle.setMaxLines(1);
			}
			else {
				tvTitle.setEllipsize(TextUtils.TruncateAt.END);
				tvTitle.setMaxLines(2);
			}

			// Cleared on every bind so that a recycled cell shows no leftover text.
			tvCampaign.setText("");
			// A new listener per bind captures this row's data, so a recycled cell reports the
			// title it now shows.
			layoutRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				 	// When DrasaviaUtil.enableClickFastCheck() returns false, the tap is dropped
				 	// and no event goes out.
				 	if (!DrasaviaUtil.enableClickFastCheck()) {
				 		return;
				 	}
					// StoreRankingActivity listens for this event name and opens the title's
					// article list.
					EventManager.instance.dispatcher("storerankingclicklistener", data);
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
