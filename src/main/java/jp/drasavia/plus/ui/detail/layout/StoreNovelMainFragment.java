/*
 * Hosts the reader for one store novel article. It takes the article's content record, decrypts
 * and checks its epub location, and downloads the epub when no local copy exists. It then builds a
 * cache file and serves it from a local epub server, whose parsed manifest feeds a paging view
 * with one page per spine item plus a closing end-of-article page. Control runs from setData
 * through loadData, setupBook and initBook to the presenter's onLoadPublication callback and
 * configEpubPager, which restores the saved reading location. Toolbar, gesture and pager events
 * arrive as keyed EventManager callbacks that are registered in onCreateView and removed in
 * onDestroy.
 */
package jp.drasavia.plus.ui.detail.layout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

import com.folioreader.Config;
import com.folioreader.model.event.AnchorIdEvent;
import com.folioreader.ui.folio.presenter.MainMvpView;
import com.folioreader.ui.folio.presenter.MainPresenter;
import com.folioreader.util.AppUtil;
import com.folioreader.view.DirectionalViewpager;
import com.folioreader.view.ObservableWebView;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.drasavia.manager.EpubManager;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.dao.SavedFilesInfoDAO;
import jp.drasavia.plus.orm.dao.StoreNovelArticleStateDAO;
import jp.drasavia.plus.orm.tables.StoreNovelArticleState;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.detail.common.IDetailFragment;
import jp.drasavia.plus.ui.detail.layout.comic.DetailReadPopupView;
import jp.drasavia.plus.ui.detail.layout.storenovel.ReadPosition;
import jp.drasavia.plus.ui.detail.layout.storenovel.ReadPositionListener;
import jp.drasavia.plus.ui.detail.layout.storenovel.StoreDetailTocActivity;
import jp.drasavia.plus.ui.detail.layout.storenovel.StoreNovelDetailBottomLayout;
import jp.drasavia.plus.ui.detail.layout.storenovel.StoreNovelPageFragment;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.FileUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.store.ChangePageData;
import jp.drasavia.ui.store.StoreCommonData;
import jp.drasavia.ui.store.StoreDetailDownloader;
import jp.drasavia.ui.store.StoreDetailLastFragment;
import jp.drasavia.ui.store.StoreDetailNoticeLayout;
import jp.drasavia.ui.store.StoreDetailTopLayout;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

import org.greenrobot.eventbus.EventBus;
import org.readium.r2_streamer.model.container.EpubContainer;
import org.readium.r2_streamer.model.publication.EpubPublication;
import org.readium.r2_streamer.model.publication.link.Link;
import org.readium.r2_streamer.server.EpubServer;
import org.readium.r2_streamer.server.EpubServerSingleton;

/**
 * Implements the page-fragment callback, web-view listener, read-position listener, presenter
 * view, event listener and detail-fragment interfaces. Most web-view and action-mode callbacks are
 * left empty, and the real work happens in setData, onLoadPublication and onEventListener.
 */
public class StoreNovelMainFragment extends BaseFragment implements StoreNovelPageFragment.StoreNovelPageFragmentCallback, ObservableWebView.OnWebViewListener, ReadPositionListener, MainMvpView, EventManager.IEventListener, IDetailFragment {
    private static final String TAG                                = "StoreNovelMainFragment";
    public static final String ACTION_SAVE_READ_POSITION           = "store_novel.SAVE_READ_POSITION";
    public static final String EXTRA_READ_POSITION                 = "store_novel.READ_POSITION";
    /**
     * Values for mState, which setDispLocation writes into every saved article state.
     */
    public static final int NOVEL_STATE_STILL                      = 0;
    public static final int NOVEL_STATE_END                         = 1;
    public int mState = NOVEL_STATE_STILL;
    private boolean isOpen = true;
    /**
     * Set from the saved state's percent when configEpubPager restores a previous reading
     * location.
     */
    public int mPosition;

    public StoreNovelMainFragment() { }

    ///////////////////////////////////////////////////////////////////////////
    // Variable Epub
    ///////////////////////////////////////////////////////////////////////////
    private String mEpubFilePath;
    private String mEpubFileName;
    /**
     * Created anew in configEpubPager for each loaded publication. It shares the
     * mSpineReferenceList object, so destroying it also empties that list.
     */
    private EpubPageFragmentAdapter mEpubPageFragmentAdapter;
    private DirectionalViewpager mDirectionalViewpager;
    /**
     * Shared server instance on port 8080. It is stopped before every reload or page move and when
     * the fragment is destroyed.
     */
    private EpubServer mEpubServer;
    /**
     * Filled by onLoadPublication with the publication's spine links plus one trailing "last"
     * link. The adapter's page count is therefore the number of spines plus one.
     */
    private List<Link> mSpineReferenceList = new ArrayList<Link>();
    /**
     * Image decode key for the current epub, or null when the content record says images are not
     * encrypted. It is passed to the cache builder, the pager adapter and the table-of-contents
     * screen.
     */
    private static String mDecrypt;
    private String mBookId;


    private DetailMainActivity mDetailMainActivity = null;
    /**
     * Spine index last chosen by paging, goToChapter or the table of contents; returned by
     * getChapterPosition.
     */
    private int mChapterPosition;
    private Config mConfig;
    /**
     * Whether the top and bottom menus are open. It is only changed inside setMenuOnOff, and only
     * when neither menu is mid-animation.
     */
    private boolean mIsOpenMenu = false;

    /**
     * Index of the previously selected pager item. onPageSelected compares against it to tell
     * forward moves from backward ones.
     */
    private int mCurrentPagePosition;
    private int mUnderPageRatio;
    /**
     * Zero-based page within the current spine item. The notice layout shows it and
     * sendStateBookmark adds one before sending it.
     */
    private int mCurrentPage = 0;
    private int mTitleNo;
    private int mArticleNo;
    private boolean mIsFavorite = false;
    private boolean mIsBookMark = false;
    /**
     * Guard shared by the favorite and bookmark requests, so only one of them is in flight at a
     * time.
     */
    private boolean mIsNetworking = false;
    private boolean mBtnEnablePrev = false;
    private boolean mBtnEnableNext = false;
    private boolean isFreeContent = false;
    private boolean isPurchase = false;
    private boolean isRentCurrent = false;
    private ArrayList<StoreDetailLastFragment.RecommendData> recommendDatas = null;
    private String  mArticleName;
    private String  mTitleName;

    /**
     * Reset to false whenever loadData receives a new content record.
     */
    boolean  isDidShowEpub   = false;

