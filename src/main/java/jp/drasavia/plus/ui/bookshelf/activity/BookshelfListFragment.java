/*
 * Shows one bookshelf list (favorites, purchases, bookmarks or read history) for one of three
 * tabs, with a side menu that switches between the lists. The tab and the selected side slot
 * decide where the data comes from. The official and challenge tabs use bookshelf data delivered
 * through EventManager. Store favorites, store bookmarks and both purchase lists come from API
 * calls. History comes from the local read-history table. Each loader sets the empty-state texts,
 * calls noData, then passes the data to the inner adapter, which copies the content and tab
 * positions and compares them with the fragment's slot fields on every count and bind.
 */
package jp.drasavia.plus.ui.bookshelf.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.EventManager.IEventListener;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.Api.IResponseListener;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.data.BookShelfListVO;
import jp.drasavia.plus.data.BookmarkListVO;
import jp.drasavia.plus.data.FavoriteListVO;
import jp.drasavia.plus.data.PurchaseHistVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.dao.ArticleReadHistoryDAO;
import jp.drasavia.plus.orm.tables.ArticleReadHistory;
import jp.drasavia.plus.ui.bookshelf.BookShelfEditModeActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.view.DrasaviaTextView;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.main.view.SideMenuView;
import jp.drasavia.plus.ui.main.view.SideMenuView.ISideMenuButtonListener;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.NClickUtil.LcsParamerter;
import jp.drasavia.utils.DebugLog;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookshelfListFragment extends BaseFragment implements IEventListener, OnClickListener,
		ISideMenuButtonListener {

	/**
	 * Keys shared by the newInstance arguments and the saved instance state, so a recreated
	 * fragment reads both values the same way.
	 */
	private static final String TAB_POSITION = "tab_position";
	private static final String CONTENT_POSITION = "content_position";
	@SuppressWarnings("unused")
	private static final int OFFICIAL_FAVORITE_CONTENT_POSITION = 0;
	@SuppressWarnings("unused")
	private static final int OFFICIAL_PURCHASE_CONTENT_POSITION = 1;
	@SuppressWarnings("unused")
	private static final int OFFICIAL_BOOKMARK_CONTENT_POSITION = 2;
	@SuppressWarnings("unused")
	private static final int OFFICIAL_HISTORY_CONTENT_POSITION = 3;
	/**
	 * Tab indices compared against tabPosition. onCreateView and changeMode give the challenge
	 * layout to any value other than 0 and 2, not only to 1.
	 */
	private static final int OFFICIAL_TAB_POSITION = 0;
	private static final int BESTCHALLENGE_TAB_POSITION = 1;
	private static final int STORE_TAB_POSITION = 2;

	@SuppressWarnings("unused")
	private static final int BESTCHALLE_FAVORITE_CONTENT_POSITION = 0;
	@SuppressWarnings("unused")
	private static final int BESTCHALLE_BOOKMARK_CONTENT_POSITION = 1;
	@SuppressWarnings("unused")
	private static final int BESTCHALLE_HISTORY_CONTENT_POSITION = 2;

	/**
	 * Slot numbers for the challenge tab's three side buttons, matching the order in which
	 * changeMode adds them: favorite, bookmark, history.
	 */
	public static final int SIDE_CHALLENGE_FAVORITE = 0;
	public static final int SIDE_CHALLENGE_BOOKMARK = 1;
	public static final int SIDE_CHALLENGE_HISTORY = 2;

	/**
	 * Slot numbers for the official and store tabs' four side buttons, matching the order
	 * changeMode adds them, with purchase in second place.
	 */
	public static final int SIDE_FAVORITE = 0;
	public static final int SIDE_PURCHASE = 1;
	public static final int SIDE_BOOKMARK = 2;
	public static final int SIDE_HISTORY = 3;

	private SideMenuView mSideMenuView;
	/**
	 * Collects the store favorite, bookmark and history results across separate requests. The
	 * adapter is handed this same object each time, so every store list that has already loaded
	 * stays available.
	 */
	BookShelfListVO mStoreListVo = new BookShelfListVO();

	RecyclerView mRecyclerView;

	private LinearLayout mEmptyLayout;
	private TextView mEmptyTitle;
	private TextView mEmptyMessage;

	/**
	 * Replaced by each setupRecyclerView call, so changeMode on login or logout swaps in an empty
	 * adapter until the next load.
	 */
	private BookShelfRecycleViewAdapter mBookShelfRecycleViewAdapter;

	private int tabPosition;
	/**
	 * Side slot currently shown. It changes with each side-button press and is saved in
	 * onSaveInstanceState, while tabPosition stays fixed for the fragment's life.
	 */
	private int contentPosition;

	/**
	 * -1 marks a slot the current tab does not have. Side slots start at 0, so -1 matches none of
	 * them. On the challenge tab mPurchaseContentPosition stays -1, which keeps every purchase
	 * branch unreachable there.
	 */
	private int mFavoriteContentPosition = -1;
	private int mBookMarkContentPosition = -1;
	private int mHistoryContentPosition = -1;
	private int mPurchaseContentPosition = -1;

	/**
	 * Context kept from onAttach for the read-history DAO; set to null in onDestroy.
	 */
	private Context mBookMainContext;

	/**
	 * Factory that stores both positions as arguments. onCreateView reads them through
	 * getArguments when there is no saved state, so the fragment needs to be built here.
	 */
	public static BookshelfListFragment newInstance(int contentPosition, int tabPosition) {
		BookshelfListFragment bookmainFrameFragment = new BookshelfListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(CONTENT_POSITION, contentPosition);
		bundle.putInt(TAB_POSITION, tabPosition);
		bookmainFrameFragment.setArguments(bundle);

		return bookmainFrameFragment;
	}

	private boolean isPublic = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			contentPosition = savedInstanceState.getInt(CONTENT_POSITION);
			tabPosition = savedInstanceState.getInt(TAB_POSITION);
		} else {
			contentPosition = getArguments().getInt(CONTENT_POSITION);
			tabPosition = getArguments().getInt(TAB_POSITION);
		}

		// The slot fields are filled before the views and adapter exist, because changeMode and
		// every adapter bind compare against them.
		if (tabPosition != OFFICIAL_TAB_POSITION && tabPosition != STORE_TAB_POSITION) {
			// 作家ベスト
			mFavoriteContentPosition = SIDE_CHALLENGE_FAVORITE;
			mBookMarkContentPosition = SIDE_CHALLENGE_BOOKMARK;
			mHistoryContentPosition = SIDE_CHALLENGE_HISTORY;
			isPublic = false;
		} else {
			mFavoriteContentPosition = SIDE_FAVORITE;
			mPurchaseContentPosition = SIDE_PURCHASE;
			mBookMarkContentPosition = SIDE_BOOKMARK;
			mHistoryContentPosition = SIDE_HISTORY;
			isPublic = true;
		}

		View rootView = inflater.inflate(R.layout.bookshelf_main_fragment, container, false);

		mSideMenuView = (SideMenuView) rootView.findViewById(R.id.top_side_menu);
		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
		mEmptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
		mEmptyTitle = (TextView) rootView.findViewById(R.id.empty_title);
		mEmptyMessage = (TextView) rootView.findViewById(R.id.empty_message);

		// Has to run after the views are found, since it sets the adapter on mRecyclerView and
		// fills mSideMenuView.
		changeMode();

		// Data events deliver loaded lists to this fragment, and login and logout rebuild the
		// view. onDestroy removes every one of these registrations in a single call.
		EventManager.instance.addEventListener("responsebookshelf", this);
		EventManager.instance.addEventListener("responsebookshelfstorefav", this);
		EventManager.instance.addEventListener("responsebookshelfstorebook", this);
		EventManager.instance.addEventListener("login", this);
		EventManager.instance.addEventListener("logout", this);
		return rootView;
	}

	@Override
	public void onAttach(Context bookmainfragmentactivity) {
		super.onAttach(bookmainfragmentactivity);
		mBookMainContext = bookmainfragmentactivity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CONTENT_POSITION, contentPosition);
		outState.putInt(TAB_POSITION, tabPosition);
	}

	/**
	 * Rebuilds the list and the side menu for the current tab. A new adapter replaces the old one,
	 * so any shown content is dropped until data arrives again.
	 */
	private void changeMode() {
		mSideMenuView.setVisibility(View.VISIBLE);
		mRecyclerView.setVisibility(View.VISIBLE);

		setupRecyclerView(mRecyclerView);

		// Clears the old buttons first, so repeated calls from login or logout do not add a second
		// set. Both chains end by selecting the button for the current contentPosition.
		mSideMenuView.removeAllViews();
		if (tabPosition != OFFICIAL_TAB_POSITION && tabPosition != STORE_TAB_POSITION) {
			// 作家ベスト
			mSideMenuView.setButtonListener(this).setButton(R.drawable.fav, R.drawable.fav_on)
					.setButton(R.drawable.bookmark, R.drawable.bookmark_on, R.drawable.bookmark_off)
					.setButton(R.drawable.histry, R.drawable.histry_on).setButtonSelect(contentPosition);
		} else {
			mSideMenuView.setButtonListener(this).setButton(R.drawable.fav, R.drawable.fav_on)
					.setButton(R.drawable.purchaselist, R.drawable.purchaselist_on, R.drawable.purchaselist_off)
					.setButton(R.drawable.bookmark, R.drawable.bookmark_on, R.drawable.bookmark_off)
					.setButton(R.drawable.histry, R.drawable.histry_on).setButtonSelect(contentPosition);
		}
	}

	/**
	 * Swaps the list and the empty layout. After onDestroy has set mRecyclerView to null, a late
	 * network callback reaching here throws a NullPointerException, which the catch prints and
	 * absorbs.
	 */
	public void noData(boolean isEmpty) {
		try {
			mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
			mEmptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		EventManager.instance.removeEventListener(this);
		if (mBookShelfRecycleViewAdapter != null) {
			mBookShelfRecycleViewAdapter.clear();
		}
		mBookShelfRecycleViewAdapter = null;
		mSideMenuView = null;
		mRecyclerView = null;
		mBookMainContext = null;

		super.onDestroy();
	}

	// インナーフラグメントのメニュー
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsume = false;
		switch (item.getItemId()) {
		case R.id.edit_bookshelf:
			// 0: favorite, 1: bookmark
			int actionType = 0;
			if (contentPosition == mFavoriteContentPosition) {
				actionType = 0;
				NClickUtil.nclick("tw.BSComicFav.editBT", "", "", "");
			} else {
				actionType = 1;
				NClickUtil.nclick("tw.BSComicBM.editBT", "", "", "");
			}
			Intent intent = new Intent(getActivity(), BookShelfEditModeActivity.class);
			intent.putExtra("action_type", tabPosition);
			intent.putExtra("bookshelf_action_type", actionType);
			startActivityForResult(intent, 5);

			isConsume = true;
			break;
		}

		return isConsume;
	}

	@Override
	public void onSideButtonSelect(int position) {
		contentPosition = position;
		if (tabPosition == STORE_TAB_POSITION) {
			if (contentPosition == mPurchaseContentPosition) {
				requestStorePurchaseList();
			} else {
				initStoreDataEvent();
			}
		} else {
			if (contentPosition == mFavoriteContentPosition || contentPosition == mBookMarkContentPosition
					|| contentPosition == mHistoryContentPosition) {
				initDataEvent(null);
			} else if (contentPosition == mPurchaseContentPosition) {
				requestPurchaseList();
			}
		}
		lcsProgress();

		// Rebuilds the options menu so it matches the slot that was just selected.
		getActivity().supportInvalidateOptionsMenu();
	}

	/**
	 * Logs a page view for the current slot using the official four-slot numbering, and only while
	 * tabPosition equals MainBookshelfFragment.TAB_COMIC.
	 */
	public void lcsProgress() {
		switch (contentPosition) {
		case SIDE_FAVORITE:

			if (tabPosition == MainBookshelfFragment.TAB_COMIC) {
				NClickUtil.lcs(getActivity(), LcsParamerter.BookShelfManga_Fav);
			}
			break;
		case SIDE_PURCHASE:
			if (tabPosition == MainBookshelfFragment.TAB_COMIC) {
				NClickUtil.lcs(getActivity(), LcsParamerter.BookShelfManga_Pur);
			}
			break;
		case SIDE_BOOKMARK:
			if (tabPosition == MainBookshelfFragment.TAB_COMIC) {
				NClickUtil.lcs(getActivity(), LcsParamerter.BookShelfManga_Bm);
			}
			break;
		case SIDE_HISTORY:
			if (tabPosition == MainBookshelfFragment.TAB_COMIC) {
				NClickUtil.lcs(getActivity(), LcsParamerter.BookShelfManga_His);
			}
			break;
		}
	}

	/**
	 * Loads the current store slot into mStoreListVo and passes the whole object to the adapter.
	 * Favorite and bookmark arrive asynchronously from the API. History is read at once from the
	 * local table, filtered by the store service code.
	 */
	public void initStoreDataEvent() {
		if (contentPosition == mFavoriteContentPosition) {

			Api.IResponseListener listener = new Api.IResponseListener() {
				@Override
				public void onComplete(String response, Object userData) {
					try {
						FavoriteListVO favoriteListVO = new FavoriteListVO(response);
						favoriteListVO.isStore = true;
						mStoreListVo.storeFavoriteListVO = favoriteListVO;
						// When totalListCount is 0, the empty texts are set only while the
						// fragment is added, since getResources needs an attached fragment. noData
						// still runs either way.
						if (favoriteListVO.totalListCount == 0) {
							if (isAdded()) {
								if (mEmptyTitle != null)
									mEmptyTitle.setText(getResources().getString(R.string.favorite_empty_title));
								if (mEmptyMessage != null)
									mEmptyMessage.setText(getResources().getString(R.string.favorite_empty_message));
							}
							noData(true);

						} else {
							noData(false);
						}

						// Recreates the adapter if onDestroy released it. With a null
						// RecyclerView, setupRecyclerView creates the adapter but does not attach
						// it.
						if (mBookShelfRecycleViewAdapter == null)
							setupRecyclerView(mRecyclerView);
						mBookShelfRecycleViewAdapter.setContentList(mStoreListVo, contentPosition, tabPosition);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// A failed favorite request changes nothing, so the previous list and empty state
				// stay on screen.
				@Override
				public void onError(ConnectState errState, String errMessage, String errData, Object userData) {

				}
			};

			ApiUtil.getIns().getStoreFavoriteList(listener);

		} else if (contentPosition == mBookMarkContentPosition) {
			Api.IResponseListener listener = new Api.IResponseListener() {

				@Override
				public void onComplete(String response, Object userData) {
					try {
						BookmarkListVO bookmarkListVO = new BookmarkListVO(response);
						bookmarkListVO.isStore = true;

						mStoreListVo.storeBookmarkListVO = bookmarkListVO;
						if (bookmarkListVO.getTotalCount() == 0) {
							if (isAdded()) {
								mEmptyTitle.setText(getResources().getString(R.string.bookmark_empty_title));
								mEmptyMessage.setText(getResources().getString(R.string.bookmark_empty_message));
							}
							noData(true);
						} else {
							noData(false);
						}

						if (mBookShelfRecycleViewAdapter == null)
							setupRecyclerView(mRecyclerView);
						mBookShelfRecycleViewAdapter.setContentList(mStoreListVo, contentPosition, tabPosition);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(ConnectState errState, String errMessage, String errData, Object userData) {

					// A failed bookmark request shows the server's message as a toast and leaves
					// the list as it was.
					ToastUtil.show(errMessage);
				}
			};
			ApiUtil.getIns().getStoreBookmarkList(listener);

		} else if (contentPosition == mHistoryContentPosition) {
			// setHistoryData fills articleHistoryList from these rows. The size check below reads
			// that list, not the raw table result.
			List<ArticleReadHistory> historyTable = ArticleReadHistoryDAO.getInstance(mBookMainContext)
					.selectArticleListFromServiceCode(ArticleDAO.Service.STORE.getCode());
			mStoreListVo.historyListVO.setHistoryData(historyTable);
			if (mStoreListVo.historyListVO.articleHistoryList.size() == 0) {
				if (isAdded()) {
					mEmptyTitle.setText(getResources().getString(R.string.history_empty_title));
					mEmptyMessage.setText("");
				}
				noData(true);
			} else {
				noData(false);
			}
			if (mBookShelfRecycleViewAdapter == null)
				setupRecyclerView(mRecyclerView);
			mBookShelfRecycleViewAdapter.setContentList(mStoreListVo, contentPosition, tabPosition);

		}
		// The Handler uses the calling thread's looper. It hides the progress indicator 1000 ms
		// after the call, whether or not the favorite or bookmark response has arrived.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ProgressManager.getIns().hideProgress();
			}
		}, 1000);
	}

	/**
	 * Does nothing on the store tab. When given null, or an object without jsonobjectVo, it sends
	 * the bookshelf request and returns. The response event calls back here with the loaded
	 * object, and that call fills the list for whichever slot is current at that moment.
	 */
	public void initDataEvent(BookShelfListVO bookShlefVo) {
		if (tabPosition != STORE_TAB_POSITION) {
			if (bookShlefVo == null || bookShlefVo != null && bookShlefVo.jsonobjectVo == null) {
				if (tabPosition != STORE_TAB_POSITION) {
					RequestManager.instance.requestBookShelf();
				}
				return;
			}
			if (contentPosition == mFavoriteContentPosition) {
				int totalSize = 0;
				// The official tab counts favorites with totalListCount, and the challenge tab
				// counts them through the best favorite list's getTotalCount.
				if (tabPosition == OFFICIAL_TAB_POSITION) {
					totalSize = bookShlefVo.favoriteListVO.totalListCount;
				} else {
					totalSize = bookShlefVo.getBestFavoriteListVO().getTotalCount();
				}
				if (totalSize == 0) {
					mEmptyTitle.setText(getResources().getString(R.string.favorite_empty_title));
					mEmptyMessage.setText(getResources().getString(R.string.favorite_empty_message));
					noData(true);
				} else {
					noData(false);
				}
				mBookShelfRecycleViewAdapter.setContentList(bookShlefVo, contentPosition, tabPosition);
			} else if (contentPosition == mBookMarkContentPosition) {
				int totalSize = 0;
				if (tabPosition == OFFICIAL_TAB_POSITION) {
					totalSize = bookShlefVo.getBookmarkListVO().getTotalCount();
				} else {
					totalSize = bookShlefVo.getBestBookmarkListVO().getTotalCount();
				}
				if (totalSize == 0) {
					mEmptyTitle.setText(getResources().getString(R.string.bookmark_empty_title));
					mEmptyMessage.setText(getResources().getString(R.string.bookmark_empty_message));

					noData(true);
				} else {
					noData(false);
				}
				mBookShelfRecycleViewAdapter.setContentList(bookShlefVo, contentPosition, tabPosition);
			} else if (contentPosition == mHistoryContentPosition) {
				// History is read from the local table on each call. The official tab filters by
				// the Toon service code into historyListVO, and the challenge tab filters by the
				// BEST code into bestHistoryListVO on the object passed in.
				if (tabPosition == OFFICIAL_TAB_POSITION) {
					List<ArticleReadHistory> historyTable = ArticleReadHistoryDAO.getInstance(mBookMainContext)
							.selectArticleListFromServiceCode(ArticleDAO.Service.Toon.getCode());
					bookShlefVo.historyListVO.setHistoryData(historyTable);
					if (bookShlefVo.getHistoryListVO().articleHistoryList.size() == 0) {
						mEmptyTitle.setText(getResources().getString(R.string.history_empty_title));
						mEmptyMessage.setText("");
						noData(true);
					} else {
						noData(false);
					}
					mBookShelfRecycleViewAdapter.setContentList(bookShlefVo, contentPosition, tabPosition);
				} else if (tabPosition == BESTCHALLENGE_TAB_POSITION) {
					List<ArticleReadHistory> historyTable = ArticleReadHistoryDAO.getInstance(mBookMainContext)
							.selectArticleListFromServiceCode(ArticleDAO.Service.BEST.getCode());
					bookShlefVo.bestHistoryListVO.setHistoryData(historyTable);
					if (bookShlefVo.bestHistoryListVO.articleHistoryList.size() == 0) {
						mEmptyTitle.setText(getResources().getString(R.string.history_empty_title));
						mEmptyMessage.setText("");
						noData(true);
					} else {
						noData(false);
					}
					mBookShelfRecycleViewAdapter.setContentList(bookShlefVo, contentPosition, tabPosition);
				}
			}
			// Same 1000 ms delayed hide of the progress indicator as the store loader, reached
			// only for the official and challenge tabs once their data is present.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ProgressManager.getIns().hideProgress();
				}
			}, 1000);
		}
	}

	/**
	 * Parses data.titleList into PurchaseHistVO entries, each built with a null second argument. A
	 * missing or null "data" returns without touching the views. The adapter receives the list
	 * even when it is empty, and only JSON errors are caught.
	 */
	public void requestStorePurchaseList() {
		ApiUtil.getIns().getStorePurchasesHistory(new Api.IResponseListener() {
			@Override
			public void onComplete(String data, Object userData) {
				try {
					JSONObject object = new JSONObject(data);
					if (object.isNull("data")) {
						return;
					}
					JSONObject titles = object.getJSONObject("data");
					JSONArray jsonArray = titles.getJSONArray("titleList");
					List<PurchaseHistVO> listContent = new ArrayList<PurchaseHistVO>();
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						listContent.add(new PurchaseHistVO(jsonArray.getJSONObject(i), null));
					}
					if (length == 0) {
						mEmptyTitle.setText(getResources().getString(R.string.purchase_empty_title));
						mEmptyMessage.setText("");
						noData(true);
					} else {
						noData(false);
					}
					mBookShelfRecycleViewAdapter.setPurchaseHistContentList(listContent, contentPosition, tabPosition);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(ConnectState errState, String errMessage, String errData, Object userData) {
				// Failures are only logged, so the view keeps whatever it showed before.
				DebugLog.v(errData);
			}
		});
	}

	/**
	 * Like the store purchase loader, but each entry also gets the top-level td string. On an
	 * empty list only the empty layout is shown and the adapter keeps its previous content. Any
	 * exception, including a missing "td" key, is printed and the view is left unchanged.
	 */
	private void requestPurchaseList() {
		ApiUtil.getIns().getPurchaseList(new IResponseListener() {
			@Override
			public void onError(ConnectState errState, String errMessage, String errData, Object userData) {
			}

			@Override
			public void onComplete(String data, Object userData) {
				try {
					JSONObject object = new JSONObject(data);
					if (object.isNull("data")) {
						return;
					}
					JSONObject jsonData = object.getJSONObject("data");

					JSONArray jsonArray = jsonData.getJSONArray("titleList");
					String td = jsonData.getString("td");
					List<PurchaseHistVO> listContent = new ArrayList<PurchaseHistVO>();
					int length = jsonArray.length();
					if (length == 0) {
						mEmptyTitle.setText(getResources().getString(R.string.purchase_empty_title));
						mEmptyMessage.setText("");
						noData(true);
					} else {
						for (int i = 0; i < length; i++) {
							listContent.add(new PurchaseHistVO(jsonArray.getJSONObject(i), td));
						}
						noData(false);
						mBookShelfRecycleViewAdapter.setPurchaseHistContentList(listContent, contentPosition, tabPosition);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Each call builds a fresh adapter on the activity context and the shared cell layout.
	 * setHasFixedSize tells RecyclerView that content changes do not change its own size.
	 */
	private void setupRecyclerView(RecyclerView recyclerView) {
		mBookShelfRecycleViewAdapter = new BookShelfRecycleViewAdapter(getActivity(), R.layout.bookshelf_cell_layout);

		if (recyclerView != null) {
			recyclerView.setAdapter(mBookShelfRecycleViewAdapter);
			recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			recyclerView.setHasFixedSize(true);
		}
	}

	/**
	 * Holds either a BookShelfListVO or a purchase list. The slot and tab copied by the last set
	 * call decide which of the two, and which sub-list, getItemCount and onBindViewHolder read. It
	 * compares against the outer fragment's slot fields, so both classes need to agree on the slot
	 * numbers.
	 */
	public class BookShelfRecycleViewAdapter extends RecyclerView.Adapter<BookShelfRecycleViewAdapter.ViewHolder> {

		private List<PurchaseHistVO> mPurchaseHistList = null;

		private BookShelfListVO mItemVo = null;

		/**
		 * Every type inflates the same cell layout. The type only decides which child views the
		 * ViewHolder looks up, and onBindViewHolder separates just the label type from the rest.
		 */
		private int LABEL_VIEW_TYPE = 0;
		private int TITLE_VIEW_TYPE = 1;
		private int ARTICLE_VIEW_TYPE = 2;
		private int STORE_VIEW_TYPE = 3;
		private int mTabPosition = 0;

		private int mContentPosition = 0;
		private Context mContext;

		private int itemLayout;

		public BookShelfRecycleViewAdapter(Context context, int layout) {
			mContext = context;
			itemLayout = layout;
		}

		/**
		 * Drops the data and context. Bell callbacks check mContext for null and skip their UI
		 * update after this.
		 */
		public void clear() {
			mItemVo = null;
			mContext = null;
		}

		@Override
		public BookShelfRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
			if (viewType == LABEL_VIEW_TYPE) {
				return new ViewHolder(v, LABEL_VIEW_TYPE);
			} else if (viewType == TITLE_VIEW_TYPE) {
				return new ViewHolder(v, TITLE_VIEW_TYPE);
			} else if (viewType == ARTICLE_VIEW_TYPE) {
				return new ViewHolder(v, ARTICLE_VIEW_TYPE);
			} else {
				return new ViewHolder(v, STORE_VIEW_TYPE);
			}
		}

		/**
		 * Leaves mPurchaseHistList untouched. Which of the two data sources is used next depends
		 * only on the stored content position.
		 */
		public void setContentList(BookShelfListVO itemVo, int contentPosition, int tabPosition) {
			mItemVo = itemVo;
			mContentPosition = contentPosition;
			mTabPosition = tabPosition;
			notifyDataSetChanged();
		}

		public void setPurchaseHistContentList(List<PurchaseHistVO> itemVo, int contentPosition, int tabPosition) {
			mPurchaseHistList = itemVo;
			mContentPosition = contentPosition;
			mTabPosition = tabPosition;
			notifyDataSetChanged();
		}

		/**
		 * Label-type holders look up only the label views. Item fields stay null there, which
		 * works because only row 0 gets the label type and it binds through the label branch
		 * alone.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {

			RelativeLayout mLabelLayout;
			RelativeLayout mBookShelfMainLayout;
			RelativeLayout mFavMainLayout;
			RelativeLayout mOtherMainLayout;
			RelativeLayout mOtherImageMainLayout;

			ThumbnailImageView mTitleThumbView;
			ThumbnailImageView mStoreThumbView;
			TextView mLabelText;
			TextView mTicketMaxDescriptText;

			DrasaviaTextView mTitleTextView;

			ImageView mNewIconView;
			DrasaviaTextView mTitleAutherTextView;
			DrasaviaTextView mUpdateDateView;
			ImageView mNotificationImageView;

			ThumbnailImageView mArticleThumbView;
			ThumbnailImageView mStoreArticleThumbView;

			DrasaviaTextView mOtherArticleTitleTextView;
			DrasaviaTextView mOtherTitleTextView;

			public ViewHolder(View v, int viewType) {
				super(v);
				if (viewType == LABEL_VIEW_TYPE) {
					mLabelLayout = (RelativeLayout) v.findViewById(R.id.contents_label);
					mLabelText = (TextView) v.findViewById(R.id.contents_label_text_view);
					mBookShelfMainLayout = (RelativeLayout) v.findViewById(R.id.bookshelf_main_layout);
				} else {
					mLabelLayout = (RelativeLayout) v.findViewById(R.id.contents_label);
					mBookShelfMainLayout = (RelativeLayout) v.findViewById(R.id.bookshelf_main_layout);
					mFavMainLayout = (RelativeLayout) v.findViewById(R.id.fav_main_layout);
					mOtherMainLayout = (RelativeLayout) v.findViewById(R.id.other_main_layout);

					mTitleThumbView = (ThumbnailImageView) v.findViewById(R.id.fav_thumbnail_image_view);
					mStoreThumbView = (ThumbnailImageView) v.findViewById(R.id.store_thumbnail_image_view);
					mTicketMaxDescriptText = (TextView) v.findViewById(R.id.rental_ticket_complete_text_view);
					mTitleTextView = (DrasaviaTextView) v.findViewById(R.id.title_text_view);

					mNewIconView = (ImageView) v.findViewById(R.id.new_image_icon);
					mTitleAutherTextView = (DrasaviaTextView) v.findViewById(R.id.auther_text_view);
					mUpdateDateView = (DrasaviaTextView) v.findViewById(R.id.update_date);
					mNotificationImageView = (ImageView) v.findViewById(R.id.push_on_off_icon);

					mArticleThumbView = (ThumbnailImageView) v.findViewById(R.id.article_thumbnail_image_view);
					mStoreArticleThumbView = (ThumbnailImageView) v
							.findViewById(R.id.store_article_thumbnail_image_view);

					mOtherArticleTitleTextView = (DrasaviaTextView) v.findViewById(R.id.other_article_title_text_view);
					mOtherTitleTextView = (DrasaviaTextView) v.findViewById(R.id.other_title_text_view);
				}
			}

			/**
			 * Up, reset and holiday all share mNewIconView, so the last call decides what it
			 * shows. Reset and holiday both use the rest drawable.
			 */
			public void setIconUp(boolean isOn) {
				if (isOn) {
					mNewIconView.setImageResource(R.drawable.up);
					mNewIconView.setVisibility(View.VISIBLE);
				} else {
					mNewIconView.setVisibility(View.GONE);
				}
			}

			public void setIconReset(boolean isOn) {
				if (isOn) {
					mNewIconView.setImageResource(R.drawable.rest);
					mNewIconView.setVisibility(View.VISIBLE);
				} else {
					mNewIconView.setVisibility(View.GONE);
				}
			}

			public void setIconHoliday(boolean isOn) {
				if (isOn) {
					mNewIconView.setImageResource(R.drawable.rest);
					mNewIconView.setVisibility(View.VISIBLE);
				} else {
					mNewIconView.setVisibility(View.GONE);
				}
			}

			/**
			 * INVISIBLE rather than GONE keeps the text's space in the row, so the layout does not
			 * shift between rows.
			 */
			public void setTicketMaxDescriptTextVisible(boolean visible) {
				mTicketMaxDescriptText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			}

			/**
			 * Inverted flag: true hides the new-icon and bell views, which is what history rows
			 * need.
			 */
			public void setHistoryInfomationVisiable(boolean visible) {
				mNewIconView.setVisibility(visible ? View.GONE : View.VISIBLE);
				mNotificationImageView.setVisibility(visible ? View.GONE : View.VISIBLE);
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (position == LABEL_VIEW_TYPE) {
				return LABEL_VIEW_TYPE;
			} else if (position == TITLE_VIEW_TYPE) {
				return TITLE_VIEW_TYPE;
			} else if (position == ARTICLE_VIEW_TYPE) {
				return ARTICLE_VIEW_TYPE;
			} else {
				return STORE_VIEW_TYPE;
			}
		}

		@Override
		public void onBindViewHolder(BookShelfRecycleViewAdapter.ViewHolder holder, int position) {

			// Row 0 is the label, so item rows read index position-1. Row 3, for example, binds
			// list entry 2.
			int positionValue = position - 1;
			int position_type = getItemViewType(position);
			if (position_type == LABEL_VIEW_TYPE) {
				holder.mLabelLayout.setVisibility(View.VISIBLE);
				holder.mBookShelfMainLayout.setVisibility(View.GONE);

				// The label's count leaves out the label row itself. For history, getItemCount
				// caps the rows at 51, so the label shows at most 50.
				int contentListCount = getItemCount() - 1;

				if (mContentPosition == mFavoriteContentPosition) {
					holder.mLabelText.setText(mContext.getResources().getString(R.string.tab_bookshelf_faverite)
							+ "(" + contentListCount + ")");
				} else if (mContentPosition == mBookMarkContentPosition) {
					holder.mLabelText.setText(mContext.getResources().getString(R.string.tab_bookshelf_bookmark) + "("
							+ contentListCount + ")");
				} else if (mContentPosition == mHistoryContentPosition) {
					holder.mLabelText.setText(mContext.getResources().getString(R.string.tab_bookshelf_history) + "("
							+ contentListCount + ")");
				} else if (mContentPosition == mPurchaseContentPosition) {
					holder.mLabelText.setText(mContext.getResources().getString(R.string.tab_bookshelf_purchase)
							+ "(" + contentListCount + ")");
				}
			} else if (mContentPosition == mFavoriteContentPosition) {
				// Starts from an empty TitleVO, which is kept when the source list reports no
				// data.
				TitleVO contentItem = new TitleVO();

				holder.mLabelLayout.setVisibility(View.GONE);
				holder.mBookShelfMainLayout.setVisibility(View.VISIBLE);
				holder.mFavMainLayout.setVisibility(View.VISIBLE);
				holder.mOtherMainLayout.setVisibility(View.GONE);
				if (mTabPosition == OFFICIAL_TAB_POSITION) {

					// Official rows use the square thumbnail and a web-limited badge when
					// isAppignoreflg is set. Store rows use pathThumbnail in the separate store
					// thumbnail view.
					if (mItemVo.favoriteListVO.hasData())
						contentItem = mItemVo.favoriteListVO.getTitleVO(positionValue);

					holder.mStoreThumbView.setVisibility(View.GONE);
					holder.mTitleThumbView.setVisibility(View.VISIBLE);
					holder.mTitleThumbView.setThumbnail(contentItem.pathThumbnailSq, ScaleType.FIT_XY);
					if (contentItem.isAppignoreflg) {
						holder.mTitleThumbView.setBulletRightImageResource(R.drawable.thumb_web_limited);
					} else {
						holder.mTitleThumbView.setBulletRightImageVisibule(false);
					}
				} else if (mTabPosition == STORE_TAB_POSITION) {

					if (mItemVo.storeFavoriteListVO.hasData())
						contentItem = mItemVo.storeFavoriteListVO.getTitleVO(positionValue);

					holder.mStoreThumbView.setVisibility(View.VISIBLE);
					holder.mTitleThumbView.setVisibility(View.GONE);
					holder.mStoreThumbView.setThumbnail(contentItem.pathThumbnail, ScaleType.FIT_XY);
				} else if (mTabPosition == BESTCHALLENGE_TAB_POSITION) {
					if (mItemVo.bestFavoriteListVO.hasData())
						contentItem = mItemVo.bestFavoriteListVO.getTitleVO(positionValue);

					holder.mStoreThumbView.setVisibility(View.GONE);
					holder.mTitleThumbView.setVisibility(View.VISIBLE);
					holder.mTitleThumbView.setThumbnail(contentItem.pathThumbnailSq, ScaleType.FIT_XY);

				}

				holder.mTitleTextView.setText(contentItem.title);

				holder.mTitleAutherTextView.setText(contentItem.artistName);

				// The update line is the modifyDate formatted by getDate, followed by the update
				// suffix string.
				holder.mUpdateDateView.setText(getDate(contentItem.modifyDate)
						+ BookshelfListFragment.this.getResources().getString(R.string.update));

				// Shown again here because the history and purchase branches hide this view on
				// holders that may later be reused for favorites.
				holder.mNotificationImageView.setVisibility(View.VISIBLE);
				if (contentItem.push.equals("Y")) {
					holder.mNotificationImageView.setImageResource(R.drawable.notifications_active);
				} else {
					holder.mNotificationImageView.setImageResource(R.drawable.notifications_off);
				}

				// Rest takes precedence over holiday, and holiday over up. Only one of the three
				// setters runs per row.
				if (contentItem.isIconRest) {
					holder.setIconReset(contentItem.isIconRest);
				} else if (contentItem.isIconHoliday) {
					holder.setIconHoliday(contentItem.isIconHoliday);
				} else {
					holder.setIconUp(contentItem.isIconUp);
				}

				// The ticket note is shown when either kcnt or ekcnt is positive.
				holder.setTicketMaxDescriptTextVisible(contentItem.kcnt > 0 || contentItem.ekcnt > 0);
				holder.itemView.setTag(contentItem);

				// Effectively-final copy so the click listeners below can capture the row's item.
				TitleVO finalContentItem = contentItem;
				// Toggles the item's push flag between "Y" and "N". The request goes to the store
				// or the regular favorite-bell API depending on tabPosition. The icon, the push
				// field and the toast change only after the server reports success, on the UI
				// thread of the context cast to Activity. Errors leave everything as it was.
				holder.mNotificationImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!DrasaviaUtil.enableClickFastCheck()) {
							return;
						}
						String bellSetFlag = finalContentItem.push;
						final String bellparam;
						final String msg;
						if (bellSetFlag.equals("Y")) {
							bellparam = "N";
							msg = DrasaviaApplication.getIns().getString(R.string.favorite_bell_toast_off);
						} else {
							bellparam = "Y";
							msg = DrasaviaApplication.getIns().getString(R.string.favorite_bell_toast_on);
						}

						if (tabPosition != STORE_TAB_POSITION) {
							ApiUtil.getIns().setFavoriteBell(finalContentItem.titleID, bellparam, new IResponseListener() {

								@Override
								public void onComplete(String data, Object userData) {
									if (mContext == null) {
										return;
									}
									((Activity) mContext).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (bellparam.equals("Y")) {
												NClickUtil
														.nclick("tw.BSComicFav.pushOn", "", ""
																+ finalContentItem.titleID, "");
												holder.mNotificationImageView
														.setImageResource(R.drawable.notifications_active);
											} else {
												NClickUtil.nclick("tw.BSComicFav.pushOff", "", ""
														+ finalContentItem.titleID, "");
												holder.mNotificationImageView
														.setImageResource(R.drawable.notifications_off);
											}

											finalContentItem.push = bellparam;
											ToastUtil.show(msg);
										}
									});
								}

								@Override
								public void onError(ConnectState errState, String errMessage, String errData,
										Object arg3) {
								}
							});
						} else {
							ApiUtil.getIns().setStoreFavoriteBell(finalContentItem.titleID, bellparam,
									new IResponseListener() {

										@Override
										public void onComplete(String data, Object userData) {
											if (mContext != null) {
												((Activity) mContext).runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (bellparam.equals("Y")) {
															NClickUtil.nclick("tw.storeApp.BSComicFav.pushOn", "",
																	"" + finalContentItem.titleID, "");
															holder.mNotificationImageView
																	.setImageResource(R.drawable.notifications_active);
														} else {
															NClickUtil.nclick("tw.storeApp.BSComicFav.pushOff", "",
																	"" + finalContentItem.titleID, "");
															holder.mNotificationImageView
																	.setImageResource(R.drawable.notifications_off);
														}

														finalContentItem.push = bellparam;
														ToastUtil.show(msg);
													}
												});
											}
										}

										@Override
										public void onError(ConnectState errState, String errMessage, String errData,
												Object arg3) {
										}
									});
						}
					}
				});

				// Web-limited titles open a popup instead of the title. Without a webUrl it is a
				// notice with a single button. With a webUrl, the right button opens the relay URL
				// built from it. Other titles log the click and open the article list, and the
				// store tab passes only titleID.
				holder.itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!DrasaviaUtil.enableClickFastCheck()) {
							return;
						}
						if (finalContentItem.isAppignoreflg) {
							if (TextUtils.isEmpty(finalContentItem.webUrl)) {
								PopupDialog.create(getActivity()).setContentText(R.string.web_limited_title_popup)
										.setEnableCancel(true, true, false)
										.setButton(R.string.web_limited_title_popup_button).show();
							} else {
								PopupDialog.create(getActivity()).setContentText(R.string.web_limited_title_popup_web)
										.setEnableCancel(true, true, true)
										.setButtonRight(R.string.web_limited_title_popup_web_button, new OnClickListener() {
											@Override
											public void onClick(View view) {
												ActivityUtil.startActivityWebviewNoAuthOutBrowser(getContext(), GlobalInfoPath.getURLtoRelayAppToWeb(finalContentItem.webUrl));
											}
										}).show();
							}
							return;
						}
						if (mTabPosition == OFFICIAL_TAB_POSITION) {
							NClickUtil.nclick("tw.BSComicFav.slcTitle", "", "" + finalContentItem.titleID, "");

							ActivityUtil.startActivityArticleList(mContext, finalContentItem);
						} else if (mTabPosition == BESTCHALLENGE_TAB_POSITION) {
							NClickUtil.nclick("tw.BSComicFav.slcTitle", "", "" + finalContentItem.titleID, "");

							ActivityUtil.startActivityArticleList(mContext, finalContentItem);

						} else if (mTabPosition == STORE_TAB_POSITION) {
							NClickUtil.nclick("tw.storeApp.BSComicFav.slcTitle", "", "" + finalContentItem.titleID, "");

							ActivityUtil.startActivityStoreArticleList(mContext, finalContentItem.titleID);
						}
					}
				});

			} else if (mContentPosition == mBookMarkContentPosition) {
				// Bookmarks index listArticle directly with positionValue. Store rows use the
				// vThumbnail image, while official and challenge rows use pathThumbnail.
				ArticleVO contentItem = new ArticleVO();

				holder.mLabelLayout.setVisibility(View.GONE);
				holder.mBookShelfMainLayout.setVisibility(View.VISIBLE);
				holder.mOtherMainLayout.setVisibility(View.VISIBLE);
				holder.mFavMainLayout.setVisibility(View.GONE);

				if (mTabPosition == OFFICIAL_TAB_POSITION) {

					if (mItemVo.bookmarkListVO.hasData())
						contentItem = mItemVo.bookmarkListVO.listArticle[positionValue];

					holder.mStoreArticleThumbView.setVisibility(View.GONE);
					holder.mArticleThumbView.setVisibility(View.VISIBLE);
					holder.mArticleThumbView.setThumbnail(contentItem.pathThumbnail);

				} else if (mTabPosition == BESTCHALLENGE_TAB_POSITION) {
					if (mItemVo.bestBookmarkListVO.hasData())
						contentItem = mItemVo.bestBookmarkListVO.listArticle[positionValue];

					holder.mStoreArticleThumbView.setVisibility(View.GONE);
					holder.mArticleThumbView.setVisibility(View.VISIBLE);
					holder.mArticleThumbView.setThumbnail(contentItem.pathThumbnail);

				} else if (mTabPosition == STORE_TAB_POSITION) {
					if (mItemVo.storeBookmarkListVO.hasData())
						contentItem = mItemVo.storeBookmarkListVO.listArticle[positionValue];

					holder.mArticleThumbView.setVisibility(View.GONE);
					holder.mStoreArticleThumbView.setVisibility(View.VISIBLE);
					holder.mStoreArticleThumbView.setThumbnail(contentItem.vThumbnail);

				}
				holder.mOtherTitleTextView.setText(contentItem.titleTitle);
				holder.mOtherArticleTitleTextView.setText(contentItem.title);

				holder.itemView.setTag(contentItem);
				final ArticleVO finalContentItem = contentItem;

				// Store bookmarks open the store detail screen at the saved page. Other tabs go
				// through onStartComicViewerActivity, which opens the viewer at the saved
				// position.
				holder.itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!DrasaviaUtil.enableClickFastCheck()) {
							return;
						}
						if (tabPosition == STORE_TAB_POSITION) {
							NClickUtil.nclick("tw.storeApp.BSComicBM.slcArticle", ""
									+ finalContentItem.no, ""
									+ finalContentItem.titleNo, "");
							ActivityUtil.startActivityStoreDetailMain(getActivity(), 20,
									finalContentItem.titleNo, finalContentItem.no, finalContentItem.page);
						} else {
							NClickUtil.nclick("tw.BSComicBM.slcArticle", "" + finalContentItem.no, "" + finalContentItem.titleNo,
									"");
							onStartComicViewerActivity(finalContentItem);
						}
					}
				});
			} else if (mContentPosition == mHistoryContentPosition) {
				// History rows reuse the favorite-style layout with the icons hidden. The date
				// view shows the article title and the title view shows the series title.
				ArticleVO contentItem = new ArticleVO();

				holder.mLabelLayout.setVisibility(View.GONE);
				holder.mBookShelfMainLayout.setVisibility(View.VISIBLE);
				holder.mOtherMainLayout.setVisibility(View.GONE);
				holder.mFavMainLayout.setVisibility(View.VISIBLE);

				holder.setHistoryInfomationVisiable(true);

				if (mTabPosition == BESTCHALLENGE_TAB_POSITION
						|| mTabPosition == OFFICIAL_TAB_POSITION) {

					if (mTabPosition == BESTCHALLENGE_TAB_POSITION) {
						if (mItemVo.bestHistoryListVO.articleHistoryList.size() > 0)
							contentItem = mItemVo.bestHistoryListVO.articleHistoryList.get(positionValue);
					} else {
						if (mItemVo.historyListVO.articleHistoryList.size() > 0)
							contentItem = mItemVo.historyListVO.articleHistoryList.get(positionValue);
					}
					holder.mStoreThumbView.setVisibility(View.GONE);
					holder.mTitleThumbView.setVisibility(View.VISIBLE);
					holder.mTitleThumbView.setThumbnail(contentItem.pathTitleThumnail, ScaleType.FIT_XY);
					if (contentItem.isAppignoreflg) {
						holder.mTitleThumbView.setBulletRightImageResource(R.drawable.thumb_web_limited);
					} else {
						holder.mTitleThumbView.setBulletRightImageVisibule(false);
					}
				} else if (mTabPosition == STORE_TAB_POSITION) {

					// On the store tab mItemVo is mStoreListVo, so this historyListVO holds the
					// rows loaded by initStoreDataEvent.
					if (mItemVo.historyListVO.articleHistoryList.size() > 0)
						contentItem = mItemVo.historyListVO.articleHistoryList.get(positionValue);

					holder.mTitleThumbView.setVisibility(View.GONE);
					holder.mStoreThumbView.setVisibility(View.VISIBLE);
					holder.mStoreThumbView.setThumbnail(contentItem.pathTitleThumnail, ScaleType.FIT_XY);
				}

				holder.mUpdateDateView.setText(contentItem.title);
				holder.mTitleTextView.setText(contentItem.titleTitle);
				holder.mTitleAutherTextView.setText(contentItem.author);

				holder.itemView.setTag(contentItem);
				holder.setTicketMaxDescriptTextVisible(false);

				final ArticleVO finalContentItem = contentItem;
				holder.itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!DrasaviaUtil.enableClickFastCheck()) {
							return;
						}
						if (finalContentItem.isAppignoreflg) {
							if (TextUtils.isEmpty(finalContentItem.webUrl)) {
								PopupDialog.create(getActivity()).setContentText(R.string.web_limited_title_popup)
										.setEnableCancel(true, true, false)
										.setButton(R.string.web_limited_title_popup_button).show();
							} else {
								PopupDialog.create(getActivity()).setContentText(R.string.web_limited_title_popup_web)
										.setEnableCancel(true, true, true)
										.setButtonRight(R.string.web_limited_title_popup_web_button, new OnClickListener() {
											@Override
											public void onClick(View view) {
												ActivityUtil.startActivityWebviewNoAuthOutBrowser(getContext(), GlobalInfoPath.getURLtoRelayAppToWeb(finalContentItem.webUrl));
											}
										}).show();
							}
							return;
						}
						if (mTabPosition == STORE_TAB_POSITION) {
							NClickUtil.nclick("tw.storeApp.BSComicHis.slcTitle", "", "" + finalContentItem.titleNo, "");
						} else {
							NClickUtil.nclick("tw.BSComicHis.slcArticle", "", "" + finalContentItem.titleNo, "");

						}
						// History rows open the article list for the series, not the article
						// itself.
						onStartArticleListActivity(finalContentItem.titleNo);

					}
				});
			} else if (mContentPosition == mPurchaseContentPosition) {
				// Purchase rows read the separate purchase list. It is non-null here because
				// getItemCount returns 0 while it is null.
				PurchaseHistVO contentItem = mPurchaseHistList.get(positionValue);
				holder.mLabelLayout.setVisibility(View.GONE);
				holder.mBookShelfMainLayout.setVisibility(View.VISIBLE);
				holder.mOtherMainLayout.setVisibility(View.GONE);
				holder.mFavMainLayout.setVisibility(View.VISIBLE);

				if (mTabPosition == OFFICIAL_TAB_POSITION) {

					holder.mStoreThumbView.setVisibility(View.GONE);
					holder.mTitleThumbView.setVisibility(View.VISIBLE);
					holder.mTitleThumbView.setThumbnail(contentItem.thumbnail, ScaleType.FIT_XY);
					if (contentItem.isAppIgnoreFlg) {
						holder.mTitleThumbView.setBulletRightImageResource(R.drawable.thumb_web_limited);
					} else {
						holder.mTitleThumbView.setBulletRightImageVisibule(false);
					}

				} else if (mTabPosition == STORE_TAB_POSITION) {

					holder.mStoreThumbView.setVisibility(View.VISIBLE);
					holder.mTitleThumbView.setVisibility(View.GONE);
					holder.mStoreThumbView.setThumbnail(contentItem.thumbnail, ScaleType.FIT_XY);
				}
				holder.mTitleTextView.setText(contentItem.title);
				holder.mTitleAutherTextView.setText(contentItem.artist);

				holder.mUpdateDateView.setVisibility(View.VISIBLE);
				// The article count is inserted into the format string and rendered as HTML.
				holder.mUpdateDateView.setText(Html.fromHtml(getResources().getString(
						R.string.bookshelf_purchaselist_articlecnt, contentItem.articleCount)));
				holder.mNotificationImageView.setVisibility(View.GONE);
				holder.mNewIconView.setVisibility(View.GONE);
				holder.setTicketMaxDescriptTextVisible(false);

				holder.itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!DrasaviaUtil.enableClickFastCheck()) {
							return;
						}
						if (contentItem.isAppIgnoreFlg) {
							if (TextUtils.isEmpty(contentItem.webUrl)) {
								PopupDialog.create(getActivity()).setContentText(R.string.web_limited_title_popup)
										.setEnableCancel(true, true, false)
										.setButton(R.string.web_limited_title_popup_button).show();
							} else {
								PopupDialog.create(getActivity()).setContentText(R.string.web_limited_title_popup_web)
										.setEnableCancel(true, true, true)
										.setButtonRight(R.string.web_limited_title_popup_web_button, new OnClickListener() {
											@Override
											public void onClick(View view) {
												ActivityUtil.startActivityWebviewNoAuthOutBrowser(getContext(), GlobalInfoPath.getURLtoRelayAppToWeb(contentItem.webUrl));
											}
										}).show();
							}
							return;
						}
						if (mTabPosition == STORE_TAB_POSITION) {
							NClickUtil.nclick("tw.storeApp.BSComicPurchased.slcTitle", "", "" + contentItem.titleNo, "");
						} else {
							NClickUtil.nclick("tw.BSComicPurchased.slcTitle", "", "" + contentItem.titleNo, "");
						}

						onStartArticleListActivity(contentItem.titleNo);

					}
				});

			}

		}

		/**
		 * The store tab opens the store article list. Any other tab opens the regular list,
		 * passing true only for the official tab.
		 */
		private void onStartArticleListActivity(int titleNo) {
			if (mTabPosition == STORE_TAB_POSITION) {
				ActivityUtil.startActivityStoreArticleList(mContext, titleNo);
			} else {
				ActivityUtil.startActivityArticleList(mContext, titleNo, mTabPosition == OFFICIAL_TAB_POSITION);
			}
		}

		/**
		 * The official and challenge tabs open DetailMainActivity with title number, article
		 * number and saved position extras. Any other tab opens nothing.
		 */
		private void onStartComicViewerActivity(ArticleVO contentItem) {
			if (mTabPosition == OFFICIAL_TAB_POSITION) { // コミック
				Intent intent = new Intent(mContext, DetailMainActivity.class);
				intent.putExtra("titleNo", contentItem.titleNo);
				intent.putExtra("articleNo", contentItem.no);
				intent.putExtra("detailpsition", contentItem.position);
				ActivityUtil.startActivity(mContext, intent);
			} else if (mTabPosition == BESTCHALLENGE_TAB_POSITION) { // 作家ベスト
				Intent intent = new Intent(mContext, DetailMainActivity.class);
				intent.putExtra("titleNo", contentItem.titleNo);
				intent.putExtra("articleNo", contentItem.no);
				intent.putExtra("detailpsition", contentItem.position);

				ActivityUtil.startActivity(mContext, intent);
			}
		}

		/**
		 * Builds year.month.day in the device's default time zone. Calendar months start at 0,
		 * hence the +1, so a March time gives month index 2, which is passed to pad as 3.
		 */
		public String getDate(long time) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			String date = "" + cal.get(Calendar.YEAR) + "." + DisplayUtil.pad(cal.get(Calendar.MONTH) + 1) + "."
					+ DisplayUtil.pad(cal.get(Calendar.DAY_OF_MONTH));

			return date;
		}

		/**
		 * Returns 0 while the chosen data source is null. Otherwise it returns the list size plus
		 * one for the label row. Favorites and bookmarks return 1 on an empty list, while history
		 * and purchase return 0. For example, 3 bookmarks give 4 rows, and 72 history entries give
		 * 51.
		 */
		@Override
		public int getItemCount() {
			int length = 0;
			if (mContentPosition == mFavoriteContentPosition || mContentPosition == mBookMarkContentPosition
					|| mContentPosition == mHistoryContentPosition) {
				if (mItemVo == null) {
					return 0;
				}
			} else if (mContentPosition == mPurchaseContentPosition) {
				if (mPurchaseHistList == null) {
					return 0;
				}
			}

			if (mContentPosition == mFavoriteContentPosition) {
				if (mTabPosition == OFFICIAL_TAB_POSITION) {
					if (mItemVo.favoriteListVO == null)
						return 0;
					length = mItemVo.favoriteListVO.getTotalCount();
				} else if (mTabPosition == BESTCHALLENGE_TAB_POSITION) {
					if (mItemVo.bestFavoriteListVO == null)
						return 0;
					length = mItemVo.bestFavoriteListVO.getTotalCount();
				} else {
					if (mItemVo.storeFavoriteListVO == null)
						return 0;
					length = mItemVo.storeFavoriteListVO.getTotalCount();
				}
				return length + 1;
			} else if (mContentPosition == mBookMarkContentPosition) {
				if (mTabPosition == OFFICIAL_TAB_POSITION) {
					if (mItemVo.bookmarkListVO == null)
						return 0;
					length = mItemVo.bookmarkListVO.getTotalCount();
				} else if (mTabPosition == BESTCHALLENGE_TAB_POSITION) {
					if (mItemVo.bestBookmarkListVO == null)
						return 0;
					length = mItemVo.bestBookmarkListVO.getTotalCount();
				} else {
					if (mItemVo.storeBookmarkListVO == null)
						return 0;
					length = mItemVo.storeBookmarkListVO.getTotalCount();
				}
				return length + 1;
			} else if (mContentPosition == mHistoryContentPosition) {
				// history shows at most 50 entries plus the label row
				if (mTabPosition == BESTCHALLENGE_TAB_POSITION) {
					if (mItemVo.bestHistoryListVO.articleHistoryList.size() > 0) {
						if (mItemVo.bestHistoryListVO.articleHistoryList.size() > 50) {
							return 51;
						}
						return mItemVo.bestHistoryListVO.articleHistoryList.size() + 1;
					} else {
						return 0;
					}
				} else {
					if (mItemVo.historyListVO.articleHistoryList.size() > 0) {
						if (mItemVo.historyListVO.articleHistoryList.size() > 50) {
							return 51;
						}
						return mItemVo.historyListVO.articleHistoryList.size() + 1;
					} else {
						return 0;
					}
				}

			} else if (mContentPosition == mPurchaseContentPosition) {
				if (mTabPosition == OFFICIAL_TAB_POSITION) {
					if (mPurchaseHistList.size() > 0) {
						return mPurchaseHistList.size() + 1;
					} else {
						return 0;
					}
				} else if (mTabPosition == STORE_TAB_POSITION) {
					if (mPurchaseHistList.size() > 0) {
						return mPurchaseHistList.size() + 1;
					} else {
						return 0;
					}
				}
			}

			return 0;
		}
	}

	@Override
	public void onEventListener(String eventType, Object data) {
		if (eventType.equals("responsebookshelfstorefav")) {
			initStoreDataEvent();
		} else if (eventType.equals("responsebookshelfstorebook")) {
			initStoreDataEvent();
		} else if (eventType.equals("responsebookshelf")) {
			initDataEvent((BookShelfListVO) data);
		} else if (eventType.equals("responsedateerror")) {
			ProgressManager.getIns().hideProgress();
		}

		if (eventType.equals("login") || eventType.equals("logout")) {
			changeMode();
		}
	}

	@Override
	public void onClick(View v) {

	}
}
