/*
 * Shows the signed-in user's bookshelf favorites or bookmarks in an edit mode, where the user
 * checks items and deletes them through AccountApi. onCreate reads two intent extras: action_type
 * picks the list source (official or best) and comic or novel styling, and bookshelf_action_type
 * picks favorites (0) or bookmarks (1) and the adapter to create. It registers this activity for
 * the "responsebookshelfedit" event and sends that event. onEventListener handles it by loading
 * the bookshelf, storing the four data sets and calling refreshTab, which rebuilds the groups and
 * switches between the list footer and the empty view. A successful delete sends the same event
 * again, so the list is reloaded after each deletion.
 */
package jp.drasavia.ui.bookshelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import jp.drasavia.event.AppPrefs;
import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.DrasaviaApplication;
import jp.drasavia.data.BookShelfBookmarkData;
import jp.drasavia.data.BookShelfFavoriteData;
import jp.drasavia.data.BookShelfResponse;
import jp.drasavia.analytics.AccountApi;
import jp.drasavia.analytics.DisplayUtil;
import jp.drasavia.analytics.FacebookButtonBinder;
import jp.drasavia.analytics.Navigator;
import jp.drasavia.analytics.ToastUtil;
import jp.drasavia.analytics.TrackingLogger;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.ui.common.view.DrasaviaCheckBox;
import jp.drasavia.ui.detailview.image.ImageLoader;
import jp.drasavia.ui.ui.BookShelfBookmarkAdapter;
import jp.drasavia.ui.ui.BookShelfFavoriteAdapter;

import tw.drasavia.R;