    /**
     * Handle to the running epub download. It is cancelled when new data arrives and when the
     * fragment is destroyed.
     */
    private AsyncHttpClient mClientDownload          = null;
    private StoreDetailDownloader mLayoutDownloader  = null;
    private DetailReadPopupView mReadPopup           = null;
    ContentListVO mContentListVO = null;

    /**
     * Set in onCreateView. setData loads content immediately only once this is true.
     */
    private boolean isInitView = false;
    private boolean isInitData = false;

    /**
     * True while the pager shows the end-of-article page. It keeps the menu open and suppresses
     * the page notice there.
     */
    private boolean isLastPage = false;

    private StoreDetailTopLayout mLayoutTop                    = null;
    private StoreNovelDetailBottomLayout mLayoutBottom         = null;
    private StoreDetailNoticeLayout       mLayoutNotice        = null;
    /**
     * Rebuilt by loadData for each article. The adapter returns this same instance for the "last"
     * spine link.
     */
    private StoreDetailLastFragment mLastFragment              = null;

    private String mShareURL   = "";
    private String mShareWord  = "";
    private String mShareImage = "";

    /**
     * Gesture events are ignored while this equals 1.
     */
    private int mStateViewPager = 0;

    private Animation slide_down;
    private Animation slide_up;

    /**
     * Destroyed and cleared by setData before new content is shown.
     */
    private TweenManager.TweenObject mTweenNextArticle = null;

