/*
 * A fragment that lists titles for a selected weekday-style tab, with an optional banner header
 * above them. It reads the tab index, the comic flag and a tag from saved state or arguments, then
 * builds a RecyclerView and a side menu of eight buttons. It also registers with EventManager for
 * "responsedate" and "responsedateerror". initDataEvent either asks RequestManager for data when
 * none is held, or fills the adapter from a TitleListVO for the current index. A non-empty
 * response is cached in dateVO and fed back into initDataEvent, and a side-button tap re-renders
 * the new index from that cache.
 */
package jp.drasavia.plus.ui.main.fragment.Date;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.BannerVO;
import jp.drasavia.plus.data.TitleListVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.viewholder.CellListTitleViewHolder;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.main.view.DateBannerView;
import jp.drasavia.plus.ui.main.view.SideMenuView;
import jp.drasavia.plus.ui.ranking.RankingActivity;
import jp.drasavia.plus.ui.search.ToonSearchActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;

public class MainDateFragment extends BaseFragment implements View.OnClickListener, EventManager.IEventListener, SideMenuView.ISideMenuButtonListener {

	/**
	 * Selected side-menu index, passed to setButtonSelect, to the TitleListVO getters and to the
	 * adapter's rank rule, where 0–6 and 7 are treated differently.
	 */
	private int 					valueIndex = 0;
	/**
	 * Last response data, null until the first "responsedate" event; while it is null or empty,
	 * initDataEvent requests data instead of rendering.
	 */
	private TitleListVO 			dateVO;
	private SideMenuView			mSideMenuView;
	
	private RecyclerView 			mRecyclerView;
	private RecyclerViewListAdapter mListAdapter;
	private DateBannerView			mBannerView;
	private Activity 				mActivity;

	/**
	 * Replaced only when a loaded VO carries a non-empty imbltag, and handed to the adapter on
	 * every render.
	 */
	private String					imbltag = "";
	private SwipeRefreshLayout		mSwipeRefreshLayout;
	private boolean 				isComicList = true;

	public MainDateFragment() {
		
	}

	/**
	 * No "imbltag" entry is put here, so onCreateView reads null for it from the arguments until a
	 * loaded VO supplies one.
	 */
	public static final MainDateFragment newInstance(int week, boolean isComic) {
		MainDateFragment fragment = new MainDateFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("week", week);
		bundle.putBoolean("isComic",isComic);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Saves the same keys onCreateView reads, so a recreated fragment restores its tab, list type
	 * and tag instead of taking them from the arguments.
	 */
	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("week", valueIndex);
		outState.putBoolean("isComic", isComicList);
		outState.putString("imbltag",imbltag);
	}

	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    setHasOptionsMenu(true);

		mActivity = getActivity() ;

		if(savedInstanceState != null){
			valueIndex = savedInstanceState.getInt("week");
			imbltag = savedInstanceState.getString("imbltag");
			isComicList = savedInstanceState.getBoolean("isComic");
		}else {
			valueIndex = getArguments().getInt("week");
			imbltag = getArguments().getString("imbltag");
			isComicList = getArguments().getBoolean("isComic");
		}

		View mView = inflater.inflate(R.layout.common_recycler_view, container, false);
		mSideMenuView		= (SideMenuView) mView.findViewById(R.id.top_side_menu);

		mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.main_date_swipelayout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.comic);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// When the app bar is partly scrolled off (Y below zero), the pull is cancelled at
				// once and no request is made.
				if (((MainActivity) getActivity()).findViewById(R.id.appbar).getY() < 0) {
					mSwipeRefreshLayout.setRefreshing(false);
					return;
				}
				// Passing null makes initDataEvent ignore the cached dateVO and call
				// RequestManager.requestDate(true).
				requestDataRefresh(null, true);


				// The spinner is cleared after one second whether or not the response has arrived.
				final Handler handler = new Handler();
				final Runnable r = new Runnable() {
					public void run() {
						mSwipeRefreshLayout.setRefreshing(false);
						}
					};
				handler.postDelayed(r, 1000);
			}
		});

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

		mRecyclerView = (RecyclerView)mView.findViewById(R.id.recyclerView);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);
		// Swipe refresh stays enabled only while MainActivity allows it for this list; scrolling
		// up or not at all (dy <= 0) shows the floating view, and scrolling down hides it.
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				mSwipeRefreshLayout.setEnabled(((MainActivity) getActivity()).enablePageRefresh(mRecyclerView));
				if (getActivity()!=null){
					if (getActivity() instanceof MainActivity) {
						if (dy <= 0) {
							openLoginBonus(true);

						} else {
							openLoginBonus(false);
						}
					}
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				boolean enable = ((MainActivity) getActivity()).enablePageRefresh(mRecyclerView);
				mSwipeRefreshLayout.setEnabled(enable);
			}
		});
		mListAdapter	= new RecyclerViewListAdapter(getActivity(),isComicList);
		mBannerView		= new DateBannerView(getActivity(), true);

		// Paired with the removals in onDestroy; between the two, every response event reaches
		// onEventListener.
		EventManager.instance.addEventListener("responsedate",this);
		EventManager.instance.addEventListener("responsedateerror",this);
	
		mRecyclerView.setAdapter(mListAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);

		// Buttons are added in this order, each with an off and an on drawable, and the restored
		// valueIndex is then marked as selected.
		mSideMenuView
				.setButtonListener(this)
				.setButton(R.drawable.mon, R.drawable.mon_on)
				.setButton(R.drawable.tue, R.drawable.tue_on)
				.setButton(R.drawable.wed, R.drawable.wed_on)
				.setButton(R.drawable.thu, R.drawable.thu_on)
				.setButton(R.drawable.fri, R.drawable.fri_on)
				.setButton(R.drawable.sat, R.drawable.sat_on)
				.setButton(R.drawable.sun, R.drawable.sun_on)
				.setButton(R.drawable.end_off, R.drawable.end_on)
				.setButtonSelect(valueIndex);
	
		return mView;
	}

	// the progress dialog is only shown when the refresh was not started by the swipe gesture
	public void requestDataRefresh(TitleListVO vo, boolean isSwipeRefresh){
		if(!isSwipeRefresh) {
			ProgressManager.getIns().showProgress(getActivity());
		}
		initDataEvent(vo);
	}

	/**
	 * Forwards to MainActivity.setShowFloatingView only when attached to a MainActivity; otherwise
	 * it does nothing.
	 */
	private 	void openLoginBonus(boolean open){

		if (getActivity() != null){
			if (getActivity() instanceof MainActivity){
				((MainActivity)getActivity()).setShowFloatingView(open);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.findItem(R.id.ranking_icon_menu).setVisible(true);
		menu.findItem(R.id.ranking_icon_menu).setOnMenuItemClickListener(
			new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// The tap is logged and the activity started only when enableClickFastCheck()
				// returns true; the click is reported as handled either way.
				if(DrasaviaUtil.enableClickFastCheck()) {
					NClickUtil.nclick("tw.weekList.comicRankMore","","","");
					ActivityUtil.startActivity(getActivity(), RankingActivity.class);
				}
				return true;
			}
		});
		menu.findItem(R.id.search_icon_menu).setVisible(true);
		menu.findItem(R.id.search_icon_menu).setOnMenuItemClickListener(
			new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if(DrasaviaUtil.enableClickFastCheck()) {
					NClickUtil.nclick("tw.weekList.SearchButton","","","");
					ActivityUtil.startActivity(getActivity(), ToonSearchActivity.class);
				}
				return true;
			}

		});
		// The gacha and bookshelf items are hidden on this screen.
		menu.findItem(R.id.gacha_icon_menu).setVisible(false);
		menu.findItem(R.id.edit_bookshelf).setVisible(false);
	}
	@Override
	public void onEventListener(String event, Object data) {
		// dateVO is overwritten even by a null or empty response; returning early here keeps
		// initDataEvent from issuing yet another request for the same empty data.
		if(event.equals("responsedate")) {
			dateVO = (TitleListVO)data;
			if (dateVO == null || dateVO.getTitleLength() == 0) {
				ProgressManager.getIns().hideProgress();
				mSwipeRefreshLayout.setRefreshing(false);
				return;
			}
			initDataEvent(dateVO);
		}else if(event.equals("responsedateerror")) {
			ProgressManager.getIns().hideProgress();
		}
	}
	/**
	 * With a null or empty vo it requests data and returns, leaving the dialog up until the
	 * response event. Otherwise it renders the titles and banners for valueIndex and hides the
	 * dialog one second later.
	 */
	public void initDataEvent(TitleListVO vo) {
		ProgressManager.getIns().showProgress(getActivity());

		if (vo == null || vo.getTitleLength() == 0) {
			RequestManager.instance.requestDate(true);
			return;
		}

		// A null imbltag makes isEmpty throw; the catch keeps the previous tag.
		try{
			if (!vo.imbltag.isEmpty()){
				imbltag = vo.imbltag;
			}

		}catch (Exception e){
		}
		// Must come before setContentList, because that call triggers notifyDataSetChanged and
		// binding reads valueIndex for the rank rule.
		mListAdapter.setValueIndex(valueIndex);

		mListAdapter.setContentList(vo.getListWeek(valueIndex), vo.getBannerList(valueIndex),imbltag);

		final Handler handler = new Handler();
		final Runnable r = new Runnable() {
			public void run() {
				ProgressManager.getIns().hideProgress();
			}
		};
		handler.postDelayed(r, 1000);
		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the WeekListManga parameter through NClickUtil.lcs each time the fragment
		// resumes.
		NClickUtil.lcs(getActivity(), NClickUtil.LcsParamerter.WeekListManga);
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventManager.instance.removeEventListener("responsedate",this);
		EventManager.instance.removeEventListener("responsedateerror",this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onClick(View v) {

	}
	/**
	 * Renders the chosen index from the cached dateVO with no request when it holds titles; if
	 * not, initDataEvent requests data. The list is then scrolled back to the top.
	 */
	@Override
	public void onSideButtonSelect(int index) {
		valueIndex = index;
		initDataEvent(dateVO);
		mRecyclerView.scrollToPosition(0);

		mSwipeRefreshLayout.setEnabled(((MainActivity)getActivity()).enablePageRefresh(mRecyclerView));

	}

	/**
	 * Uses the DateBannerView itself as the row view, so setData only passes the banner list
	 * through.
	 */
	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public DateBannerView	mBannerView;

		public HeaderViewHolder(View view) {
			super(view);
			mBannerView = (DateBannerView)view;
		}
		public void setData(List<BannerVO> vo) {
			mBannerView.setData(vo);
		}
	}
	/**
	 * Shows a flat list of DateAdapterObject rows: an optional banner header at position 0, then
	 * one row per title. Rows of TYPE_FOOTER_AD bind nothing.
	 */
	static class RecyclerViewListAdapter extends RecyclerView.Adapter {

		private static final int TYPE_HEADER		= 0;
		private static final int TYPE_CONTENT		= 1;
		private static final int TYPE_FOOTER_AD		= 2;

		private int valueIndex;

		private int headercnt;
		private Context mContext;
		private Activity mActivity;
		/**
		 * Null until the first setContentList; in that state getItemCount catches the failure and
		 * returns 0, and getItemViewType returns TYPE_CONTENT.
		 */
		private ArrayList<DateAdapterObject> mAdapterObject = null;
		private LayoutInflater mInflater;
		final private int THUMBNAIL_WIDTH = 288;
		final private int THUMBNAIL_HEIGHT = 260;
		private String imbltag = "";
		private boolean isCommicList = true;

		public RecyclerViewListAdapter(Context context,boolean isComic) {
			mContext = context;
			mActivity = (Activity) context;
			mInflater = LayoutInflater.from(context);
			isCommicList = isComic;
		}

		/**
		 * Rebuilds the whole row list on each call. Example: 3 banners and 5 titles give 6 rows,
		 * with the header at 0 and titles at 1–5; with no banners the titles start at 0.
		 */
		public void setContentList(List<TitleVO> list, List<BannerVO> listBanner,String imbltag) {
			this.imbltag = imbltag;
			mAdapterObject = new ArrayList<DateAdapterObject>();

			try {
				if (listBanner != null && listBanner.size() > 0) {
					mAdapterObject.add(new DateAdapterObject(TYPE_HEADER, listBanner));
				}
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						mAdapterObject.add(new DateAdapterObject(TYPE_CONTENT, list.get(i)));
					}
				}
			}
			catch (Exception e) {
			}
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Every non-header type, TYPE_FOOTER_AD included, gets a CellListTitleViewHolder; its
			// third argument is true only for non-comic lists.
			if (viewType != TYPE_HEADER) {
				return new CellListTitleViewHolder( mContext, mInflater.inflate(R.layout.cell_list_title_date, parent, false), isCommicList == false ? true : false,true);
			}
			else {
				return new HeaderViewHolder(new DateBannerView(mContext, true));
			}
		}

		@Override	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			try {

				int viewType = holder.getItemViewType();

				// position indexes mAdapterObject directly because the header is itself a row.
				if (viewType == TYPE_HEADER) {
					HeaderViewHolder h = (HeaderViewHolder) holder;
					h.setData(mAdapterObject.get(position).mBannerList);
					return;
				}
				else if(viewType == TYPE_FOOTER_AD) {
					return;
				}
				else {
					final CellListTitleViewHolder n = (CellListTitleViewHolder) holder;

					try{
						TitleVO vo;

						n.setRankVisible(false);
						vo = mAdapterObject.get(position).mTitleVO;
						n.setTitle(vo.title);
						n.setSynopsis(vo.subTitle);
						n.setDateIconsVisiblity(View.INVISIBLE);
						n.setAuther(vo.artistName);
						n.setThumbnail(vo.pathThumbnailSq, ImageView.ScaleType.FIT_XY);
						n.setIconUp(false);
						n.setThumbnailIconNew(false);
						n.setThumbnailIconComplete(false);

						// The genre is shown only when both arrays are non-empty, using their
						// first entries.
						if (vo.genreNo != null && vo.genreNo.length > 0 && vo.genreName != null && vo.genreName.length > 0) {
							n.setGenreText(vo.genreNo[0], vo.genreName[0],false);
						} else {
							n.setGenreTextVisiblity(false);
						}

						n.setGoodCountVisible(false);

						// The holder may be recycled from another title, so its icons are cleared
						// before new ones are added.
						n.clearIconLayout();

						// At most three icons come from these three chains, the first match in
						// each winning: new, pickup, PR, official; then up over rest; then
						// one-shot, complete, or datelist_biweekly when thumbnailIconCode is 1.
						if (vo.isIconNew) {
							n.addIcon(mContext, R.drawable.datelist_new);
						} else if (vo.isIconPickup) {
							n.addIcon(mContext, R.drawable.datelist_pickup);
						} else if (vo.isIconPR) {
							n.addIcon(mContext, R.drawable.datelist_pr);
						} else if (vo.isIconOfficial) {
							n.addIcon(mContext, R.drawable.datelist_official);
						}

						if(vo.isIconUp) {
							n.addIcon(mContext, R.drawable.datelist_up);
						}else if(vo.isIconRest){
							n.addIcon(mContext, R.drawable.datelist_rest);
						}

						if (vo.isIconOneShot) {
							n.addIcon(mContext, R.drawable.datelist_short);
						} else if (vo.isIconComplete) {
							n.addIcon(mContext, R.drawable.datelist_end);
						} else if(vo.thumbnailIconCode==1){
							n.addIcon(mContext, R.drawable.datelist_biweekly);
						}

						boolean	isShowRank = false;

						// Index 7 always shows the rank; indices 0–6 show it only when none of the
						// PR, official, new, pickup or complete flags is set. Example: on tab 2 a
						// new title hides its rank, while on tab 7 it shows it; any other index
						// never shows it.
						if((valueIndex >= 0 && valueIndex <= 6 && vo.isIconPR == false && vo.isIconOfficial == false && vo.isIconNew == false && vo.isIconPickup == false && vo.isIconComplete == false) ||
								valueIndex == 7){
							isShowRank = true;
						}

						n.setTitleTextRankView(mContext, vo.weekDayranking, isShowRank);

						n.setOnClick(mContext, vo,"");


					}catch(Exception e){
						e.printStackTrace();
					}
				}
			} catch(Exception e) {

			}
		}

		/**
		 * Falls back to TYPE_CONTENT when the list is null or the position is out of range.
		 */
		@Override
		public int getItemViewType(int position) {
			try {
				return mAdapterObject.get(position).type;
			} catch(Exception e) {
			}
			return TYPE_CONTENT;
		}

		@Override
		public int getItemCount() {
			try{
				return mAdapterObject.size();
			}catch(Exception e) {
				return 0;
			}
		}

		public void setValueIndex(int v){
			valueIndex = v;
		}

	}
	/**
	 * Holds one adapter row; type selects which payload the constructor fills, and the other
	 * fields keep their null or empty defaults.
	 */
	static class DateAdapterObject {
		public int type = -1;
		public List<BannerVO> mBannerList = null;
		public TitleVO mTitleVO = null;
		public String mAdmbtag = "";

		public DateAdapterObject(int type) {
			this.type = type;
		}
		public DateAdapterObject(int type, List<BannerVO> list) {
			this.type = type;
			this.mBannerList = list;
		}
		public DateAdapterObject(int type, TitleVO vo) {
			this.type = type;
			this.mTitleVO = vo;
		}
		public DateAdapterObject(int type, String admbtag) {
			this.type = type;
			this.mAdmbtag = admbtag;
		}
	}
}
