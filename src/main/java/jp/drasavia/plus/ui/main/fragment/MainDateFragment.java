/*
 * Shows one day's list of titles, with an optional banner header, in a RecyclerView, and an
 * eight-button side menu picks which day's list is shown. A null or empty list passed to
 * initDataEvent starts a request through RequestManager. The answer comes back as a "responsedate"
 * event to onEventListener, which caches it in dateVO and calls initDataEvent again to fill the
 * adapter. Side-menu taps reuse the cached dateVO with a new valueIndex. Pull-to-refresh passes
 * null to force a new request. The adapter flattens banners and titles into DateAdapterObject rows
 * and binds each row by its type.
 */
package jp.drasavia.plus.ui.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.BannerVO;
import jp.drasavia.plus.data.TitleListVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.bookshelf.activity.BookshelfMainActivity;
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
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdView;

public class MainDateFragment extends BaseFragment implements EventManager.IEventListener, View.OnClickListener, SideMenuView.ISideMenuButtonListener {

	private DateBannerView mBannerView;
	/**
	 * Position of the selected side-menu button, 0 to 7 in the order the buttons are added below.
	 * It picks the week list and banner list out of the response and is also passed to the
	 * adapter.
	 */
	private int valueIndex = 0;
	/**
	 * Holds the last non-empty imbltag from a response and is saved with the instance state.
	 * newInstance puts no "imbltag" key, so on a first launch Bundle.getString gives null until a
	 * response supplies one.
	 */
	private String imbltag = "";
	/**
	 * The last response that was not empty, reused when a side button is tapped so that switching
	 * days does not need a new request.
	 */
	private TitleListVO dateVO;

	private RecyclerViewListAdapter mListAdapter;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private SideMenuView mSideMenuView;
	private Activity mActivity;
	/**
	 * Passed to the adapter, which hands its negation to each CellListTitleViewHolder.
	 */
	private boolean isComicList = true;
	private RecyclerView mRecyclerView;
	public MainDateFragment() {
	}