    /**
     * Forwards the ReadPosition parcelable from a local broadcast to readPositionListener. Nothing
     * happens while no listener is set.
     */
    private BroadcastReceiver readPositionReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            ReadPosition position  = intent.getParcelableExtra(EXTRA_READ_POSITION);
            if (readPositionListener != null) {
                readPositionListener.saveReadPosition(position);
            }
        }
    };

    /**
     * Removes readPositionReceiver from the local broadcast manager tied to the current activity.
     */
    private void unregisterListeners() {
        LocalBroadcastManager.getInstance(getActivity())
            .unregisterReceiver(readPositionReceiver);
    }

    private ReadPositionListener readPositionListener;

    /**
     * Receives the EventManager keys registered in onCreateView. Only the gesture, click,
     * change-page, init-view and pager-state keys are handled here, and any other key passes
     * through with no effect.
     */
    @Override
    public void onEventListener(String key, Object data) {
        // A gesture code of 0 toggles the menus, or closes an open sub-menu instead. Any other
        // code only closes the sub-menu.
        if (key.equals("storedetailgesutrelistener")) {
            // Gesutre utility
            if (mStateViewPager == 1) {
                return;
            }
            // actionClickMove returns its argument unchanged, so the raw gesture code decides the
            // branch.
            if (actionClickMove((int) data) == 0) {
                // Open or Close MainMenu
                if (mLayoutTop != null && mLayoutTop.getIsSubMenuOpen() == true) {
                    mLayoutTop.setSubMenuOpen(false);
                } else {
                    setMenuOnOff(!mIsOpenMenu);
                }
            } else {
                if (mLayoutTop != null && mLayoutTop.getIsSubMenuOpen() == true) {
                    mLayoutTop.setSubMenuOpen(false);
                }
            }
        } else if (key.equals("storedatailclicklistener")) {
            // Touch Button utility
            if (DrasaviaUtil.enableClickFastCheck(500) == false) {
                return;
            }
            int clickId = (int) data;
            switch (clickId) {
                case R.id.layout_book_detail_top_button_bookmark:
                    // changeLayout BookMark state
                    sendStateBookmark();
                    break;
                case R.id.layout_book_detail_top_button_favorite:
                    // changeLayout Favorite state
                    sendStateFavorite(true);
                    break;
                case R.id.layout_novel_book_detail_bottom_img_fab_floating:
                    // changeLayout Favorite state
                    sendStateFavorite(false);
                    break;
                // Stops the epub server before asking the activity for the same content again,
                // because initBook restarts it on the next load.
                case R.id.book_detail_top_layout_refresh:
                    if (mEpubServer != null) {
                        mEpubServer.stop();
                    }
                    NClickUtil.nclick("tw.storeApp.Detail.Header.ReloadBT", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
                    mDetailMainActivity.requestContent();
                    break;
                case R.id.book_detail_top_layout_sub_menu:
                    if (mLayoutTop != null) {
                        mLayoutTop.setSubMenuOpen(!mLayoutTop.getIsSubMenuOpen());
                    }
                    break;
                // The last page's forward button and the footer's next button both hide the page
                // notice, send an nclick and move to the following article.
                case R.id.frag_book_last_layout_next:
                    if (mLayoutNotice != null) {
                        mLayoutNotice.changeCurrentPager(false);
                    }
                    NClickUtil.nclick("tw.storeApp.Detail.LastPage.ForwardBT", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
                    movePage(true);
                    break;
                case R.id.layout_novel_book_detail_bottom_layout_prev:
                    if (mLayoutNotice != null) {
                        mLayoutNotice.changeCurrentPager(false);
                    }
                    NClickUtil.nclick("tw.storeApp.Detail.Footer.ReviousBT", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
                    movePage(false);
                    break;
                case R.id.layout_novel_book_detail_bottom_layout_next:
                    if (mLayoutNotice != null) {
                        mLayoutNotice.changeCurrentPager(false);
                    }
                    NClickUtil.nclick("tw.storeApp.Detail.Footer.ForwardBT", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
                    movePage(true);
                    break;
                case R.id.layout_novel_book_detail_bottom_share:
                    NClickUtil.nclick("tw.storeApp.Detail.Footer.ShareBT", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
                    startShare();
                    break;
                // Needs the spine list filled by onLoadPublication, because the first spine's href
                // is read as the current chapter. The table of contents reopens the same cached
                // file with the same decode key.
                case R.id.layout_novel_book_detail_bottom_layout_toc:
                {
                    Intent intentChapters  = new Intent(getActivity(), StoreDetailTocActivity.class);
                    intentChapters.putExtra("f_path", mEpubFilePath);
                    intentChapters.putExtra("f_desc", mDecrypt);
                    intentChapters.putExtra("chapter_selected", mSpineReferenceList.get(0).getHref());
                    intentChapters.putExtra("book_title", mEpubFileName);
                    // The request code TOC_PAGE must match the check in onActivityResult.
                    startActivityForResult(intentChapters, RequestResultCode.TOC_PAGE);
                }
                    break;
                // Shown after a download completes without a purchase, free or rental flag. This
                // only hides the downloader and re-enables the menus; it does not open the book.
                case R.id.layout_book_detail_downloader_layout_complete:
                    if (mLayoutDownloader != null) {
                        mLayoutDownloader.setVisibility(View.GONE);
                    }
                    setClickableTopBottom(true);
                    break;
            }
        } else if (key.equals("storedetailchangepage")) {
            // The event carries a one-based page position, so position 5 becomes mCurrentPage 4.
            ChangePageData changePageData = (ChangePageData) data;
            mLayoutNotice.setVisibility(View.VISIBLE);
            mLayoutNotice.setCountMaxPage(changePageData.maxPage);
            mCurrentPage = changePageData.position - 1;
            mLayoutNotice.setCurrentPage(mCurrentPage);
            // Closes the menus on any page change, except at position 0 while on the
            // end-of-article page.
            if (changePageData.position != 0 || isLastPage == false) {
                setMenuOnOff(false);
            }

        } else if (key.equals("storedetailinitview")) {
            // Hides the page notice when a page view reports that it is initialising.
            mLayoutNotice.setVisibility(View.GONE);
        } else if (key.equals("storedetailviewpagerstate")) {
            HashMap<String, Integer> hashMap = (HashMap<String, Integer>)data;
            // Only the pager item currently on screen may record a location, so reports from
            // off-screen pages are ignored.
            if (hashMap.get("position") == mDirectionalViewpager.getCurrentItem()) {
                DebugUtil.v("STORE_DETAIL_VIEWPAGER_STATE", data, mDirectionalViewpager.getCurrentItem());
                // A ratio of 0 or less is not saved, so a page reporting its very top leaves the
                // stored location unchanged.
                if (hashMap.get("ratio") > 0) {
                    setDispLocation(hashMap.get("position"), hashMap.get("ratio"));
                }
            }
        }
    }

    @Override public void rewardMovieComplete() {}

    /**
     * Locks the reader while the activity fetches the previous or next article. Progress is shown,
     * the server stops, and both move buttons and swiping are disabled. Nothing in this method
     * re-enables them.
     */
    private void movePage(boolean isNext){
        ProgressManager.getIns().showProgress(getActivity());
        if (mEpubServer != null) {
            mEpubServer.stop();
        }
        if(mLayoutBottom != null){
            mLayoutBottom.setClickableMoveBtn(false);
        }

        if(mDirectionalViewpager != null){
            mDirectionalViewpager.setTouchable(false);
        }
        if (mDetailMainActivity != null) {
            mDetailMainActivity.requestContent(isNext);
        }
    }

    /**
     * Called with each content record. Without a network connection it shows a toast and finishes
     * the activity. It also returns early if the activity is gone or finishing.
     */
    @Override
    public void setData(int titleNo, int articleNo, float arroundY, ContentListVO vo) {
        if (NetworkState.getIns().isNetworkConnected() == false) {
            try {
                ToastUtil.show(DrasaviaApplication.getIns().getResources().getString(R.string.popup_network_not_available));
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // If getActivity() is null here, the toast branch above has already thrown inside its try
        // and returned, so this check covers the finishing case for connected devices.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }


        mContentListVO = vo;

        // Cancels any download still running for a previous article, so its callbacks cannot set
        // up a different book.
        if (mClientDownload != null) {
            mClientDownload.cancelAllRequests(true);
            mClientDownload = null;
        }
        // initValue
        mTitleNo = titleNo;
        mArticleNo = articleNo;
        // Resets the page count and shows the table-of-contents button before the new article
        // loads.
        if(mLayoutBottom != null){
            mLayoutBottom.setVisibleToc(true);
            mLayoutBottom.setCountPage(0);
        }
        // Refresh stays disabled until configEpubPager has built the pager for the new book.
        if (mLayoutTop != null) {
            mLayoutTop.setEnableRefresh(false);
        }
        if (mLayoutTop != null) {
            mLayoutTop.initProgress();
        }

        // ----------------
        // initAnimation
        // ----------------
        if (mTweenNextArticle != null) {
            mTweenNextArticle.destroy();
            mTweenNextArticle = null;
        }

        // Restores full opacity on the pager for the incoming article.
        if (mDirectionalViewpager != null) {
            mDirectionalViewpager.setAlpha(1);
        }
        // ----------------
        // init Data
        // ----------------
        if (isInitView == true && mContentListVO != null) {
            // Content loads only after onCreateView has run. Before that, the record is kept in
            // mContentListVO and only a flag is set.
            if (mReadPopup != null) {
                mReadPopup.setPopupType(true);
                mReadPopup.setData(mContentListVO);
            }
            loadData(mContentListVO);
        } else {
            isInitData = true;
        }
    }

    private void loadData(ContentListVO vo) {
        DebugUtil.v(TAG, "loadData() vo = " + vo.toString());
        mArticleName = vo.article;
        mIsFavorite = vo.isFavorite;
        mIsBookMark = vo.isBookmark;
        mShareURL = vo.shareUrl;
        mShareWord = vo.shareWord;
        mShareImage = vo.articleThm;
        mTitleName = vo.title;
        isPurchase = vo.isPurchase;
        isRentCurrent = vo.isRentCurrent;
        isFreeContent = vo.isFreeContent;

        // These flags drive the bottom layout's prev and next buttons and tell the end-of-article
        // page whether a next article exists.
        mBtnEnablePrev = vo.hasPrevActicle();
        mBtnEnableNext = vo.hasNextActicle();
        isDidShowEpub = false;
        if (mLayoutTop != null) {
            mLayoutTop.setTitle(mArticleName);
            mLayoutTop.setStateFavorite(mIsFavorite);
            mLayoutTop.setStateBookMark(mIsBookMark);
        }

        // The end-of-article page is rebuilt for every article. It shows the next book's thumbnail
        // when there is one, and otherwise this article's thumbnail.
        if (mLastFragment != null) {
            mLastFragment.onDestroyView();
            mLastFragment = null;
        }
        String thumbnailUrl = !TextUtils.isEmpty(vo.nextBookThumbnail)?vo.nextBookThumbnail:vo.articleThm;
        mLastFragment = StoreDetailLastFragment.newInstance(mBtnEnableNext, thumbnailUrl, vo.nextTitle, recommendDatas);

        if (mLayoutBottom != null) {
            mLayoutBottom.setButtonEnablePrev(mBtnEnablePrev);
            mLayoutBottom.setButtonEnableNext(mBtnEnableNext);
            mLayoutBottom.initFabFloating();
        }

        // Records without enabled content only update the menus and the end page, and no epub is
        // opened.
        if (vo.getEnableContent()) {
            try {
                // Both decrypted values are expected to have the form value#number. A value
                // missing the '#' or a non-numeric number throws, and the outer catch only prints
                // it, so nothing loads.
                String tempEpubCDN = DrasaviaUtil.decrypt(vo.epubCDN);
                String tempEpubDecrypt = DrasaviaUtil.decrypt(vo.epubDecrypt);
                String[] tempEpubCDNArray = tempEpubCDN.split("#");
                String[] tempEpubDecryptArray = tempEpubDecrypt.split("#");
                // Index 0 holds the location or key to use, and index 1 holds a number that must
                // match between the two values. For example, x#7 and y#7 proceed, while x#7 and
                // y#8 do nothing.
                String epubCDN = tempEpubCDNArray[0];
                String epubDecrypt = tempEpubDecryptArray[0];

                long epubCDNLong = Long.valueOf(tempEpubCDNArray[1]);
                long epubDecryptLong = Long.valueOf(tempEpubDecryptArray[1]);

                /*
                 * Load Epub
                 */
                if (epubCDNLong == epubDecryptLong) {

                    /*
                     * imgEnc: png Decode key
                     */
                    if(vo.imgEncrypted){
                        // The decode key is kept only for image-encrypted content, and null tells
                        // the cache builder that no image decoding is needed.
                        mDecrypt= epubDecrypt;
                    }else{
                        mDecrypt=null;
                    }

                    // The local path is derived from the CDN location, so an epub downloaded
                    // earlier opens without a network request.
                    File mEpubFile = new File(EpubManager.getIns().getEpubFilePath(epubCDN));
                    if (mEpubFile.exists() == true) {
                        // Log Debug
                        logDownloadEpu(epubCDN, epubDecrypt);
                        File cacheFile = null;
                        try {
                            // The cache file is rebuilt from the local epub with the current
                            // decode key. A failure leaves cacheFile null, which shows an error
                            // and closes the activity.
                            cacheFile = TheBook.makeCacheForce(getActivity(),mEpubFile.getPath(),mDecrypt);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (cacheFile == null) {
                            ToastUtil.show(R.string.store_error_file);
                            getActivity().finish();
                            return;
                        }
                        // mEpubFilePath points at the cache copy, not the downloaded file.
                        // setupBook derives the server's file name from it.
                        mEpubFilePath=cacheFile.getPath();
                        setupBook();
                    } else {
                        // Without a local copy, the downloader view is shown and progress is
                        // hidden, because the download reports its own progress.
                        ProgressManager.getIns().hideProgress();
                        mLayoutDownloader.setVisibility(View.VISIBLE);
                        // The download starts only if storage and network checks pass, and
                        // otherwise the activity closes after checkEnvironment's toast.
                        if (checkEnvironment() == true) {
                            // Log Debug
                            logDownloadEpu(epubCDN, epubDecrypt);
                            mClientDownload = EpubManager.getIns().downloadNovelEpub(this.getContext(), epubCDN, epubDecrypt, mDownloadListener);
                        } else {
                            getActivity().finish();
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initEpub() {
        try {
            StoreCommonData.destory();
            if (StoreCommonData.mArrItemEpubPath != null) {
                StoreCommonData.mArrItemEpubPath.clear();
                StoreCommonData.mArrItemEpubPath = null;
            }

            if (mLayoutNotice != null) {
                mLayoutNotice.changeCurrentPager(false);
            }
            if (mEpubPageFragmentAdapter != null) {
                mEpubPageFragmentAdapter.notifyDataSetChanged();
            }

            if (mDirectionalViewpager != null) {
                mDirectionalViewpager.setVisibility(View.INVISIBLE);
                mDirectionalViewpager.setAlpha(1);
            }
            if (StoreCommonData.reader != null) {
                StoreCommonData.reader.close();
                StoreCommonData.reader.setListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a file error, deletes the bad epub through EpubManager and closes the activity. Any
     * exception is printed and otherwise ignored.
     */
    private void epubFileError(String filePath) {
        try {
            ToastUtil.show(R.string.store_error_file);
            EpubManager.getIns().disposeErrorEpubFile(filePath);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Callbacks for one epub download. The temporary path from onStart is remembered, so
     * onComplete can remove its record.
     */
    EpubManager.EpubFileDownloadListener mDownloadListener = new EpubManager.EpubFileDownloadListener() {
        String tempFilePath = null;
        @Override
        public void onStart(String tempFilePath, String epubCDN) {
            super.onStart(tempFilePath, epubCDN);
            this.tempFilePath = tempFilePath;
            // Records the temporary file with an expiry ten days ahead (10 × 24 × 60 × 60 × 1000 =
            // 864,000,000 ms).
            SavedFilesInfoDAO.getIns().renewFilePath(this.tempFilePath, System.currentTimeMillis() + (10 * 24 * 60 * 60 * 1000L));
            if (mLayoutDownloader != null) {
                mLayoutDownloader.startDownload();
            }
        }

        @Override
        public void onFailure(String urlString, String filePath) {
            super.onFailure(urlString, filePath);
            // A failed download removes its partial file and closes the reader when the activity
            // still exists.
            EpubManager.getIns().disposeErrorEpubFile(filePath);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onProgress(long position, long range) {
            // Position and range are passed straight to the downloader view, which draws the
            // progress.
            super.onProgress(position, range);
            if (mLayoutDownloader != null) {
                mLayoutDownloader.setProgress(position, range);
            }
        }

        @Override
        public void onComplete(final File file, final String epubCDN) {
            super.onComplete(file, epubCDN);
            // The temporary record is dropped first. The finished file gets its own record below,
            // or is deleted.
            SavedFilesInfoDAO.getIns().removeFilePath(tempFilePath);
            // If the reader closed during the download, the file is deleted rather than kept.
            if (getActivity() == null || getActivity().isFinishing()) {
                EpubManager.getIns().disposeErrorEpubFile(file.getAbsolutePath());
                return;
            }

            if (file.exists()) {
                // The finished epub receives the same ten-day expiry as the temporary file did.
                SavedFilesInfoDAO.getIns().renewFilePath(file.getAbsolutePath(), System.currentTimeMillis() + (10 * 24 * 60 * 60 * 1000L));
            } else {
                StoreNovelMainFragment.this.epubFileError(file.getAbsolutePath());
                return;
            }

            File cacheFile = null;
            try {
                // Uses the decode key set by loadData before the download started.
                cacheFile = TheBook.makeCacheForce(getActivity(),file.getPath(),mDecrypt);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (cacheFile == null) {
                StoreNovelMainFragment.this.epubFileError(file.getAbsolutePath());
                return;
            }

            mEpubFilePath = cacheFile.getPath();

            // Only purchased, free or currently rented content opens right away after download.
            // Other content stops at the downloader's completion state.
            if (isPurchase || isFreeContent || isRentCurrent) {
                if (mLayoutDownloader != null) {
                    mLayoutDownloader.setVisibility(View.GONE);
                    setClickableTopBottom(true);
                }
                setupBook();
            } else {
                if (mLayoutDownloader != null) {
                    mLayoutDownloader.completeDownload();
                }
            }
        }
    };

    private boolean checkEnvironment() {
        String msg = null;

        if (FileUtil.checkLocalFreeSize(150) == false) {
            msg = getResources().getString(R.string.download_list_popup_no_storage_text);
        } else if (NetworkState.getIns().isNetworkConnected() == false) {
            msg = getResources().getString(R.string.download_list_popup_no_connect_text);
        }

        if (msg != null) {
            ToastUtil.showLong(msg);
            return false;
        }

        return true;
    }

    // Log ----------------------------------------------------------------
    private void logDownloadEpu(final String epubCDN, final String epubDecrypt) {
        DebugUtil.v("###EpubDownload### ---------- DownLoading ---------- Start ");
        DebugUtil.v("###EpubDownload### epubUrl" + epubCDN);
        DebugUtil.v("###EpubDownload### mTitleName" + mTitleName);
        DebugUtil.v("###EpubDownload### mArticleName" + mArticleName);
        DebugUtil.v("###EpubDownload### ---------- DownLoading ---------- End ");
    }

    /**
     * Enables or disables both menu layouts together. Either layout may be null.
     */
    private void setClickableTopBottom(boolean enable) {
        if (mLayoutTop != null) {
            mLayoutTop.setEnabled(enable);
        }
        if (mLayoutBottom != null) {
            mLayoutBottom.setEnabled(enable);
        }
    }

    /**
     * Inflates the reader layout, wires its views and registers this fragment for eight
     * EventManager keys. isInitView is set here, so later setData calls load content directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_novel_fagment, container, false);

        // The hosting activity must be a DetailMainActivity, because the cast fails otherwise. The
        // read popup reports to that activity.
        mDetailMainActivity = (DetailMainActivity)getActivity();
        // initLayout
        mDirectionalViewpager = (DirectionalViewpager) view.findViewById(R.id.folioPageViewPager);
        // Asks the custom pager to keep no off-screen pages.
        mDirectionalViewpager.setOffscreenPageLimit(0);
        mLayoutTop = (StoreDetailTopLayout) view.findViewById(R.id.frag_book_main_toplayout);
        mLayoutNotice = (StoreDetailNoticeLayout) view.findViewById(R.id.frag_book_main_noticelayout);
        mReadPopup = (DetailReadPopupView) view.findViewById(R.id.frag_book_main_read_view);
        mReadPopup.setDetailReadPopupCallBackLitener(mDetailMainActivity);

        mLayoutDownloader = (StoreDetailDownloader) view.findViewById(R.id.frag_book_main_downloader);
        mLayoutBottom = (StoreNovelDetailBottomLayout) view.findViewById(R.id.frag_book_main_bottomlayout);
        if (mLayoutTop != null) {
            mLayoutTop.setMenuButtonEnable(false);
        }

        // initListener
        EventManager.instance.addEventListener("storedatailclicklistener", this, true);
        // Each key registered here has a matching removeEventListener call in onDestroy.
        EventManager.instance.addEventListener("storedetailinitview", this, true);
        EventManager.instance.addEventListener("storedetailchangepage", this, true);
        EventManager.instance.addEventListener("storedetailgesutrelistener", this, true);
        EventManager.instance.addEventListener("storedetailseekbarontouch", this, true);
        EventManager.instance.addEventListener("storedetailepubdownload", this, true);
        EventManager.instance.addEventListener("storedetailviewpagerstate", this, true);
        EventManager.instance.addEventListener("storedetailviewinglastpage", this, true);
        // Update Data
        isInitView = true;
        // Loads the reader config that was saved before, or creates and saves a default.
        setConfig();
        return view;
    }

    /**
     * Builds the pager for the loaded publication and restores the saved location. It runs from
     * onLoadPublication, after the spine list has been filled.
     */
    private void configEpubPager() {
        if (mDirectionalViewpager == null) {
            return;
        }
        // Page selection updates position state and the end-page flag, and moving back saves the
        // location of the page being left.
        mDirectionalViewpager.setOnPageChangeListener(new DirectionalViewpager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A forward move dispatches a page-end event keyed by the new index, for example
                // "storedetailpageend_3".
                if(position > mCurrentPagePosition){	//next
                    mUnderPageRatio = 0;
                    EventManager.instance.dispatcher("storedetailpageend_" + position, position);
                }else if(position < mCurrentPagePosition){	//prev
                    // On a backward move, the page being left is saved at ratio 0.
                    mUnderPageRatio = -1;
                    HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
                    hashMap.put("position", mCurrentPagePosition);
                    hashMap.put("ratio", 0);

                    setDispLocation(mCurrentPagePosition, 0);
                }
                mChapterPosition = position;
                mCurrentPagePosition = position;
                // getItem builds a new page fragment for ordinary positions. This check therefore
                // only matches the shared end-of-article fragment returned for the "last" link.
                if(mEpubPageFragmentAdapter.getItem(position) instanceof StoreDetailLastFragment) {
                    DebugUtil.v("onPageSelected StoreDetailLastFragment", position);
                    isLastPage = true;
                    setMenuOnOff(true, true);
                    setNoticeOnOff(false);
                } else {
                    isLastPage = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 0: scroll idle
                if (state == 0 && isLastPage == false) {
                    // When scrolling settles on an ordinary page, the menus close but the page
                    // notice is left as it is.
                    setMenuOnOff(false, false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

        });

        int chapterPosition = 0;
        if (mSpineReferenceList != null) {
            StoreNovelArticleState prev = null;
            // Reads the last saved spine index for this article, for example under key
            // KEY_STORE_NOVEL_LAST_READ_ID_12_3 for title 12 and article 3.
            int currentLocId = PreferenceManager.instance.pref("storenovellast.dat").getInt("KEY_STORE_NOVEL_LAST_READ_ID_" + mTitleNo + "_" + mArticleNo);
            // the last matching saved state wins
            for (StoreNovelArticleState state : StoreNovelArticleStateDAO.getInstance(getActivity()).selectArticle(ArticleDAO.Service.Novel, mTitleNo, mArticleNo)) {
                // Picks the saved state whose location matches that index. If several match, the
                // one selected last is used.
                if (state.getLocationId() == currentLocId) {
                    prev = state;
                }
            }

            // With no matching state, the adapter starts at location 0 with percent 0. Otherwise
            // it gets the saved location and percent.
            if (prev == null) {
                mEpubPageFragmentAdapter = new EpubPageFragmentAdapter(getChildFragmentManager(), mSpineReferenceList, mEpubFileName, mBookId, mDecrypt, 0, 0);
            } else {
                mEpubPageFragmentAdapter = new EpubPageFragmentAdapter(getChildFragmentManager(), mSpineReferenceList, mEpubFileName, mBookId, mDecrypt, prev.getLocationId(), prev.getPercent());
            }

            // Attaching the adapter creates the pages, including the trailing end-of-article page.
            mDirectionalViewpager.setAdapter(mEpubPageFragmentAdapter);

            if (mLayoutNotice != null) {
                mLayoutNotice.setCurrentPage(mCurrentPage);
            }
            if (mLayoutBottom != null) {
                mLayoutBottom.setCurrentPage(mCurrentPage);
                mLayoutBottom.enableFabFloating(!mIsFavorite);
            }
            if (mLayoutTop != null) {
                mLayoutTop.setSubMenuOpen(false);
            }

            if (mLayoutTop != null) {
                // Reloading is allowed again once a book is on screen, after setData disabled it.
                mLayoutTop.setEnableRefresh(true);
            }

            // A matching state restores both the spine index and its saved percent. Otherwise the
            // pager jumps straight to the preference index.
            if (prev != null) {
                chapterPosition = prev.getLocationId();
                mDirectionalViewpager.setCurrentItem(chapterPosition);
                //Initialize the last position of the reading
                mPosition = prev.getPercent();
            } else {
                //Initialize the last position of the reading
                mDirectionalViewpager.setCurrentItem(currentLocId);
            }
        }
        // Opens the menus after loading without changing the page notice.
        setMenuOnOff(true, false);
    }

    /**
     * Returns the action code it is given, unchanged.
     */
    private int actionClickMove(int action) {
        return action;
    }

    ////////////////////////////////////////////////////////////////////
    // UTILITY FUNCTION
    ////////////////////////////////////////////////////////////////////

    private void startShare() {
        // The share dialog is sent as a store-article share with this article's image, titles and
        // share text.
        DrasaviaUtil.ShareType type = DrasaviaUtil.ShareType.STORE_ARTICLE;
        String warpUrl = "";
        try {
            warpUrl = mShareURL;
            // The share parameter is appended only when the URL already has a query string. For
            // example, a URL with "?a=1" gets it and a bare path does not.
            if (mShareURL.contains("?")) {
                warpUrl += GlobalInfoPath.APP_SHARE_PARAM;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DrasaviaUtil.showShareDialogFragment(
                getContext(), mShareImage, mTitleNo, mTitleName, mArticleName, warpUrl, mShareWord, type, NClickUtil.SHARE_TAG_PREFIX_DETAILMENU, mArticleNo, 2
        );
    }

    /**
     * Requests the opposite of the current favorite state and applies the server's answer. flg is
     * true for the header button and false for the floating button on the last page.
     */
    private void sendStateFavorite(final boolean flg) {
        // Returns at once while a favorite or bookmark request is in flight.
        if (mIsNetworking == true) {
            return;
        }
        mIsNetworking = true;
        // Show Progress
        ProgressManager.getIns().showProgress(getActivity());
        // Set Favorite
        DrasaviaUtil.setStoreStateFavorite(!mIsFavorite,getActivity(), mTitleNo, new DrasaviaUtil.ReturnBooleanListener() {
            // The UI changes only when the returned state differs from the current one. Progress
            // and the in-flight flag are cleared in every case.
            @Override public void returnValue(boolean isValid) {
                if (mIsFavorite != isValid) {
                    Intent intent = new Intent();
                    intent.putExtra("articleFav", isValid);
                    // Sends the new favorite state back to the calling activity as its result, and
                    // broadcasts it to other listeners.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    EventManager.instance.dispatcher("setstorefavorite", isValid);

                    if (mLayoutTop != null) {
                        mLayoutTop.setStateFavorite(isValid);
                    }
                    if (mLayoutBottom != null) {
                        mLayoutBottom.enableFabFloating(!isValid);
                    }

                    // A toast is shown only when a favorite is added, not when it is removed.
                    if (isValid) {
                        ToastUtil.show(R.string.toast_add_favorite);
                    }
                    mIsFavorite = isValid;

                    // The header button logs both on and off, while the last-page button logs only
                    // on.
                    if (flg == true) {
                        if (mIsFavorite) {
                            NClickUtil.nclick("tw.storeApp.Detail.Header.FavoriteON", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
                        } else {
                            NClickUtil.nclick("tw.storeApp.Detail.Header.FavoriteOFF", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
                        }
                    } else {
                        if (mIsFavorite) {
                            NClickUtil.nclick("tw.storeApp.Detail.LastPage.FavoriteON", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
                        }
                    }
                }
                ProgressManager.getIns().hideProgress();
                mIsNetworking = false;
            }
        });
    }

    /**
     * Toggles the bookmark for this article at the current page. It shares the in-flight flag with
     * the favorite request.
     */
    private void sendStateBookmark() {
        if (mIsNetworking == true) {
            return;
        }
        mIsNetworking = true;
        // Show Progress
        ProgressManager.getIns().showProgress(getActivity());
        // Set BookMark
        final int currentPage = mCurrentPage + 1;
        // The server receives a one-based page number, so mCurrentPage 4 is sent as page 5.
        DrasaviaUtil.setStoreStateBookmark(!mIsBookMark,getActivity(), mTitleNo, mArticleNo, currentPage, new DrasaviaUtil.ReturnBooleanListener() {
            @Override public void returnValue(boolean isValid) {
                // The state, toast and nclick change only when the returned value differs from the
                // current one.
                if (mIsBookMark != isValid) {

                    if (mLayoutTop != null) {
                        mLayoutTop.setStateBookMark(isValid);
                    }

                    mIsBookMark = isValid;

                    if (isValid) {
                        ToastUtil.show(R.string.toast_add_bookmark);
                    }
                    if (mIsBookMark) {
                        NClickUtil.nclick("tw.storeApp.Detail.Header.BookmarkON", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
                    } else {
                        NClickUtil.nclick("tw.storeApp.Detail.Header.BookmarkOFF", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
                    }
                }
                ProgressManager.getIns().hideProgress();
                mIsNetworking = false;
            }
        });
    }

    @Override
    public void setLastReadSpanIndex(String index) {
        lastReadSpanIndex = index;
    }

    /**
     * Holds the last index reported through setLastReadSpanIndex.
     */
    private String lastReadSpanIndex;

    /**
     * Shows the read position as a JSON toast; nothing is stored.
     */
    @Override
    public void saveReadPosition(ReadPosition readPosition) {
        Toast.makeText(getActivity(), "ReadPosition = " + readPosition.toJson(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Jumps to the first spine whose href contains the part of the given href that follows the
     * book's file name.
     */
    @Override
    public void goToChapter(String href) {
        // Cuts everything up to and including "<fileName>/". For example, with file name "book",
        // ".../book/OEBPS/ch1.xhtml" becomes "OEBPS/ch1.xhtml". If the name is absent, indexOf
        // returns -1 and the cut starts at the name's length.
        String tempHref = href.substring((href.indexOf(mEpubFileName + "/") + mEpubFileName.length() + 1));
        // The loop stops at the first match; when none matches, the page does not change.
        for (Link spineReference : mSpineReferenceList) {
            if (spineReference.href.contains(tempHref)) {
                mChapterPosition = mSpineReferenceList.indexOf(spineReference);
                mDirectionalViewpager.setCurrentItem(mChapterPosition);
                break;
            }
        }
    }

    @Override
    public void setPagerToPosition(String rangy) {
    }

    /**
     * The short form also updates the page notice.
     */
    private void setMenuOnOff(boolean isOn) {
        setMenuOnOff(isOn, true);
    }

    /**
     * Shows or hides the page notice. It does nothing before the view exists or after onDestroy.
     */
    public void setNoticeOnOff(boolean isVisivility) {
        if (mLayoutNotice == null) {
            return;
        }
        mLayoutNotice.setVisibility(isVisivility == true ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens or closes both menus, and, when isNoticeMenu is true, also the page notice. Both menu
     * layouts must exist.
     */
    private void setMenuOnOff(boolean isOn, boolean isNoticeMenu) {
        if (mLayoutTop == null || mLayoutBottom == null) {
            return;
        }

        // LastPager
        if (mLayoutNotice != null && isNoticeMenu == true) {
            // The notice opens only when the menus open and the end-of-article page is not
            // showing. Every other case closes it.
            if (isOn == true && isLastPage == false) {
                mLayoutNotice.changeCurrentPager(true);
                mLayoutNotice.setCurrentPage(mCurrentPage);
            } else {
                mLayoutNotice.changeCurrentPager(false);
            }
        }

        // While either menu is animating, the request is dropped and mIsOpenMenu keeps its old
        // value.
        if (mLayoutTop.getTweenRunning() == false && mLayoutBottom.getTweenRunning() == false) {
            // Equal states are skipped, so repeated calls do not restart the open or close
            // animation.
            if (mIsOpenMenu != isOn) {
                mIsOpenMenu = isOn;
                // Open Menu -----------------
                mLayoutTop.setOpenAndClose(isOn);
                mLayoutBottom.setOpenAndClose(isOn);
            }
        }
    }

    /**
     * Sets up the book from the cached epub file path and starts loading it.
     */
    private void setupBook() {
        //Set fileName from filePath
        mEpubFileName = com.folioreader.util.FileUtil.getEpubFilename(mEpubFilePath);
        // The server path, the adapter and the table of contents all use the file name taken from
        // the cache path.
        initBook(mEpubFileName, mEpubFilePath);
    }

    /**
     * Starts the local epub server on port 8080, registers the book under its file name and asks
     * the presenter to parse the manifest. The result returns through onLoadPublication, and any
     * exception is only printed.
     */
    private void initBook(String fileName, String filePath) {
        try {
            mEpubServer = EpubServerSingleton.getEpubServerInstance(8080);
            mEpubServer.start();

            addEpub(filePath);
            String mURLString = "http://127.0.0.1:" + 8080 + "/" + fileName + "/manifest";

            // The presenter reports back to this fragment through the MainMvpView callbacks.
            MainPresenter mainPresenter = new MainPresenter(this);
            mainPresenter.parseManifest(mURLString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the epub as a container and mounts it on the running server under "/" plus
     * mEpubFileName. It can throw IOException to initBook.
     */
    private void addEpub(String mEpubSourcePath) throws IOException {
        EpubContainer mEpubContainer = new EpubContainer(mEpubSourcePath);
        mEpubServer.addEpub(mEpubContainer, "/" + mEpubFileName);
    }

    /**
     * Reads the saved reader config twice; when none exists, it builds a default config and saves
     * it.
     */
    private void setConfig() {
        if (AppUtil.getSavedConfig(getActivity()) != null) {
            mConfig = AppUtil.getSavedConfig(getActivity());
        } else {
            mConfig = new Config.ConfigBuilder().build();
            AppUtil.saveConfig(getActivity(), mConfig);
        }
    }

    @Override
    public int getChapterPosition() {
        return mChapterPosition;
    }

    /**
     * Handles the table-of-contents result, then always passes the call on to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == RequestResultCode.TOC_PAGE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Only a "chapter_selected" result moves the pager, and any other result type
                    // is ignored.
                    if (intent.hasExtra("type")
                            && intent.getStringExtra("type").equals("chapter_selected")) {
                        String chapterSelected = intent.getStringExtra("selected_chapter_position");
                        for (Link spineReference : mSpineReferenceList) {
                            // The part before '#' is matched against the spine hrefs. For example,
                            // "ch2.xhtml#sec1" matches the first spine containing "ch2.xhtml".
                            if (spineReference.href.contains(chapterSelected.split("#")[0])) {
                                mChapterPosition = mSpineReferenceList.indexOf(spineReference);
                                mDirectionalViewpager.setCurrentItem(mChapterPosition);
                                // The full selection, including the part after '#', is posted so
                                // the page can scroll to that anchor.
                                EventBus.getDefault().post(new AnchorIdEvent(chapterSelected));
                                break;
                            }
                        }
                    }
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Called after the manifest is parsed. It replaces the spine list, appends the end-of-article
     * link, fixes the book id and builds the pager.
     */
    @Override
    public void onLoadPublication(EpubPublication publication) {
        mSpineReferenceList.clear();
        mSpineReferenceList.addAll(publication.spines);

        if (publication.metadata.title != null) {
            Toast.makeText(mDetailMainActivity, publication.metadata.title, Toast.LENGTH_SHORT).show();
        }
        // This link's "last" value is what the adapter checks to return mLastFragment instead of a
        // text page.
        Link link = new Link("", "", "last");
        mSpineReferenceList.add(link);
        // The book id is set only once: from the publication identifier, or otherwise from the
        // title's hash code as a string. Later loads keep it.
        if(mBookId == null) {
            if (publication.metadata.identifier != null) {
                mBookId = publication.metadata.identifier;
            } else if (publication.metadata.title != null) {
                mBookId = String.valueOf(publication.metadata.title.hashCode());
            }
        }
        configEpubPager();
    }

    /**
     * Unregisters every EventManager key, cancels the download and releases layouts, pager,
     * adapter and popup. The server is stopped outside the try, so it stops even if an earlier
     * release throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            EventManager.instance.removeEventListener("storedatailclicklistener");
            EventManager.instance.removeEventListener("storedetailinitview");
            EventManager.instance.removeEventListener("storedetailchangepage");
            EventManager.instance.removeEventListener("storedetailgesutrelistener");
            EventManager.instance.removeEventListener("storedetailseekbarontouch");
            EventManager.instance.removeEventListener("storedetailviewpagerstate");
            EventManager.instance.removeEventListener("storedetailepubdownload");
            EventManager.instance.removeEventListener("storedetailviewinglastpage");

            // Cancelling the download keeps its callbacks from reaching released views.
            if (mClientDownload != null) {
                mClientDownload.cancelAllRequests(true);
                mClientDownload = null;
            }

            if (mLayoutTop != null) {
                mLayoutTop.destory();
                mLayoutTop = null;
            }
            if (mLayoutBottom != null) {
                mLayoutBottom.destory();
                mLayoutBottom = null;
            }
            if (mLayoutNotice != null) {
                mLayoutNotice.destory();
                mLayoutNotice = null;
            }
            if (mLayoutDownloader != null) {
                mLayoutDownloader.destory();
                mLayoutDownloader = null;
            }

            StoreCommonData.destory();
            if (mLastFragment != null) {
                mLastFragment.onDestroyView();
                mLastFragment = null;
            }
            if (mDirectionalViewpager != null) {
                mDirectionalViewpager.setOnPageChangeListener(null);
                mDirectionalViewpager = null;
            }
            // The adapter's destroy clears the shared spine list, so mSpineReferenceList is empty
            // afterwards.
            if (mEpubPageFragmentAdapter != null) {
                mEpubPageFragmentAdapter.destroy();
                mEpubPageFragmentAdapter = null;
            }

            if (mReadPopup != null) {
                mReadPopup.destroy();
                mReadPopup = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mEpubServer != null) {
            mEpubServer.stop();
            mEpubServer.closeAllConnections();
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    @Override
    public void onSingleTapUp(MotionEvent event) {

    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    @Override
    public void onScroll(int oldx, int oldy) {
    }

    @Override
    public void onScroll(int left, int top, int oldLeft, int oldTop) {
    }

    public boolean onBackKeyDown() {
        return false;
    }

    /**
     * Supplies the pager's pages: one StoreNovelPageFragment per spine link, and the shared
     * end-of-article fragment for the trailing "last" link.
     */
    public class EpubPageFragmentAdapter extends FragmentStatePagerAdapter {

        /**
         * The same list object as the fragment's mSpineReferenceList, not a copy.
         */
        private List<Link> mSpineReferences;
        private String mEpubFileName;
        private String mBookId;
        private String mKey;
        private int mLocalId;
        private int mPos;

        public EpubPageFragmentAdapter(FragmentManager fragmentManager,
                                       List<Link> spineReferences, String epubFileName,
                                       String bookId, String key, int localId, int pos) {
            super(fragmentManager);
            mSpineReferences = spineReferences;
            this.mEpubFileName = epubFileName;
            this.mBookId = bookId;
            this.mKey = key;
            this.mLocalId = localId;
            this.mPos = pos;
        }

        /**
         * Each ordinary position gets a new page fragment holding its index, the spine link, the
         * book id, the decode key and the title and article numbers.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            // TextUtils.equals accepts null, so links without a type are treated as ordinary
            // pages.
            if (TextUtils.equals(mSpineReferences.get(position).typeLink, "last") == true) {
                fragment = mLastFragment;
            } else {
                fragment = StoreNovelPageFragment.newInstance(position, mEpubFileName, mSpineReferences.get(position), mBookId, mKey, 0, mTitleNo, mArticleNo);
                ((StoreNovelPageFragment) fragment).setFragmentPos(position);
            }
            return fragment;
        }

        /**
         * Includes the trailing end-of-article link, so a book with 4 spine items has 5 pages.
         */
        @Override
        public int getCount() {
            return mSpineReferences.size();
        }

        /**
         * Clears and drops the spine list; getCount and getItem must not be called afterwards.
         */
        public void destroy() {
            if (mSpineReferences != null) {
                mSpineReferences.clear();
                mSpineReferences = null;
            }
        }
    }
    private void lastDispped() {
        mState = NOVEL_STATE_END;
    }
    /**
     * Merges a state row for this article into the article-state table. It stores the spine index
     * and the ratio scaled by 10000, along with mState and the title details from the current
     * content record.
     */
    public void setDispLocation(int arroundIndex, int arroundY) {
        DebugUtil.v("setDispLocation#############", arroundIndex, arroundY);
        // The ratio is an int, so 2 becomes 20000. mContentListVO must be set, which setData does
        // before any pager exists.
        StoreNovelArticleState articleState = new StoreNovelArticleState(
                StoreNovelArticleStateDAO.Service.Novel.getCode(),
                mTitleNo,
                mArticleNo,
                mContentListVO.title,
                mContentListVO.authorName,
                mContentListVO.titleThm,
                mState,
                arroundIndex,
                (int)Math.floor(10000 * arroundY),
                new Date(),
                false
        );

        StoreNovelArticleStateDAO.getInstance(getActivity()).margeStoreNovelArticleState(articleState);
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            Thread.sleep(900);
        } catch (InterruptedException e) {
            Log.e(TAG, "-> " + e);
        }
        // Records the current spine index when the fragment stops.
        saveLastReadState();
        return;
    }
    
    /**
     * Writes 0f under a key built from the title, the article and the current pager item. An empty
     * spine list, meaning no book has loaded, skips the write.
     */
    private void saveLastReadState() {
        if (mSpineReferenceList.size() <= 0) {
            return;
        }

        // Needs the pager, which stays set until onDestroy; onStop runs before onDestroy.
        PreferenceManager.instance.pref("action_save_last_read_state").setFloat(createPreferenceKey(mTitleNo, mArticleNo, mDirectionalViewpager.getCurrentItem()), 0f);
    }
    
    /**
     * Joins the three numbers with underscores, so title 12, article 3 and spine 5 give "12_3_5".
     */
    private String createPreferenceKey(int titleId, int articleId, int spine) {
        return titleId + "_" + articleId + "_" + spine;
    }
}