@SuppressLint("NewApi")
public class BookShelfEditModeActivity extends BaseActivity
		implements View.OnClickListener, ExpandableListView.OnChildClickListener, AppPrefs.EventListener,
		DrasaviaCheckBox.OnCheckedChangeListener {

	/**
	 * Lets the activity drive the favorite and bookmark adapters through one field; refreshTab
	 * still casts to the concrete class to call setGroups and setAdapter. The collect methods fill
	 * arrays that the caller sizes with getCheckedCount.
	 */
	public interface EditableAdapter {
		public void notifyDataSetChanged();

		public int getCheckedCount();

		public void collectCheckedIds(int[] ids);

		/**
		 * Fills two parallel arrays, one entry per checked bookmark, which deleteBookmarks
		 * receives as a pair.
		 */
		public void collectCheckedBookmarks(int[] ids, int[] text);

		public void setAllChecked(boolean allCheck);

		public void setEditMode(boolean isEdit);

		public void resetSelection();

	}

	/** 正式版閲覧リスト */
	public BookShelfFavoriteData officialFavoriteData = null;
	/** ベスト閲覧リスト */
	public BookShelfFavoriteData bestFavoriteData = null;

	/** 正式版閲覧リスト.ブックマーク */
	public BookShelfBookmarkData officialBookmarkData = null;
	/** ベスト閲覧リスト.ブックマーク */
	public BookShelfBookmarkData bestBookmarkData = null;

	/** レイアウト:フッター */
	private RelativeLayout footerLayout;
	/** レイアウト:削除 */
	private RelativeLayout footerMenuLayout;

	/** レイアウト:リスト */
	private RelativeLayout listLayout;
	/** ボタン:削除 */
	private TextView deleteButton;
	/** ボタン：全てにチェックする */
	private CheckBox deleteAllCheckBox;

	/** リスト */
	private ExpandableListView listView;

	/** アダプター */
	private EditableAdapter adapter;
	/**
	 * Selects the list source: for favorites 0 or 2 means official and 1 or 3 means best, for
	 * bookmarks only 0 and 1 produce a group, -1 makes refreshTab return early, and 99 is the
	 * default when the intent extra is absent.
	 */
	private int actionType = 0;
	/**
	 * 0 means favorites and 1 means bookmarks; any other value leaves adapter null and makes
	 * refreshTab build nothing.
	 */
	private int bookshelfActionType = 0;
	/**
	 * Set in onCreate, true only when actionType is 0 or 1, and passed to the favorite adapter.
	 */
	private boolean comicMode = true;
	/** 削除中フラグ */
	private boolean deleting;

	private Resources resources;

	private LinearLayout emptyLayout;

	private TextView emptyTitleView;

	private TextView emptyMessageView;

	/**
	 * 削除の確認メッセージを表示
	 */
	private void showDeleteConfirm() {
		// The count is read when the dialog is built and later fixes the length of the id arrays
		// built on confirmation.
		final int count = adapter.getCheckedCount();
		String deleteTabName = "";
		if (bookshelfActionType == 0) {
			deleteTabName = resources.getString(R.string.detail_menu_favorite);
		} else {
			deleteTabName = resources.getString(R.string.detail_menu_bookmark);
		}
		// With nothing checked, an error popup naming the tab is shown instead of the
		// confirmation.
		if (count > 0) {
			PopupDialog.with((Context) this).setMessage(resources.getString(R.string.popup_check_delete,
					deleteTabName)).setPositiveButton(R.string.delete, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The deleting flag ignores further taps on the delete button until
							// the API answers; both onSuccess and onError clear it.
							if (!deleting) {
								deleting = true;
								switch (bookshelfActionType) {
								case 0:
									int[] contentIds = new int[count];
									// Fills contentIds in place, so three checked favorites give
									// an array of length 3 sent in a single request.
									adapter.collectCheckedIds(contentIds);
									TrackingLogger.logEvent("tw.BSComicFav.deleteBT",
											"", "", "");
									AccountApi.deleteFavorites(contentIds,
											new ApiCallbacks.ApiCallback() {
												@Override
												public void onSuccess() {
													super.onSuccess();
													// Sending this event makes onEventListener reload
													// the bookshelf, so the deleted items leave the
													// list; the error path only clears the flag and
													// keeps the list as it was.
													AppPrefs.analyticsLogger
															.send("responsebookshelfedit");
													ToastUtil.show(R.string.toast_remove_favorite_bookmarkpage);
													deleting = false;
												}

												@Override
												public void onError(
														String message) {
													super.onError(message);
													deleting = false;
												}
											});
									break;
								case 1:
									int[] contentIds2 = new int[count];
									// Bookmark deletion needs a second int per item, held at the
									// same index as its content id, both arrays of length count.
									int[] text = new int[count];
									adapter.collectCheckedBookmarks(contentIds2, text);
									TrackingLogger.logEvent("tw.BSComicBM.deleteBT",
											"", "", "");
									AccountApi.deleteBookmarks(contentIds2, text,
											new ApiCallbacks.ApiCallback() {
												@Override
												public void onSuccess() {
													super.onSuccess();
													AppPrefs.analyticsLogger
															.send("responsebookshelfedit");
													ToastUtil.show(R.string.toast_remove_bookmark_bookmarkpage);
													deleting = false;
												}
												@Override
												public void onError(
														String message) {
													super.onError(message);
													deleting = false;
												}
											});
									break;
								default:
									break;
								}
							}
						}
					}).show();
		} else {
			PopupDialog.with((Context) this).setMessage(resources.getString(R.string.popup_bookmark_nochoice_error, deleteTabName)).show();
		}

	}

	/**
	 * Hides the whole list layout while the bookshelf is disabled in AppConfig.
	 */
	public void updateListVisibility() {
		// 可見判斷
		listLayout.setVisibility(AppConfig.bookshelfEnabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * Stores the new action type, clears checks, builds zero or one group from the stored data,
	 * binds it to the list, expands it and then shows either the delete footer or the empty view.
	 * While the bookshelf is disabled it only hides the list and leaves actionType unchanged.
	 */
	public void refreshTab(int newActionType) {
		boolean show = false;// 是否有可用的資料
		if (!AppConfig.bookshelfEnabled) {
			updateListVisibility();
		} else {
			this.actionType = newActionType;
			// -1 is stored but nothing is rebuilt, so the list keeps its current contents.
			if (actionType == -1) {
				return;
			}

			// 釋放checked狀態
			if (adapter != null) {
				// Clearing checks first keeps selections from the old data from carrying over to
				// the rebuilt rows.
				adapter.resetSelection();
			}

			switch (bookshelfActionType) {
			case 0:

				// Holds at most one group; for example actionType 2 with five official favorites
				// gives one group whose title is formatted with the count 5.
				List<BookShelfGroup> favGroups = new ArrayList<BookShelfGroup>();
				if (this.actionType == 0
						|| this.actionType == 2) {
					if (officialFavoriteData != null && officialFavoriteData.hasItems()) {
						BookShelfGroup group = new BookShelfGroup();
						group.title = resources.getString(R.string.bookshelf_tab_offical_title, officialFavoriteData.items.length);
						for (int i = 0; i < officialFavoriteData.items.length; i++) {
							group.favorites.add(officialFavoriteData.items[i]);
						}
						favGroups.add(group);
					}
				} else if (this.actionType == 1
						|| this.actionType == 3) {
					if (bestFavoriteData != null && bestFavoriteData.hasItems()) {
						BookShelfGroup group = new BookShelfGroup();
						group.title = resources.getString(R.string.bookshelf_tab_best_title, bestFavoriteData.items.length);
						for (int i = 0; i < bestFavoriteData.items.length; i++) {
							group.favorites.add(bestFavoriteData.items[i]);
						}
						favGroups.add(group);
					}
				}

				((BookShelfFavoriteAdapter) adapter).setGroups(favGroups);
				listView.setAdapter((BookShelfFavoriteAdapter) adapter);
				adapter.setEditMode(true);
				adapter.notifyDataSetChanged();

				// Each group is expanded; below API 14 the one-argument expandGroup is used
				// because the animated two-argument overload only exists from API 14.
				for (int i = favGroups.size() - 1; i >= 0; i--) {
					if (AppConfig.apiLevel < 14) {
						listView.expandGroup(i);
					} else {
						listView.expandGroup(i, true);
					}
				}

				// An empty group list here means the chosen source was null or had no items.
				if (favGroups.size() != 0) {
					show = true;
				}

				if (show) {
					footerLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
				} else {
					// The empty texts are only set when the application instance exists; otherwise
					// the views keep their previous text.
					if (DrasaviaApplication.instance != null) {
						Resources res = DrasaviaApplication.instance
								.getResources();
						emptyTitleView.setText(res.getString(R.string.favorite_empty_title));
						emptyMessageView.setText(res
								.getString(R.string.favorite_empty_message));
					}
					footerLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}

				break;

			case 1:

				List<BookShelfGroup> markGroup = new ArrayList<BookShelfGroup>();

				// Action types 2 and 3 match neither branch here, so the bookmark list comes out
				// empty for them.
				if (this.actionType == 0) {
					if (officialBookmarkData != null && officialBookmarkData.hasItems()) {
						BookShelfGroup group = new BookShelfGroup();
						group.title = resources.getString(R.string.bookshelf_tab_offical_title, officialBookmarkData.items.length);
						for (int i = 0; i < officialBookmarkData.items.length; i++) {
							group.bookmarks.add(officialBookmarkData.items[i]);
						}
						markGroup.add(group);
					}
				} else if (this.actionType == 1) {
					if (bestBookmarkData != null && bestBookmarkData.hasItems()) {
						BookShelfGroup group = new BookShelfGroup();
						group.title = resources.getString(R.string.bookshelf_tab_best_title, bestBookmarkData.items.length);
						for (int i = 0; i < bestBookmarkData.items.length; i++) {
							group.bookmarks.add(bestBookmarkData.items[i]);
						}
						markGroup.add(group);
					}
				}

				((BookShelfBookmarkAdapter) adapter).setGroups(markGroup);
				listView.setAdapter((BookShelfBookmarkAdapter) adapter);
				for (int i = markGroup.size() - 1; i >= 0; i--) {
					if (AppConfig.apiLevel < 14) {
						listView.expandGroup(i);
					} else {
						listView.expandGroup(i, true);
					}
				}
				adapter.setEditMode(true);
				adapter.notifyDataSetChanged();

				if (markGroup.size() != 0) {
					show = true;
				}
				if (!show) {
					if (DrasaviaApplication.instance != null) {
						Resources res = DrasaviaApplication.instance
								.getResources();
						emptyTitleView.setText(res.getString(R.string.bookmark_empty_title));
					}
					// Only the empty title is set in this branch; the message view keeps whatever
					// text it already had.
					emptyLayout.setVisibility(View.VISIBLE);
					footerLayout.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
				} else {
					// 若有資料要顯示，作以下動作
					footerLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(boolean isChecked) {
		// The select-all box checks or unchecks every row, and the redraw shows the new state.
		adapter.setAllChecked(isChecked);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void finish() {
		// Sends responsebookshelf before the screen closes so listeners registered for that event
		// are notified.
		AppPrefs.analyticsLogger.send("responsebookshelf");
		super.finish();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Returning true reports every child click as handled.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.delete_button) {// 確認刪除
			showDeleteConfirm();
		}else if(v.getId() == R.id.login_text_view){
			Navigator.openLogin(this, 5);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookshlef_edit_mode_fragment);
		resources = getResources();
		// A missing extra yields 99, which selects novel mode here and no adapter below.
		actionType = getIntent().getIntExtra("action_type", 99);
		bookshelfActionType = getIntent().getIntExtra("bookshelf_action_type", 99);
		// 0と1は漫画モード、それ以外は小説モード
		 if (actionType == 0
			 || actionType == 1) {
			 comicMode = true;
		 } else {
			 comicMode = false;
		 }
        // Comic mode uses the primary color and a title naming the current tab; novel mode
        // recolors the action bar and always uses the favorites title.
        if(comicMode){
            DisplayUtil.setStatusBarColor(this,getResources().getColor(R.color.primary));
            if (bookshelfActionType == 0) {
			getSupportActionBar().setTitle(resources.getString(R.string.bookshelf_editmode,resources.getString(R.string.tab_bookshelf_faverite)));
		} else {
			getSupportActionBar().setTitle(resources.getString(R.string.bookshelf_editmode,resources.getString(R.string.tab_bookshelf_bookmark)));
		}
        }else{
            DisplayUtil.setStatusBarColor(this,getResources().getColor(R.color.novel_common));
            getSupportActionBar().setBackgroundDrawable(resources.getDrawable(R.color.novel_common));
            getSupportActionBar().setTitle(resources.getString(R.string.bookshelf_editmode,resources.getString(R.string.tab_bookshelf_faverite)));
        }
		
		listView = (ExpandableListView) findViewById(R.id.bookshelf_list_view);
		// A cache color hint of 0 is transparent, so the list draws over its background without a
		// solid fill while scrolling.
		listView.setCacheColorHint(0);
		// With these flags the image loader pauses only during a fling, not during a normal
		// scroll.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getImageLoader(), false, true));

		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		emptyTitleView = (TextView) findViewById(R.id.empty_title);
		emptyMessageView = (TextView) findViewById(R.id.empty_message);

		listLayout = (RelativeLayout) findViewById(R.id.bookshelf_list_layout);
		footerLayout = (RelativeLayout) findViewById(R.id.bookshelf_footer_layout);
		footerMenuLayout = (RelativeLayout) findViewById(R.id.boolself_footer_menu_layout);
		deleteButton = (TextView) findViewById(R.id.delete_button);

		FacebookButtonBinder.bind(this,deleteButton);

		deleteAllCheckBox = (CheckBox) findViewById(R.id.delete_all_button);
		deleteAllCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The click listener reads the box's new state after the toggle and applies it to
				// every row.
				BookShelfEditModeActivity.this.onCheckedChanged(deleteAllCheckBox.isChecked());
			}
		});

		footerMenuLayout.setVisibility(View.VISIBLE);

		// The adapter is created once here; refreshTab only replaces its groups.
		switch (bookshelfActionType) {
		case 0:
			adapter = new BookShelfFavoriteAdapter(this, comicMode);
			break;
		case 1:
			adapter = new BookShelfBookmarkAdapter(this);
			break;
		default:
			break;
		}

		// Registering before sending makes this first send start the initial bookshelf load
		// through onEventListener.
		AppPrefs.analyticsLogger.register("responsebookshelfedit", this, true);
		AppPrefs.analyticsLogger.send("responsebookshelfedit");

		// Runs before any data has arrived, so only the enabled flag decides visibility at this
		// point.
		updateListVisibility();
	}

	@Override
	protected void onDestroy() {
		// The listener is removed from each event name before the activity drops its references.
		AppPrefs.analyticsLogger.unregister("listchangechecked", this);
		AppPrefs.analyticsLogger.unregister("login", this);
		AppPrefs.analyticsLogger.unregister("logout", this);
		AppPrefs.analyticsLogger.unregister("responsebookshelf", this);
		AppPrefs.analyticsLogger.unregister("responsebookshelfedit", this);

		// Data and view fields are cleared after unregistering, so later event callbacks find
		// nulls rather than the destroyed views.
		officialFavoriteData = null;
		bestFavoriteData = null;// ベスト閲覧リスト
		officialBookmarkData = null;// 正式版閲覧リスト.ブックマーク
		bestBookmarkData = null;// ベスト閲覧リスト.ブックマーク
		footerMenuLayout = null;
		footerLayout = null;
		listLayout = null;
		deleteButton = null;
		deleteAllCheckBox = null;
		listView = null;
		adapter = null;
		emptyLayout = null;
		emptyTitleView = null;
		emptyMessageView = null;
		resources = null;

		super.onDestroy();
	}

	@Override
	public void onEventListener(String event, Object data) {
		if (TextUtils.equals("responsebookshelfedit", event)) {
			AccountApi.loadBookShelf(new ApiCallbacks.ApiSuccessCallback() {
				@Override
				public void onSuccess(BookShelfResponse response) {
					// An exception while rebuilding, such as a null field after onDestroy has
					// cleared them, is printed instead of propagating from the callback.
					try {

						officialFavoriteData = response.officialFavorite;
						bestFavoriteData = response.bestFavorite;
						officialBookmarkData = response.officialBookmark;
						bestBookmarkData = response.bestBookmark;
						// Rebuilds with the current action type, so the user stays on the same
						// list after a reload.
						refreshTab(actionType);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(String message) {
					super.onError(message);
				}
			});
		}
	}
}