	/**
	 * The keys written here are the same ones that onCreateView reads back when there is no saved
	 * state.
	 */
	public final static MainDateFragment newInstance(int pos , boolean isComicList) {
		MainDateFragment f = new MainDateFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("week", pos);
		bundle.putBoolean("isComic", isComicList);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("week", valueIndex);
		outState.putBoolean("isComic", isComicList);
		outState.putString("imbltag", imbltag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		mActivity = getActivity();
		// Saved state is preferred, so a recreated fragment shows the day that was last selected
		// rather than the day it was first created with.
		if(savedInstanceState != null) {
			valueIndex = savedInstanceState.getInt("week");
			imbltag = savedInstanceState.getString("imbltag");
			isComicList = savedInstanceState.getBoolean("isComic");
		} else {
			valueIndex = getArguments().getInt("week");
			imbltag = getArguments().getString("imbltag");
			isComicList = getArguments().getBoolean("isComic");
		}
		View v = inflater.inflate(R.layout.common_recycler_view, container, false);
		mSideMenuView = (SideMenuView) v.findViewById(R.id.top_side_menu);
		mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.main_date_swipelayout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.comic);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				MainActivity activity = (MainActivity)getActivity();
				View aview = activity.findViewById(R.id.appbar);
				// A negative Y means the app bar is partly scrolled off the screen. In that case
				// the gesture is cancelled and no request is sent.
				if(aview.getY() < 0) {
					mSwipeRefreshLayout.setRefreshing(false);
					return;
				}
				// A null list makes initDataEvent always send a new request. Passing true skips
				// the progress dialog, because the swipe spinner already shows that work is going
				// on.
				requestDataRefresh(null, true);
				// The spinner is stopped after one second whether or not a response has arrived
				// yet.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mSwipeRefreshLayout.setRefreshing(false);
					}
				}, 1000);
			}
		});
		LinearLayoutManager lm = new LinearLayoutManager(getContext());
		mRecyclerView = (RecyclerView)v.findViewById(R.id.recyclerView);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener(){

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

				// Swipe-to-refresh is re-enabled on each scroll only when MainActivity allows it
				// for the current list position.
				mSwipeRefreshLayout.setEnabled(((MainActivity) getActivity()).enablePageRefresh(mRecyclerView));
				if (getActivity() != null && getActivity() instanceof MainActivity) {
					// A positive dy means the content moved up (scrolling down), which hides the
					// floating view. A zero or negative dy shows it.
					if (dy > 0) {
						openLoginBonus(false);
					} else {
						openLoginBonus(true);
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
		mListAdapter = new RecyclerViewListAdapter(getActivity(), isComicList);
		mBannerView = new DateBannerView(getActivity(), true);
		// The listeners are added here and removed in onDestroy, so they stay registered for the
		// fragment's whole life, not just its view's life.
		EventManager.instance.addEventListener("responsedate", this);
		EventManager.instance.addEventListener("responsedateerror", this);
		mRecyclerView.setAdapter(mListAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);
		// The order of the buttons gives each one its index: Monday to Sunday are 0 to 6, and the
		// end button is 7. This matches the valueIndex ranges checked in onBindViewHolder.
		// setButtonSelect highlights the day that was restored.
		mSideMenuView.setButtonListener(this)
				.setButton(R.drawable.mon, R.drawable.mon_on)
				.setButton(R.drawable.tue, R.drawable.tue_on)
				.setButton(R.drawable.wed, R.drawable.wed_on)
				.setButton(R.drawable.thu, R.drawable.thu_on)
				.setButton(R.drawable.fri, R.drawable.fri_on)
				.setButton(R.drawable.sat, R.drawable.sat_on)
				.setButton(R.drawable.sun, R.drawable.sun_on)
				.setButton(R.drawable.end_off, R.drawable.end_on)
				.setButtonSelect(valueIndex)
		;

		return v;
	}

	/**
	 * With a null or empty list, this sends a request. With a filled list, it renders the list at
	 * once. The progress dialog is shown only when the call did not come from a pull gesture.
	 */
	public void requestDataRefresh(TitleListVO list, boolean isPullToRequest) {
		if(!isPullToRequest) {
			ProgressManager.getIns().showProgress(getActivity());
		}
		initDataEvent(list);
	}

	private void openLoginBonus(boolean isVisible){
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setShowFloatingView(isVisible);
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Each icon handler logs a click code through NClickUtil and then opens its screen. It
		// returns true so the menu does not handle the click any further.
		menu.findItem(R.id.bookshelf_icon_menu)
		.setVisible(true).setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				// Opens the screen only when DrasaviaUtil.enableClickFastCheck() allows the click.
				if (DrasaviaUtil.enableClickFastCheck()) {
					NClickUtil.nclick("tw.BookshelfMain", "", "", "");
					ActivityUtil.startActivity(getActivity(),	BookshelfMainActivity.class);
				}
				return true;
			}
		});
		menu.findItem(R.id.ranking_icon_menu)
		.setVisible(true).setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				if (DrasaviaUtil.enableClickFastCheck()) {
					NClickUtil.nclick("tw.weekList.comicRankMore", "", "", "");
					ActivityUtil.startActivity(getActivity(),	RankingActivity.class);
				}
				return true;
			}
		});

		menu.findItem(R.id.search_icon_menu)
		.setVisible(true).setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				if (DrasaviaUtil.enableClickFastCheck()) {
					NClickUtil.nclick("tw.weekList.SearchButton", "", "", "");
					ActivityUtil.startActivity(getActivity(),	ToonSearchActivity.class);
				}
				return true;
			}
		});
		// The gacha icon is hidden on this screen, while the other three icons are shown.
		menu.findItem(R.id.gacha_icon_menu)
		.setVisible(false);
	}

	@Override
	public void onClick(View v) {
	}
	@Override
	public void onSideButtonSelect(int id) {
		// initDataEvent renders the new day from the cached dateVO. If nothing is cached yet, it
		// sends a request instead, and the list is filled when the event arrives.
		valueIndex = id;
		initDataEvent(dateVO);
		mRecyclerView.scrollToPosition(0);

		mSwipeRefreshLayout.setEnabled(((MainActivity) getActivity()).enablePageRefresh(mRecyclerView));

	}
	@Override
	public void onEventListener(String type, Object obj) {
		if(type.equals("responsedate")) {
			dateVO = (TitleListVO)obj;
			// An empty response stops the progress dialog and the spinner here instead of calling
			// initDataEvent. That call would send another request and could repeat without end.
			if(dateVO == null || dateVO.getTitleLength() == 0) {
				ProgressManager.getIns().hideProgress();
				mSwipeRefreshLayout.setRefreshing(false);
				return;
			}
			initDataEvent(dateVO);
		}

		else if(type.equals("responsedateerror")) {
			// The error path hides only the progress dialog. A pull spinner is stopped by the
			// one-second timer in onRefresh.
			ProgressManager.getIns().hideProgress();
		}
	}
	public void initDataEvent(TitleListVO vo) {
		// The request's answer comes back through onEventListener, which calls this method again
		// with the filled list.
		if(vo == null || vo.getTitleLength() == 0) {
			RequestManager.instance.requestDate(true);
			return;
		}
		// The catch covers a null vo.imbltag, and an empty one is skipped too, so the earlier tag
		// is kept. For example, an earlier tag "a" followed by a response tag of "" leaves imbltag
		// as "a".
		try {
			if(vo.imbltag.isEmpty() == false) {
				imbltag = vo.imbltag;
			}
		} catch (Exception e) {
		}

		// This has to run before setContentList, because that method calls notifyDataSetChanged
		// and binding reads valueIndex.
		mListAdapter.setValueIndex(valueIndex);
		mListAdapter.setContentList(vo.getListWeek(valueIndex), vo.getBannerList(valueIndex), imbltag);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				ProgressManager.getIns().hideProgress();
			}
		}, 1000);
		mSwipeRefreshLayout.setRefreshing(false);
	}
	@Override
	public void destroy() {
		super.destroy();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventManager.instance.removeEventListener("responsedate", this);
		EventManager.instance.removeEventListener("responsedateerror", this);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Keeps a native ad view and the activity for an ad row. setData binds nothing.
	 */
	public static class AdViewHolder extends RecyclerView.ViewHolder {
		int mLoadRetryCount = 0;

		Activity mActivity;
		AdfurikunMovieNativeAdView mNativeAdView;

		public AdViewHolder(final View itemView, Activity activity, AdfurikunMovieNativeAdView adView) {
			super(itemView);
			mNativeAdView = adView;
			mActivity = activity;
		}

		public void setData() {
		}
	}

	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public DateBannerView mBannerView;
		public HeaderViewHolder(View itemView) {
			super(itemView);
			// The item view must itself be a DateBannerView, because the holder casts it directly.
			mBannerView = (DateBannerView)itemView;
		}
		public void setData(List<BannerVO> bannerList) {
			mBannerView.setData(bannerList);
		}
	}

	/**
	 * One adapter row: type says which payload field is filled, and each constructor fills exactly
	 * one payload besides type.
	 */
	static class DateAdapterObject {
		public int type = -1;
		public List<BannerVO> mBannerList = null;
		public TitleVO mTitleVO = null;
		public String mAdmbtag = "";

		public DateAdapterObject(int type) {
			this.type = type;
		}

		public DateAdapterObject(int type, String mAdmbtag) {
			this.type = type;
			this.mAdmbtag = mAdmbtag;
		}

		public DateAdapterObject(int type, List<BannerVO> mBannerList) {
			this.type = type;
			this.mBannerList = mBannerList;
		}

		public DateAdapterObject(int type, TitleVO mTitleVO) {
			this.type = type;
			this.mTitleVO = mTitleVO;
		}
	}

	// RecyclerView Adapter
	static class RecyclerViewListAdapter extends RecyclerView.Adapter {
		/**
		 * A copy of the fragment's selected button index, used when binding to decide whether the
		 * rank marker is shown.
		 */
		private int valueIndex;
		private Context mContext;
		private Activity mActivity;
		private LayoutInflater mInflater;
		private static final int TYPE_HEADER = 0;
		private static final int TYPE_CONTENT = 1;
		private static final int TYPE_FOOTER_AD = 2;
		private boolean isCommicList;
		private ArrayList<DateAdapterObject> mAdapterObject = null;
		private String imbltag = "";
		private int headercnt;
		final int THUMBNAIL_WIDTH = 288;
		final int THUMBNAIL_HEIGHT = 260;

		public RecyclerViewListAdapter(Context context, boolean isCommicList) {
			mContext = context;
			mActivity = (Activity)mContext;
			mInflater = LayoutInflater.from(context);
			this.isCommicList = isCommicList;
		}

		/**
		 * Builds a fresh row list each time. A header row comes first only when there are banners,
		 * followed by one content row per title. For example, 2 banners and 3 titles give 4 rows
		 * (the header at 0, titles at 1 to 3), while no banners and 3 titles give 3 rows.
		 */
		public void setContentList(List<TitleVO> list, List<BannerVO> mBannerList, String imbltag) {
			this.imbltag = imbltag;
			try {
				mAdapterObject = new ArrayList<DateAdapterObject>();
				if(mBannerList!= null && mBannerList.size() > 0) {
					mAdapterObject.add(new DateAdapterObject(TYPE_HEADER, mBannerList));
				}
				if(list!= null && list.size() > 0) {
					for(int i = 0 ; i < list.size() ; i++) {
						mAdapterObject.add(new DateAdapterObject(TYPE_CONTENT, list.get(i)));
					}
				}
			} catch (Exception e) {
			}
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder vh = null;
			switch (viewType) {
				case TYPE_HEADER:
					DateBannerView bannerView = new DateBannerView(mContext, true);
					HeaderViewHolder vh0 = new HeaderViewHolder(bannerView);
					vh = vh0;
					break;
				default:
					CellListTitleViewHolder vh2 = new CellListTitleViewHolder(mContext, mInflater.inflate(R.layout.cell_list_title_date, parent, false) , !isCommicList, true);
					vh = vh2;
			}
			return vh;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			try {
				int viewType = holder.getItemViewType();
				switch(viewType) {
					case TYPE_HEADER:
						HeaderViewHolder vh0 = (HeaderViewHolder)holder;
						vh0.setData(mAdapterObject.get(position).mBannerList);
						break;
					case TYPE_FOOTER_AD:
					{

					}
					break;
					default:
						CellListTitleViewHolder vh2 = (CellListTitleViewHolder)holder;
						try {
							// Holders are recycled, so the rank view, the flags and the icon
							// layout are reset before this title's values are applied.
							vh2.setRankVisible(false);
							TitleVO title = mAdapterObject.get(position).mTitleVO;
							vh2.setTitle(title.title);
							vh2.setSynopsis(title.subTitle);

							vh2.setDateIconsVisiblity(View.INVISIBLE);
							vh2.setAuther(title.artistName);

							vh2.setThumbnail(title.pathThumbnailSq, ImageView.ScaleType.FIT_XY);
							// up
							vh2.setIconUp(false);
							// new
							vh2.setThumbnailIconNew(false);
							// complete
							vh2.setThumbnailIconComplete(false);

							// The genre is shown only when both arrays are non-empty, and only
							// their first entries are used.
							if(title.genreNo == null || title.genreNo.length <= 0 || title.genreName == null || title.genreName.length <= 0) {
								vh2.setGenreTextVisiblity(false);
							} else {
								vh2.setGenreText(title.genreNo[0], title.genreName[0], false);
							}

							vh2.setGoodCountVisible(false);
							vh2.clearIconLayout();
							// Up to three icons are added, one from each chain. The first chain
							// picks new, then pickup, PR or official. The second picks up or rest.
							// The third picks one-shot, complete, or biweekly (when
							// thumbnailIconCode is 1). For example, a title that is new, up and
							// complete shows the new, up and end icons.
							if(title.isIconNew) {
								vh2.addIcon(mContext, R.drawable.datelist_new);
							} else if(title.isIconPickup) {
								vh2.addIcon(mContext, R.drawable.datelist_pickup);
							} else if(title.isIconPR) {
								vh2.addIcon(mContext, R.drawable.datelist_pr);
							} else if(title.isIconOfficial) {
								vh2.addIcon(mContext, R.drawable.datelist_official);
							}

							if (title.isIconUp) {
								vh2.addIcon(mContext, R.drawable.datelist_up);
							} else if (title.isIconRest) {
								vh2.addIcon(mContext, R.drawable.datelist_rest);
							}

							if (title.isIconOneShot) {
								vh2.addIcon(mContext, R.drawable.datelist_short);
							} else if (title.isIconComplete) {
								vh2.addIcon(mContext, R.drawable.datelist_end);
							} else if (title.thumbnailIconCode == 1) {
								vh2.addIcon(mContext, R.drawable.datelist_biweekly);
							}

							boolean isTitleImbVisible = false;
							// For days 0 to 6, the rank marker appears only when the title has
							// none of the PR, official, new, pickup or complete flags. For index 7
							// it always appears, and for any other index it is hidden. For
							// example, on day 2 a title marked new gets no marker.
							if(valueIndex >= 0 && valueIndex <= 6) {
								if(title.isIconPR || title.isIconOfficial || title.isIconNew || title.isIconPickup || title.isIconComplete) {
									isTitleImbVisible = false;
								} else {
									isTitleImbVisible = true;
								}
							} else if(valueIndex == 7) { // 完結
								isTitleImbVisible = true;
							}
							vh2.setTitleTextRankView(mContext, title.weekDayranking, isTitleImbVisible);

							vh2.setOnClick(mContext, title, "");
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					break;
				}
			} catch (Exception e) {

			}
		}

		@Override
		public int getItemViewType(int position) {
			// Falls back to TYPE_CONTENT when the row list is still null or the position is out of
			// range, because the exception is swallowed.
			int type = TYPE_CONTENT;
			try {
				type = mAdapterObject.get(position).type;
			} catch (Exception e) {
			}
			return type;
		}

		@Override
		public int getItemCount() {
			// Returns 0 before the first setContentList, when the row list is still null.
			int count = 0;
			try {
				count = mAdapterObject.size();
			} catch (Exception e) {
			}
			return count;
		}

		public void setValueIndex(int valueIndex) {
			this.valueIndex = valueIndex;
		}

	}
}
