/*
 * Shows one page of the date list, taking that page's titles from the shared BaseVO.mTitleListVO
 * through getListWeek. A tap opens the article list, or from the first or new episode buttons it
 * opens the detail screen. initData shows the shared list if it is present; otherwise it shows a
 * progress view and requests the data, and the "responsedate" event calls initData again to fill
 * the page. Pull-to-refresh clears the shared list before it requests, and the inner adapter works
 * out rank numbers for ranked rows whenever a list is set.
 */
package jp.drasavia.ui.main.date;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.common.view.ProgressView;
import jp.drasavia.ui.common.wrapper.ContentsListItemWrapper;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.DebugUtil;

import tw.drasavia.R;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class DatePageFragment extends BaseFragment implements AdapterView.OnItemClickListener,EventManager.IEventListener,OnRefreshListener{

	/**
	 * The page index whose rows hide their good count; the code's own comments call it the
	 * completed list.
	 */
	private static final int COMPLETE_INDEX = 7;

	/**
	 * The page position, taken from the arguments or from saved state after recreation; it selects
	 * the week list and decides whether good counts are shown.
	 */
	private int valueIndex = 0;
	private ListView mListView;
	private ListAdapter adapter;

	private PullToRefreshLayout mPullToRefreshLayout;

	public static final DatePageFragment newInstance(Context context, int position) {
		DatePageFragment f = new DatePageFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("POSITION", position);
		f.setArguments(bundle);
		
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Saved under the same key as the argument, so a recreated fragment keeps its page.
		outState.putInt("POSITION", valueIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugUtil.v("onCreateView");
		// Saved state wins over the original arguments.
		if(savedInstanceState != null){
			DebugUtil.e("///////////// savedInstanceState",(savedInstanceState == null));
			valueIndex = savedInstanceState.getInt("POSITION");
		}else{
			valueIndex = getArguments().getInt("POSITION");
		}


		View view = inflater.inflate(R.layout.main_page_list_fragment, container, false);

		mListView = (ListView)view.findViewById(R.id.main_page_list_fragment_listview);
		adapter = new ListAdapter(getActivity());
		mListView.setAdapter(adapter);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		// Image loading pauses only during flings, not during ordinary scrolling.
		mListView.setOnScrollListener(new PauseOnScrollListener(ListImageLoader.getInstance(), false, true));
		if(DrasaviaState.sdkVersion < 11){
			mListView.setSelector(R.color.transparent);
		}
		adapter = new ListAdapter(getActivity());
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Like DateMainFragment, when the main screen is already at position 2 the page loads its
		// data at once instead of waiting for active().
		if(Constant.currentPosition == 2){
			isInitComplete = true;
			initData();
		}

		isCreateComplete = true;

		EventManager.instance.addEventListener("responsedate", this);

		mPullToRefreshLayout = (PullToRefreshLayout)view.findViewById(R.id.refresh);

		// Pull-to-refresh is only set up on devices that are neither low-SDK nor Amazon; the same
		// check guards setRefreshComplete below.
		if(!DrasaviaState.isLowSDK && !DrasaviaState.isAmazon){
			ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);
		}


		return view;
	}

	/**
	 * The first activation after creation loads the data; later ones reload only if the shared
	 * list has been cleared.
	 */
	@Override
	public void active() {

		if(isInitComplete == false && isCreateComplete == true){
			isInitComplete = true;
			initData();
		}else if(BaseVO.mTitleListVO == null && isCreateComplete == true){
			initData();
		}
		super.active();
	}

	/**
	 * Titles whose "we" field is "Y" open the wish-event article list, and all others open the
	 * normal article list. A NullPointerException, such as one from a null item, is swallowed, so
	 * the tap does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long id) {
		try{
			if("Y".equals(((TitleVO)adapter.getItem(position)).we)){
				ActivityUtil.startActivitWishEventArticleList(getActivity(),(TitleVO)adapter.getItem(position));
			}else {
				ActivityUtil.startActivityArticleList(getActivity(),(TitleVO)adapter.getItem(position));
			}
		}catch(NullPointerException e){
		}
	}

	@Override
	public void destroy() {
		EventManager.instance.removeEventListener("responsedate", this);
	}

	public void initData(){
		// Any visible progress view is hidden first, and it is shown again only when a new request
		// is sent.
		ProgressView.hide();
		if(BaseVO.mTitleListVO != null){
			adapter.setContentList(BaseVO.mTitleListVO.getListWeek(valueIndex));
		}else{
			ProgressView.show(getActivity());
			// The response fires "responsedate", which calls initData again on each registered
			// page.
			RequestManager.instance.requestDate(true);
		}
	}

	@Override
	public void onEventListener(String id, Object obj) {
		initData();
		if(!DrasaviaState.isLowSDK && !DrasaviaState.isAmazon){
			mPullToRefreshLayout.setRefreshComplete();
		}
	}



	/**
	 * Clearing the shared list means any page whose initData runs before the response also finds
	 * no data and requests it.
	 */
	@Override
	public void onRefreshStarted(View view) {
		ProgressView.show(getActivity());
		BaseVO.mTitleListVO = null;
		RequestManager.instance.requestDate(true);
	}

	class ListAdapter extends BaseAdapter{
		private List<TitleVO> mConetentList = null;
		private boolean mHasNew = false;
		private Map<Integer, Integer> mRankmap;
		private Context mContext = null;

		@SuppressLint("UseSparseArrays")
		public ListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// An adapter with no list set reports zero rows.
			return mConetentList!=null ? mConetentList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mConetentList!=null && mConetentList.size()>=position ? mConetentList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row gets a ContentsListItemWrapper as its tag, and recycled rows reuse theirs.
			if(convertView == null){
				convertView = View.inflate(mContext, R.layout.main_date_page_cell_layout, null);

				ContentsListItemWrapper wrapper = new ContentsListItemWrapper(convertView);
				convertView.setTag(wrapper);
			}

			ContentsListItemWrapper wrapper = (ContentsListItemWrapper)convertView.getTag();

			// A failure while filling the row is printed, and the row is still returned.
			try{
				fillContent(position, convertView);
			}catch (Exception e) {
				e.printStackTrace();
			}

			// The click listeners are set again on every bind, so the captured position always
			// matches the row now shown.
			TextView firstContent =  (TextView) convertView.findViewById(R.id.first_episode);
			TextView newContent =  (TextView) convertView.findViewById(R.id.new_episode);
			if(firstContent != null){
				firstContent.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// Opens the detail screen with request code 20: "directFirst" goes to the
						// first episode, and "directNew" on the other button goes to the newest
						// one.
						if(DrasaviaUtil.enableClickFastCheck()){
							Intent intent = null;
							TitleVO titleVo = ((TitleVO)adapter.getItem(position));
							intent = new Intent(getActivity(), DetailMainActivity.class);
							intent.putExtra("directShow", "directFirst");
							intent.putExtra("titleNo", titleVo.titleID);
							getActivity().startActivityForResult(intent, 20);
						}
					}
				});
			}
			if(newContent !=null){
				newContent.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						if(DrasaviaUtil.enableClickFastCheck()){
							Intent intent = null;
							TitleVO titleVo = ((TitleVO)adapter.getItem(position));
							intent = new Intent(getActivity(), DetailMainActivity.class);
							intent.putExtra("directShow", "directNew");
							intent.putExtra("titleNo", titleVo.titleID);
							getActivity().startActivityForResult(intent, 20);
						}
					}
				});
			}


			return convertView;
		}

		/**
		 * Needs a non-null list, since it is iterated. Rows with none of the new, official or
		 * pickup flags, and pickup rows when any new non-official row exists, get ranks from 1
		 * upward keyed by position. Example: [official, plain, pickup, plain] with no new row
		 * gives {1:1, 3:2}.
		 */
		public void setContentList(List<TitleVO> contentList){
			mConetentList = contentList;
			mRankmap = new HashMap<Integer, Integer>();
			mHasNew = false;

			// 新着の有無を判別
			for(TitleVO vo : mConetentList){
				if(vo.isIconNew && !vo.isIconOfficial){
					mHasNew = true;
					break;
				}
			}
			// ランク表示対象タイトルの順位をあらかじめ取得
			boolean boo = true;
			int rankno = 0;
			for(int i=0;i<mConetentList.size();i++){
				TitleVO vo = mConetentList.get(i);
				if((!vo.isIconNew && !vo.isIconOfficial && !vo.isIconPickup) || (vo.isIconPickup && mHasNew)){
					if(boo){
						boo = false;
					}
					mRankmap.put(i, rankno+=1);
				}
			}
			notifyDataSetChanged();
		}


		/**
		 * After this, getCount returns 0 until a new list is set.
		 */
		public void clear(){
			mContext = null;
			mConetentList.clear();
			mConetentList = null;
			mHasNew = false;
		}

		public void fillContent(final int pos, View view){
			// An empty or missing list leaves the recycled row's old contents in place.
			if(mConetentList !=null && mConetentList.size()>0){

				ContentsListItemWrapper contentView = (ContentsListItemWrapper)view.getTag();
				TitleVO contentItem = mConetentList.get(pos);

				contentView.setTitle(contentItem.title);
				contentView.setSynopsis(contentItem.subTitle);
				if(valueIndex != COMPLETE_INDEX){
					// 完結リスト以外
					contentView.setGoodCount(contentItem.thisweekgoodcount);
				}else{
					//完結リストで非表示に
					contentView.setGoodCountVisible(false);
				}

				contentView.setAuther(contentItem.artistName);
				contentView.setThumbnail(contentItem.pathThumbnail);

				// Only one status icon is set: rest comes before holiday, which comes before the
				// up icon.
				if(contentItem.isIconRest){
					contentView.setIconReset(contentItem.isIconRest);
				}else if(contentItem.isIconHoliday){
					contentView.setIconHoliday(contentItem.isIconHoliday);
				}else {
					contentView.setIconUp(contentItem.isIconUp);
				}

				// The cell type is chosen in priority order Official, New, PickUp, Comp, then
				// Rank. Only Rank rows show a number, which is the one worked out in
				// setContentList for that position.
				if(contentItem.isIconOfficial){
					contentView.setRankText(ContentsListItemWrapper.CellType.Official, "");
					contentView.setDateRankCellBackGround(ContentsListItemWrapper.CellType.Official);
				}
				else if(contentItem.isIconNew){
					contentView.setRankText(ContentsListItemWrapper.CellType.New, "");
					contentView.setDateRankCellBackGround(ContentsListItemWrapper.CellType.New);
				}
				else if(contentItem.isIconPickup){
					contentView.setRankText(ContentsListItemWrapper.CellType.PickUp, "");
					contentView.setDateRankCellBackGround(ContentsListItemWrapper.CellType.PickUp);
				}
				else if(contentItem.isIconComplete){
					contentView.setRankText(ContentsListItemWrapper.CellType.Comp, "");
					contentView.setDateRankCellBackGround(ContentsListItemWrapper.CellType.Comp);
				}
				else{
					contentView.setRankText(ContentsListItemWrapper.CellType.Rank, String.valueOf(mRankmap.get(pos)));
					contentView.setDateRankCellBackGround(ContentsListItemWrapper.CellType.Rank);
				}

			}
		}
	}

}
