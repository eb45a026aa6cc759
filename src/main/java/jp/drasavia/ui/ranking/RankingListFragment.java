/*
 * Shows one ranking tab as a list. The fragment builds a ListView with a blank 48 dp header and
 * fills its inner adapter from the shared BaseVO.mOfficialRankingListVO, sorted by the tab's
 * order, genre and generation. It refills the list whenever a "responseranking" event arrives: it
 * registers for that event in initView and unregisters in onDestroyView. Order, genre and
 * generation survive recreation through the saved-instance bundle, and the pager adapter supplies
 * mActivity and mOrder to fragments that lack them. Tapping a row opens the title's article list,
 * while each row's first-episode and newest-episode buttons open DetailMainActivity directly.
 */
package jp.drasavia.ui.ranking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.drasavia.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.data.OfficialRankingListVO;
import jp.drasavia.manager.EventManager;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.common.wrapper.ContentsListItemWrapper;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.ui.detailview.ui.DetailMainActivity;
import jp.drasavia.utils.ActivityUtil;
import jp.drasavia.utils.DrasaviaUtil;
import jp.drasavia.utils.DisplayUtil;

import tw.drasavia.R;

public class RankingListFragment extends BaseFragment implements AdapterView.OnItemClickListener, EventManager.IEventListener {

	private ListView mListView;
	private ListAdapter adapter;
	/**
	 * Genre and generation filters used for sorting; the pager compares them with the activity's
	 * values to decide whether this tab needs reloading.
	 */
	public int mGenre = 0;
	public int mGeneration = 0;
	public RankingActivity mActivity;
	public RankingPagerAdapter.Order mOrder;
	
	public RankingListFragment(){
	}
	
