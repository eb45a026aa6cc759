/*
 * Shows one bookshelf list, either favourites or bookmarks, with a checkbox on each row so the
 * user can delete several entries at once. Two intent extras choose the list: action_type gives
 * the position (0, 1 or 2, where 2 loads the store list) and bookshelf_action_type gives the
 * content type (0 favourites, 1 bookmarks). onCreate binds the views, picks the adapter and calls
 * connectBookshelfData. Its response fills the VO fields and calls initData, which copies the
 * chosen list into the adapter and switches between the list footer and the empty layout. Deleting
 * goes through removeItem, which sends the checked title numbers and then fetches the data again
 * so the list is rebuilt.
 */
package jp.drasavia.plus.ui.bookshelf;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.data.BookShelfListVO;
import jp.drasavia.plus.data.BookmarkListVO;
import jp.drasavia.plus.data.FavoriteListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.adaptor.BookmarkListAdapter;
import jp.drasavia.plus.ui.adaptor.FavoriteListAdapter;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.view.DrasaviaCheckBox;
import jp.drasavia.plus.utils.EffectUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

public class BookShelfEditModeActivity extends BaseActivity implements View.OnClickListener, EventManager.IEventListener, DrasaviaCheckBox.OnCheckListener, ExpandableListView.OnChildClickListener {
    /**
     * Parsed lists from the last responses. The plain and best lists come from the combined
     * bookshelf call and the store lists from the store calls; initData picks one by mPosition.
     */
    public FavoriteListVO mFavorite = null;
    public FavoriteListVO mBestFavorite = null;
    public FavoriteListVO mStoreFavorite = null;

    public BookmarkListVO mBookMark = null;
    public BookmarkListVO mBestBookMark = null;
    public BookmarkListVO mStoreBookMark = null;

    /**
     * Position (0 to 2) and content type (0 favourites, 1 bookmarks), set once in onCreate from
     * the intent.
     */
    private int mPosition = 0;
    private int mContentType = 0;

    private RelativeLayout mFooterMenuLayout;
    private RelativeLayout mFooterRootLayout;
    private TextView mButtonDelete;
    private CheckBox mButtonDeleteAll;

    private ListView mListView;
    /**
     * A FavoriteListAdapter or a BookmarkListAdapter seen through IBookShelfAdapter; it stays null
     * when the content type is neither 0 nor 1.
     */
    private IBookShelfAdapter mAdapter;
    private LinearLayout mEmptyLayout;
    private TextView mEmptyTitle;
    private TextView mEmptyMessage;
    private Resources rs;
    /**
     * True while a delete request is pending, so further taps on the confirm button are ignored.
     */
    private boolean isNetworking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookshlef_edit_mode_fragment);

        rs = getResources();
        // Missing extras default to 99. Such a position gets no title and matches no case in
        // initData, so its list stays empty.
        mPosition = getIntent().getIntExtra("action_type", 99);
        mContentType = getIntent().getIntExtra("bookshelf_action_type", 99);
        DebugUtil.v("mPosition", mPosition);
        if (mPosition == 0 || mPosition == 1 || mPosition == 2) {

            if (mContentType == 0) {
                this.getSupportActionBar().setTitle(rs.getString(R.string.bookshelf_editmode, rs.getString(R.string.tab_bookshelf_faverite)));
            } else {
                this.getSupportActionBar().setTitle(rs.getString(R.string.bookshelf_editmode, rs.getString(R.string.tab_bookshelf_bookmark)));
            }
        }

        mListView = (ListView) this.findViewById(R.id.bookshelf_list_view);
        mListView.setCacheColorHint(0);
        // Image loading pauses only while the list is flinging, not during an ordinary scroll.
        mListView.setOnScrollListener(new PauseOnScrollListener(DefaultImageLoader.getInstance(), false, true));
        mEmptyLayout = (LinearLayout) this.findViewById(R.id.empty_layout);
        mEmptyTitle = (TextView) this.findViewById(R.id.empty_title);
        mEmptyMessage = (TextView) this.findViewById(R.id.empty_message);

        mFooterRootLayout = (RelativeLayout)this.findViewById(R.id.bookshelf_footer_layout);
        mFooterMenuLayout = (RelativeLayout)findViewById(R.id.boolself_footer_menu_layout);
        mButtonDelete = (TextView)this.findViewById(R.id.delete_button);
        EffectUtil.addButtonClickEffect(this, mButtonDelete);
        mButtonDeleteAll = (CheckBox)this.findViewById(R.id.delete_all_button);
        mButtonDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox's new state is passed on, so one tap checks or unchecks every row.
                onCheck(mButtonDeleteAll.isChecked());
            }
        });

        mFooterMenuLayout.setVisibility(View.VISIBLE);
        // The content type alone picks the adapter class; the position is handed to it unchanged.
        if (mContentType == 0) {
            mAdapter = new FavoriteListAdapter(this, mPosition);
        } else if (mContentType == 1) {
            mAdapter = new BookmarkListAdapter(this, mPosition);
        }
        // The same event name is removed in onDestroy; keep the two in step.
        EventManager.instance.addEventListener("listchangechecked", this, true);
        connectBookshelfData();
    }

    private void connectBookshelfData() {
        // Position 2 loads the store list of the current content type. Any other position loads
        // the combined bookshelf, which holds both the plain and best lists for favourites and
        // bookmarks.
        if (mPosition == 2) {
            if (mContentType == 0) {
                ApiUtil.getIns().getStoreFavoriteList(new Api.IResponseListener() {
                    @Override
                    public void onError(ConnectState state, String msg, String title, Object data) {
                    }

                    @Override
                    public void onComplete(String result, Object data) {
                        mStoreFavorite = new FavoriteListVO(result);
                        // Publishes the parsed store list to EventManager listeners of this event
                        // name before rebuilding the view.
                        EventManager.instance.dispatcher("responsebookshelfstorefav", mStoreFavorite);
                        initData();
                    }
                });
            } else {
                ApiUtil.getIns().getStoreBookmarkList(new Api.IResponseListener() {
                    @Override
                    public void onError(ConnectState state, String msg, String title, Object data) {
                    }

                    @Override
                    public void onComplete(String result, Object data) {
                        mStoreBookMark = new BookmarkListVO(result);
                        EventManager.instance.dispatcher("responsebookshelfstorebook", mStoreBookMark);
                        initData();
                    }
                });
            }
        } else {
            ApiUtil.getIns().getBookShelfList(new Api.IResponseListener() {
                @Override
                public void onError(ConnectState state, String msg, String title, Object data) {
                }

                @Override
                public void onComplete(String result, Object data) {
                    // One response fills four fields at once, so positions 0 and 1 are served by
                    // the same call; the store fields are not touched here.
                    BookShelfListVO bookShelfListVO = new BookShelfListVO(result);
                    mFavorite = bookShelfListVO.favoriteListVO;
                    mBestFavorite = bookShelfListVO.bestFavoriteListVO;
                    mBookMark = bookShelfListVO.bookmarkListVO;
                    mBestBookMark = bookShelfListVO.bestBookmarkListVO;
                    EventManager.instance.dispatcher("responsebookshelf", bookShelfListVO);
                    initData();
                }
            });
        }
    }

    public void initData() {
        // mListView is nulled in onDestroy, so a response that arrives after the screen closes
        // does nothing here.
        if (mPosition != -1 && mListView != null) {
            if (mAdapter != null) {
                // Clearing first drops rows from the previous load, since initData also runs again
                // after each delete.
                mAdapter.clear();
            }

            if (mContentType == 0) {
                List<Object> listData = new ArrayList<>();

                // For example, mPosition 1 with mContentType 0 copies every title of
                // mBestFavorite. A missing or empty list, or a position outside 0 to 2, leaves
                // listData empty.
                switch (mPosition) {
                    case 0:
                        if (mFavorite != null && mFavorite.hasData()) {
                            int i = 0;
                            for (i = 0; i < mFavorite.listTitle.length; i++) {
                                listData.add(mFavorite.listTitle[i]);
                            }
                        }
                        break;
                    case 1:
                        if (mBestFavorite != null && mBestFavorite.hasData()) {
                            int i = 0;
                            for (i = 0; i < mBestFavorite.listTitle.length; i++) {
                                listData.add(mBestFavorite.listTitle[i]);
                            }
                        }
                        break;
                    case 2:
                        if (mStoreFavorite != null && mStoreFavorite.hasData()) {
                            int i = 0;
                            for (i = 0; i < mStoreFavorite.listTitle.length; i++) {
                                listData.add(mStoreFavorite.listTitle[i]);
                            }
                        }
                        break;
                }
                mAdapter.setData(listData);

                // The cast is needed because IBookShelfAdapter does not extend ListAdapter. The
                // adapter is attached again on each rebuild, with checkboxes shown.
                mListView.setAdapter((FavoriteListAdapter)mAdapter);
                mAdapter.setCheckVisible(true);

                mAdapter.notifyDataSetChanged();

                // An empty list hides the footer with the delete controls and shows the empty
                // layout. The favourite texts are only set when the application instance exists.
                if (listData.size() == 0) {
                    if (DrasaviaApplication.getIns() != null) {
                        Resources r = DrasaviaApplication.getIns().getResources();
                        mEmptyTitle.setText(r.getString(R.string.favorite_empty_title));
                        mEmptyMessage.setText(r.getString(R.string.favorite_empty_message));
                    }
                    mFooterRootLayout.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                } else {
                    mFooterRootLayout.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                }
            } else if (mContentType == 1) {
                List<Object> listData = new ArrayList<>();
                switch (mPosition) {
                    case 0:
                        if (mBookMark != null && mBookMark.hasData()) {
                            int i = 0;
                            for (i = 0; i < mBookMark.listArticle.length; i++) {
                                listData.add(mBookMark.listArticle[i]);
                            }
                        }
                        break;
                    case 1:
                        if (mBestBookMark != null && mBestBookMark.hasData()) {
                            int i = 0;
                            for (i = 0; i < mBestBookMark.listArticle.length; i++) {
                                listData.add(mBestBookMark.listArticle[i]);
                            }
                        }
                        break;
                    case 2:
                        if (mStoreBookMark != null && mStoreBookMark.hasData()) {
                            int i = 0;
                            for (i = 0; i < mStoreBookMark.listArticle.length; i++) {
                                listData.add(mStoreBookMark.listArticle[i]);
                            }
                        }
                        break;
                }
                mAdapter.setData(listData);

                mListView.setAdapter((BookmarkListAdapter)mAdapter);
                mAdapter.setCheckVisible(true);

                mAdapter.notifyDataSetChanged();

                // For bookmarks only the title text is set, and the list view itself is hidden as
                // well.
                if (listData.size() == 0) {
                    if (DrasaviaApplication.getIns() != null) {
                        Resources r = DrasaviaApplication.getIns().getResources();
                        mEmptyTitle.setText(r.getString(R.string.bookmark_empty_title));
                    }

                    mFooterRootLayout.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mFooterRootLayout.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onEventListener(String TYPE, Object DATA) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning true marks the child click as handled.
        return true;
    }

    @Override
    public void onCheck(boolean isAll) {
        // Applies to every row, then redraws so the checkboxes match.
        mAdapter.setAllChecked(isAll);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Only the delete button has an action; other ids are ignored.
        switch (view.getId()) {
            case R.id.delete_button:
                removeItem();
                break;
            default:

                break;
        }
    }

    /**
     * Common contract of the favourite and bookmark adapters, so this screen can fill the list,
     * check rows and read the selection without knowing which adapter it holds.
     */
    public interface IBookShelfAdapter {

        void setData(List<?> list);

        void setAllChecked(boolean isAll);

        void setCheckVisible(boolean visible);

        void notifyDataSetChanged();

        int getCount();

        Object getItem(int position);

        long getItemId(int position);

        int getCheckedCount();

        /**
         * Fills arrays supplied by the caller with the checked entries' title numbers, plus
         * webtoon types in the two-array form; removeItem sizes them to getCheckedCount().
         */
        void getCheckedTitleList(int[] titleNoArr);

        void getCheckedTitleList(int[] titleNoArr, int[] webtoonTypeArr);

        void clear();

    }

    @Override
    public void finish() {
        super.finish();
    }

    private void removeItem() {
        // The count is read before the dialog opens and fixes the array sizes used when the user
        // confirms.
        final int checkedCount = mAdapter.getCheckedCount();
        String TypeName;
        if (mContentType == 0) {
            TypeName = rs.getString(R.string.detail_menu_favorite);
        } else {
            TypeName = rs.getString(R.string.detail_menu_bookmark);
        }
        if (checkedCount > 0) {
            PopupDialog.create(this).setContent(rs.getString(R.string.popup_check_delete, TypeName)).setButton(R.string.delete, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A second confirm while a request is pending returns at once; both
                            // callbacks clear the flag again.
                            if (isNetworking) return;
                            isNetworking = true;
                            if (mContentType == 0) {
                                int[] titleNoArr = new int[checkedCount];
                                mAdapter.getCheckedTitleList(titleNoArr);
                                NClickUtil.nclick("tw.BSComicFav.deleteBT", "","", "");
                                // The boolean is true only for position 2, the store list.
                                ApiUtil.getIns().removeFavorite(titleNoArr, mPosition == 2 ? true : false, new Api.IResponseListener() {
                                    @Override
                                    public void onError(ConnectState state, String msg, String title, Object data) {
                                        isNetworking = false;
                                    }

                                    @Override
                                    public void onComplete(String result, Object data) {
                                        ToastUtil.show(R.string.toast_remove_favorite);
                                        isNetworking = false;
                                        // After success the data is fetched again, and that
                                        // rebuilds the list through initData.
                                        connectBookshelfData();
                                    }
                                });
                            } else if (mContentType == 1) {
                                int[] titleNoArr = new int[checkedCount];
                                int[] webtoonTypeArr = new int[checkedCount];
                                // Bookmark removal sends each checked entry's webtoon type along
                                // with its title number.
                                mAdapter.getCheckedTitleList(titleNoArr, webtoonTypeArr);
                                NClickUtil.nclick("tw.BSComicBM.deleteBT", "","", "");
                                ApiUtil.getIns().removeBookmark(titleNoArr, webtoonTypeArr, mPosition == 2 ? true : false, new Api.IResponseListener() {
                                    @Override
                                    public void onError(ConnectState state, String msg, String title, Object data) {
                                        isNetworking = false;
                                    }

                                    @Override
                                    public void onComplete(String result, Object data) {
                                        connectBookshelfData();
                                        ToastUtil.show(R.string.toast_remove_bookmark);
                                        isNetworking = false;
                                    }
                                });
                            }
                        }
                    }
            ).show();
        } else {
            // With nothing checked, a popup naming the list type is shown and no request is made.
            PopupDialog.create(this).setContent(rs.getString(R.string.popup_bookmark_nochoice_error, TypeName)).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in onCreate and drops view and data references; later network
        // callbacks then stop at the null mListView check in initData.
        EventManager.instance.removeEventListener("listchangechecked", this);
        mFavorite = null;
        mBestFavorite = null;
        mBookMark = null;
        mBestBookMark = null;
        mFooterMenuLayout = null;
        mFooterRootLayout = null;
        mButtonDelete = null;
        mButtonDeleteAll = null;
        mListView = null;
        mAdapter = null;
        mEmptyLayout = null;
        mEmptyTitle = null;
        mEmptyMessage = null;
        rs = null;
        super.onDestroy();
    }

}