	/**
	 * The context must be a RankingActivity or the cast throws. When the system recreates a
	 * fragment it uses the no-argument constructor, so mActivity and mOrder are null until
	 * restored here or set by the pager.
	 */
	public RankingListFragment(Context context, RankingPagerAdapter.Order order){
		this.mActivity = (RankingActivity)context;
		this.mOrder = order;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mOrder must already be set at this point, or this line throws NullPointerException.
		outState.putInt("POSITION", mOrder.getPosition());
		outState.putInt("GENRE", mGenre);
		outState.putInt("GENERATION", mGeneration);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if(savedInstanceState != null) {
			mOrder = RankingPagerAdapter.Order.getOrder(savedInstanceState.getInt("POSITION"));
			mGenre = savedInstanceState.getInt("GENRE");
			mGeneration = savedInstanceState.getInt("GENERATION");
		}
		View root = inflater.inflate(R.layout.main_page_list_fragment, container, false);
		mListView = (ListView)root.findViewById(R.id.main_page_list_fragment_listview);
		initView();
		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			// The header view takes list position 0, so one is subtracted: tapping list position 3
			// reads adapter item 2. Tapping the header gives index -1, whose get throws
			// IndexOutOfBoundsException, which is caught below.
			ActivityUtil.startActivityArticleList(mActivity, OfficialRankingListVO.convertToTitleVO((OfficialRankingListVO.RankingTitleVO)adapter.getItem(position-1)));
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onEventListener(String e, EventManager.EventObject obj) {
		// Only this event name triggers a refill from the freshly stored ranking data.
		if ("responseranking".equals(e)) {
			initData();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in initView so a destroyed view no longer receives ranking
		// events.
		EventManager.instance.removeEventListener("responseranking", this);
	}

	private void initView(){
		LinearLayout newheaderview = new LinearLayout(getActivity());
		newheaderview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)DisplayUtil.convertDpToPixel(48, getActivity())));
		mListView.addHeaderView(newheaderview);
		adapter = new ListAdapter(getActivity());
		mListView.setAdapter(adapter);
		// A cache colour hint of 0 makes the list's scrolling background transparent.
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		// Image loading continues during a normal scroll and pauses only during a fling.
		mListView.setOnScrollListener(new PauseOnScrollListener(ListImageLoader.getInstance(), false, true));
		if (DrasaviaState.sdkVersion < 11)
			mListView.setSelector(R.color.transparent);
		EventManager.instance.addEventListener("responseranking", this);
		adapter = new ListAdapter(getActivity());
		mListView.setAdapter(adapter);
		initData();
	}

	public void initData()
	{
		// With no ranking data yet, the list stays empty until the "responseranking" event calls
		// this again.
		if(BaseVO.mOfficialRankingListVO != null){
			adapter.setContentList(BaseVO.mOfficialRankingListVO.sort(mOrder.getPosition(), mGenre, mGeneration));
		}
	}
	
	/**
	 * The parameters shadow the fields, so the this-qualified names below are the stored values.
	 * The list is cleared first, so if the sort throws, the tab shows an empty list.
	 */
	public void reloadData(int mGenre, int mGeneration) {
		this.mGenre = mGenre;
		this.mGeneration = mGeneration;
		if(adapter != null) {
			adapter.clearList();
			try {
				adapter.setContentList(BaseVO.mOfficialRankingListVO.sort(mOrder.getPosition(), this.mGenre, this.mGeneration));
			} catch(NullPointerException npe) {
				// ランキングデータ未取得時は何もしない
			}
		}
	}
	
	class ListAdapter extends BaseAdapter
	{
		/**
		 * Null until setContentList runs, in which case getCount reports 0.
		 */
		private List<OfficialRankingListVO.RankingTitleVO> mContentList = null;
		private boolean mHasNew = false;
		private Context mContext;
		private int mRankLayoutPos = -1;
		private Map<Integer, Integer> mRankmap;

                @SuppressLint("UseSparseArrays")
		public ListAdapter(Context context){
			mContext = context;
		}
		/** アダプタが管理するアイテムの数 */
		@Override
		public int getCount()
		{
			return (mContentList != null)?mContentList.size():0;
		}

		/** アダプタが管理する指定したポジションのアイテム */
		@Override
		public Object getItem(int position)
		{
			// Only the upper bound is checked: a position past the end returns null, but a
			// negative one still throws.
			return (mContentList != null && mContentList.size() > position)?mContentList.get(position):null;
		}

		/** アダプタが管理する指定したポジションのアイテムのID */
		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		/** アダプタが管理する指定したポジションのViewを取得 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			View v = convertView;
			if (convertView == null) {
				v = View.inflate(mContext, R.layout.main_ranking_page_cell_layout, null);
				ContentsListItemWrapper wrapper = new ContentsListItemWrapper(v);
				v.setTag(wrapper);
			}
			ContentsListItemWrapper wrapper = (ContentsListItemWrapper)v.getTag();
			try{
				fillContent(position, v);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Both listeners are reattached on every getView call so that a recycled view captures
			// the current row's position rather than the one it was first built for.
			TextView firstContent = (TextView)v.findViewById(R.id.first_episode);
			TextView newContent = (TextView)v.findViewById(R.id.new_episode);
			//「初話」ボタンタップ
			if(null != firstContent){
				firstContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(DrasaviaUtil.enableClickFastCheck()){
							// Here position is already the adapter index, so no header offset is
							// subtracted, unlike in onItemClick.
							OfficialRankingListVO.RankingTitleVO titleVo = (OfficialRankingListVO.RankingTitleVO) adapter.getItem(position);
							Intent intent = new Intent(getActivity(), DetailMainActivity.class);
							// The two buttons differ only in this extra, "directFirst" here and
							// "directNew" for the newest episode, and both pass the title's ID as
							// "titleNo".
							intent.putExtra("directShow", "directFirst");
							intent.putExtra("titleNo", titleVo.titleID);
							getActivity().startActivityForResult(intent, 20);
						}
					}
				});
			}
			
			//「最新回」ボタンタップ
			if(null != newContent){
				newContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(DrasaviaUtil.enableClickFastCheck()){
							OfficialRankingListVO.RankingTitleVO titleVo = (OfficialRankingListVO.RankingTitleVO) adapter.getItem(position);
							Intent intent = new Intent(getActivity(), DetailMainActivity.class);
							intent.putExtra("directShow", "directNew");
							intent.putExtra("titleNo", titleVo.titleID);
							getActivity().startActivityForResult(intent, 20);
						}
					}
				});
			}
			return v;
		}

		public void setContentList(List<OfficialRankingListVO.RankingTitleVO> list){
			// Empties the previous list in place before switching to the new one, and resets
			// mRankmap for each new list.
			if(mContentList != null){
				mContentList.clear();
			}
			mContentList = list;
			mRankmap = new HashMap<Integer, Integer>();
			notifyDataSetChanged();
		}
		
		/**
		 * Unlike clearList, this also drops the context and the list reference and resets mHasNew,
		 * without notifying the view.
		 */
		public void clear() {
			mContext = null;
			mContentList.clear();
			mContentList = null;
			mHasNew = false;
		}

		/**
		 * Keeps the list object but empties it, then notifies, so getCount returns 0 until new
		 * content is set.
		 */
		public void clearList(){
			if(mContentList != null){
				mContentList.clear();
			}
			notifyDataSetChanged();
		}
		
		public void fillContent(int pos, View container)
		{
            // Guard for a missing or empty list; the cell is left with whatever it showed before.
            if(mContentList == null || mContentList.size() <= 0){
				return;
			}
			ContentsListItemWrapper contentView = (ContentsListItemWrapper)container.getTag();
			OfficialRankingListVO.RankingTitleVO contentItem = mContentList.get(pos);
			contentView.setTitle(contentItem.title);
			contentView.setSynopsis(contentItem.desc);
			contentView.setDateIcons(contentItem.publishDays);
			contentView.setAuther(contentItem.artistName);
			contentView.setThumbnail(contentItem.pathThumbnail);
			// Every status icon is switched off on each bind, so a recycled cell never keeps flags
			// from another title.
			contentView.setIconReset(false);
			contentView.setIconUp(false);
			contentView.setIconHoliday(false);
			contentView.setIconNew(false);
			contentView.setIconComplete(false);
			contentView.setDateRankCellBackGround(ContentsListItemWrapper.CellType.Rank);
			// Passes the zero-based row index, so the first row gets position 0.
			contentView.setRankImage(pos);
		}
	}
	
	/**
	 * Used by the pager adapter to hand the activity to fragments that were recreated without it.
	 */
	public RankingActivity getmActivity() {
		return mActivity;
	}
	public void setmActivity(RankingActivity mActivity) {
		this.mActivity = mActivity;
	}
}
