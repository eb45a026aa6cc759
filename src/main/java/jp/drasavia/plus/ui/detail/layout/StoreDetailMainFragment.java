/*
 * Runs the store's paged comic reader for one article, from fetching the ePub to paging, menus and
 * article switching. setData resets the screen and calls loadData, which decodes the ePub location
 * and key. loadData then either opens a cached file or starts a download: a full one behind a
 * downloader overlay, or a streaming one that shows pages as they arrive. loadEpub turns the
 * archive's image list, plus "last" and optional "move" marker entries, into pager pages, and
 * showEpub binds and reveals the pager. Events from child views, sent through EventManager, drive
 * paging, menus, favorite and bookmark toggles, sharing and moves to the next article. The reader,
 * page list and vertical-mode flag live in the static StoreCommonData, so every load starts by
 * resetting it through initEpub.
 */
package jp.drasavia.plus.ui.detail.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.EpubManager;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.dao.SavedFilesInfoDAO;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.detail.common.IDetailFragment;
import jp.drasavia.plus.ui.detail.layout.comic.DetailReadPopupView;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.FileUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.ui.common.view.DirectionalViewPager;
import jp.drasavia.ui.store.ChangePageData;
import jp.drasavia.ui.store.StoreCommonData;
import jp.drasavia.ui.store.StoreDetailBottomLayout;
import jp.drasavia.ui.store.StoreDetailDownloader;
import jp.drasavia.ui.store.StoreDetailFragment;
import jp.drasavia.ui.store.StoreDetailLastFragment;
import jp.drasavia.ui.store.StoreDetailNoticeLayout;
import jp.drasavia.ui.store.StoreDetailTopLayout;
import jp.drasavia.utils.DebugLog;
import jp.drasavia.utils.ToastUtil;
import jp.mediado.mdbooks.io.ContentReader;
import jp.mediado.mdbooks.io.ContentReaderFactory;

/**
 * Besides its fragment role, it receives the string-keyed events registered in onCreateView and is
 * the pager's listener, which asks it whether a touch may be intercepted.
 */
public class StoreDetailMainFragment extends BaseFragment implements EventManager.IEventListener, IDetailFragment, DirectionalViewPager.ViewPagerListener {

    private static final String TAG = "##EPub## StoreDetailMainFragment";
    private DetailReadPopupView mReadPopup;
    /**
     * Overlay shown while a whole ePub downloads, optionally with an ad; its "complete" button is
     * what finally calls showEpub for unpurchased content.
     */
    private StoreDetailDownloader mLayoutDownloader;

    private DetailMainActivity mDetailMainActivity = null;
    /**
     * Title and article ids are sent with every analytics call, with bookmark and favorite
     * requests, and with the saved reading state.
     */
    private int mTitleNo;
    private int mArticleNo;
    private boolean mIsOpenMenu = false;
    /**
     * Zero-based pager index; setData takes a one-based page and onPause and the bookmark call
     * store mCurrentPage + 1.
     */
    private int mCurrentPage = 0;
    private boolean mIsFavorite = false;
    private boolean mIsBookMark = false;
    /**
     * Set while a favorite or bookmark request is in flight so that repeated taps are ignored
     * until the callback clears it.
     */
    private boolean mIsNetworking = false;

    private String mTitleName;
    private String mArticleName;
    private boolean mBtnEnablePrev = false;
    /**
     * When true, a "move" page is appended after the "last" page, and swiping onto it loads the
     * next article.
     */
    private boolean mBtnEnableNext = false;
    private boolean isFreeContent = false;
    private boolean isPurchase = false;
    /**
     * Holds up to three recommendation entries, read by index in processRecommendClick; null when
     * the article has none.
     */
    private ArrayList<StoreDetailLastFragment.RecommendData> recommendDatas = null;

    private DirectionalViewPager mViewPager = null;
    private MyPagerAdapter mAdapter = null;
    /**
     * Lets a streaming download call showEpub only once, even though loadEpub runs again each time
     * more pages arrive.
     */
    boolean isDidShowEpub = false;
    /**
     * Handle of the running ePub download; it is cancelled when a new article is set and on
     * destroy, so a stale download cannot overwrite the new article's pages.
     */
    private AsyncHttpClient mClientDownload = null;

    /**
     * These two flags settle the order between setData and onCreateView: data given before the
     * view exists is remembered and replayed once the view is built.
     */
    private boolean isInitView = false;
    private boolean isInitData = false;

    private StoreDetailTopLayout mLayoutTop = null;
    private StoreDetailBottomLayout mLayoutBottom = null;
    private StoreDetailNoticeLayout mLayoutNotice = null;
    /**
     * The fragment for the closing "last" page, rebuilt for each article; the adapter hands out
     * this same instance for the "last" entry.
     */
    private StoreDetailLastFragment mLastFragment = null;

    boolean isOpenEpub = false;

    /**
     * In streaming mode the pager is first shown once more than this many items exist, and it is
     * refreshed after each further batch of more than this many.
     */
    private static final int MIN_PAGES = 5;

    private String mShareURL = "";
    private String mShareWord = "";
    private String mShareImage = "";
    /**
     * The last pager state sent through the "storedetailviewpagerstate" event; while it is 1, tap
     * gestures are ignored.
     */
    private int mStateViewPager = 0;

    /**
     * Fade-out of the pager before the next article loads; it is destroyed in setData so an
     * unfinished fade cannot act on the new article.
     */
    private TweenManager.TweenObject mTweenNextArticle = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the reader layout, caches its child layouts, registers for events, and, if
        // setData came earlier, replays it now that the views exist.
        View view = inflater.inflate(R.layout.fragment_book_main, container, false);
        // The host must be a DetailMainActivity; its mContentListVO, novelEpubType and request
        // methods are used throughout.
        mDetailMainActivity = (DetailMainActivity) this.getActivity();

        mViewPager = (DirectionalViewPager) view.findViewById(R.id.frag_book_main_viewpager);
        mLayoutTop = (StoreDetailTopLayout) view.findViewById(R.id.frag_book_main_toplayout);
        mLayoutNotice = (StoreDetailNoticeLayout) view.findViewById(R.id.frag_book_main_noticelayout);
        mReadPopup = (DetailReadPopupView) view.findViewById(R.id.frag_book_main_read_view);
        mReadPopup.setDetailReadPopupCallBackLitener(mDetailMainActivity);
        mLayoutDownloader = (StoreDetailDownloader) view.findViewById(R.id.frag_book_main_downloader);
        mLayoutBottom = (StoreDetailBottomLayout) view.findViewById(R.id.frag_book_main_bottomlayout);

        mViewPager.setViewPagerListener(this);

        // Each key registered here is removed by name in onDestroy; the dispatch for all of them
        // is in onEventListener.
        EventManager.instance.addEventListener("storedatailclicklistener", this, true);
        EventManager.instance.addEventListener("storedetailchangepage", this, true);
        EventManager.instance.addEventListener("storedetailgesutrelistener", this, true);
        EventManager.instance.addEventListener("storedetailseekbarontouch", this, true);
        EventManager.instance.addEventListener("storedetailepubdownload", this, true);
        EventManager.instance.addEventListener("storedetailviewpagerstate", this, true);
        EventManager.instance.addEventListener("storedetailviewinglastpage", this, true);

        isInitView = true;

        // The page is passed as mCurrentPage + 1 because setData expects a one-based page and
        // converts it back to zero-based.
        if (isInitData) {
            setData(this.mTitleNo, this.mArticleNo, this.mCurrentPage + 1, mDetailMainActivity.mContentListVO);
        }

        return view;
    }

    @Override
    public void onPause() {
        // Saves the reading position each time the fragment pauses, but only for content the user
        // may view; any failure is swallowed so pausing cannot crash.
        super.onPause();
        try {
            if (mDetailMainActivity != null &&
                    mDetailMainActivity.mContentListVO != null &&
                    mDetailMainActivity.mContentListVO.getEnableContent()) {
                // The stored page is one-based (mCurrentPage + 1), matching what setData accepts
                // when the article is reopened.
                ArticleState articleState = new ArticleState(ArticleDAO.Service.STORE.getCode(),
                        mTitleNo, mArticleNo, mDetailMainActivity.mContentListVO.title, mDetailMainActivity.mContentListVO.authorName,
                        mDetailMainActivity.mContentListVO.titleThm, 0, 0, mCurrentPage + 1,
                        new Date(), false, mDetailMainActivity.novelEpubType);
                ArticleDAO.getInstance(mDetailMainActivity.getApplicationContext()).margeArticleState(articleState);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void setData(int titleNo, int articleNo, float scroll, ContentListVO articleData) {
        DebugLog.v(TAG, "setData() title = " + titleNo + ", article = " + articleNo + ", position = " + scroll);

        if (!NetworkState.getIns().isNetworkConnected()) {
            try {
                ToastUtil.show(DrasaviaApplication.getIns().getResources().getString(R.string.popup_network_not_available));
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // A detached or finishing fragment has nothing to show, so loading stops here.
        if (getActivity() == null || getActivity().isFinishing()) return;

        // Cancelling the previous article's download first keeps its listener callbacks from
        // refilling the shared reader and page list.
        if (mClientDownload != null) {
            mClientDownload.cancelAllRequests(true);
            mClientDownload = null;
        }

        // The reading direction is kept in preferences so it survives between articles;
        // setOrientation writes it back under the same key.
        StoreCommonData.mIsVerticalMode = PreferenceManager.instance.pref().getBoolean("keystoredetailorientation", false);

        if (mLayoutBottom != null) mLayoutBottom.setMode(StoreCommonData.mIsVerticalMode);

        mTitleNo = titleNo;
        mArticleNo = articleNo;
        // Converts to a zero-based index with a floor of 0: scroll 3.7 gives (int)3.7 - 1 = 2, and
        // scroll 1, 0.5 or 0 gives 0.
        mCurrentPage = ((scroll - 1) <= 0) ? 0 : (int) scroll - 1;
        if (mLayoutBottom != null) {
            // Page-move buttons and the page count stay disabled until showEpub enables them for
            // the newly loaded pages.
            mLayoutBottom.setClickableMoveBtn(false);
            mLayoutBottom.setCountPage(0);
        }

        if (mLayoutTop != null) {
            mLayoutTop.setEnableRefresh(false);
            mLayoutTop.initProgress();
        }

        if (mTweenNextArticle != null) {
            mTweenNextArticle.destroy();
            mTweenNextArticle = null;
        }

        // A previous next-article fade may have left the pager transparent and untouchable, so
        // both are restored here.
        if (mViewPager != null) {
            mViewPager.setAlpha(1.0f);
            mViewPager.setTouchable(true);
        }

        // Without a view only isInitData is set; the ids and page above are already stored, so
        // onCreateView can replay the call.
        if (this.isInitView && articleData != null) {
            if (mReadPopup != null) {
                mReadPopup.setPopupType(true);
                mReadPopup.setData(articleData);
            }

            loadData(articleData);
        } else {
            this.isInitData = true;
        }
    }

    /**
     * Copies the article's display, share and purchase fields, rebuilds the last-page fragment,
     * then decodes the ePub location and key and picks one of three paths: open a cached file, run
     * a full download behind the overlay, or stream.
     */
    private void loadData(ContentListVO articleData) {
        DebugLog.v(TAG, "loadData() vo = " + articleData.toString());

        mArticleName = articleData.article;
        mIsFavorite = articleData.isFavorite;
        mIsBookMark = articleData.isBookmark;

        mShareURL = articleData.shareUrl;
        mShareWord = articleData.shareWord;
        mShareImage = articleData.articleThm;

        mTitleName = articleData.title;
        isPurchase = articleData.isPurchase;
        isFreeContent = articleData.isFreeContent;

        // These two flags set the bottom buttons, decide whether a "move" page is appended, and
        // decide how many marker pages getRealCountItem subtracts.
        mBtnEnablePrev = articleData.hasPrevActicle();
        mBtnEnableNext = articleData.hasNextActicle();

        // Reset so a streaming load for this article may call showEpub again.
        isDidShowEpub = false;

        if (mLayoutTop != null) {
            mLayoutTop.setTitle(mArticleName);
            mLayoutTop.setStateFavorite(mIsFavorite);
            mLayoutTop.setStateBookMark(mIsBookMark);
        }

        // The previous last-page fragment is torn down before a new one is created with this
        // article's next-title and recommendation data.
        if (mLastFragment != null) {
            mLastFragment.onDestroyView();
            mLastFragment = null;
        }

        // The last page shows the next book's thumbnail, or falls back to this article's own
        // thumbnail when none is given.
        String url;
        if (TextUtils.isEmpty(articleData.nextBookThumbnail)) {
            url = articleData.articleThm;
        } else {
            url = articleData.nextBookThumbnail;
        }
        recommendDatas = parserRecommendDatas(articleData.titleRecommendListVO);
        mLastFragment = StoreDetailLastFragment.newInstance(mBtnEnableNext, url, articleData.nextTitle, recommendDatas);

        if (mLayoutBottom != null) {
            mLayoutBottom.setButtonEnablePrev(mBtnEnablePrev);
            mLayoutBottom.setButtonEnableNext(mBtnEnableNext);
            mLayoutBottom.initFabFloating();
        }

        // Articles that cannot be viewed get only an empty reset through initEpub, with no
        // download and no pages.
        if (articleData.getEnableContent()) {
            try {
                String epubURL = DrasaviaUtil.decrypt(articleData.epubCDN);
                String epubKey = DrasaviaUtil.decrypt(articleData.epubDecrypt);

                // Both decoded strings carry a value, then "#", then a numeric code; an input
                // without "#" makes index [1] throw, which the catch below only logs.
                String[] epubURLSplit = epubURL.split("#");
                String[] epubKeySplit = epubKey.split("#");

                final String epubUrl = epubURLSplit[0];
                final String epubDecypt = epubKeySplit[0];
                final long epubCode = Long.valueOf(epubURLSplit[1]);
                final long epubDecryptCode = Long.valueOf(epubKeySplit[1]);

                // The URL and the key must carry the same code; when they differ nothing is opened
                // or downloaded and the pager stays hidden.
                if (epubCode == epubDecryptCode) {
                    // Only encrypted images get the key, which page fragments read statically from
                    // StoreDetailFragment; null switches decryption off for them.
                    if (articleData.imgEncrypted) {
                        StoreDetailFragment.setDecypt(epubDecypt);
                    } else {
                        StoreDetailFragment.setDecypt(null);
                    }

                    final String fileName = EpubManager.getIns().getEpubFilePath(epubUrl);
                    File file = new File(fileName);

                    // A cached file is shown at once: reset, open with the key, build the page
                    // list, then bind the pager, in that order, since each step reads what the
                    // previous one set up.
                    if (file.exists()) {
                        initEpub();
                        openEpub(file, epubDecypt);
                        this.loadEpub(file);
                        this.showEpub();
                    } else {

                        // Any progress UI from the content request is removed before the overlay
                        // or streaming progress takes over.
                        if (mDetailMainActivity != null) {
                            mDetailMainActivity.progressDialogDismiss();
                        }

                        ProgressManager.getIns().hideProgress();

                        // When ads are not skipped, the file is fully downloaded behind the
                        // overlay; otherwise it streams and pages appear as they arrive.
                        if (!articleData.adIgnore) {
                            if (mLayoutDownloader != null) {
                                mLayoutDownloader.setVisibility(View.VISIBLE);
                                setClickableTopBottom(false);

                                // An ad is shown with the download for free content or for either
                                // kind of rental.
                                boolean useAD = articleData.isFreeContent ||
                                        articleData.isRentCurrent ||
                                        articleData.isRentMaster;

                                if (mLayoutTop != null) mLayoutTop.setSubMenuOpen(false);

                                mLayoutDownloader.initStartDownload(
                                        useAD,
                                        Constant.adFiveAppID,
                                        Constant.adFivePopupSlotID,
                                        GlobalInfoUser.userSexChar,
                                        GlobalInfoUser.userBirth);

                                if (useAD) {
                                    NClickUtil.nclick("tw.StoreApp.Detail.AD.Request", "" + mTitleNo, "" + mArticleNo, "", "Five");
                                }
                            }

                            // Storage and connectivity are checked just before downloading; on
                            // failure a toast is shown and the activity closes.
                            if (!checkEnvironment()) {
                                getActivity().finish();
                                return;
                            }
                            logDownloadEpu(epubUrl,epubDecypt);
                            // mDownloadListener opens the file only when the download completes.
                            mClientDownload = EpubManager.getIns().downloadEpub(this.getContext(), epubUrl, epubDecypt, mDownloadListener);

                            // Clears the shared reader and any old pages while the overlay is
                            // visible; the download listener later opens the new file.
                            initEpub();
                        } else {
                            // Here initEpub runs before the download starts, because the streaming
                            // listener opens the reader in onStart and must not find the previous
                            // article's state.
                            initEpub();
                            if (!checkEnvironment()) {
                                getActivity().finish();
                                return;
                            }
                            logDownloadEpu(epubUrl,epubDecypt);
                            mClientDownload = EpubManager.getIns().downloadEpub(this.getContext(), epubUrl, epubDecypt, mStreamingDownloadListener);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.initEpub();
        }
    }
    /**
     * Writes the download URL, key and article names to the debug log at the start of each
     * download.
     */
    private void  logDownloadEpu(String epubUrl,String epubDecypt){
        DebugLog.v("###EpubDownload### ---------- DownLoading ---------- Start ");
        DebugLog.v("###EpubDownload### epubUrl"+epubUrl);
        DebugLog.v("###EpubDownload### epubDecypt"+epubDecypt);
        DebugLog.v("###EpubDownload### mTitleName"+mTitleName);
        DebugLog.v("###EpubDownload### mArticleName"+mArticleName);
        DebugLog.v("###EpubDownload### ---------- DownLoading ---------- End ");
    }
    /**
     * Enables or disables the top and bottom bars together; they are disabled while the downloader
     * overlay covers the page.
     */
    private void setClickableTopBottom(boolean isAble) {

        if (mLayoutTop != null) mLayoutTop.setEnabled(isAble);
        if (mLayoutBottom != null) mLayoutBottom.setEnabled(isAble);
    }

    /**
     * Converts the server's recommendation list into last-page entries; returns null both for a
     * missing list and for an empty one, so callers only need a null check.
     */
    private ArrayList<StoreDetailLastFragment.RecommendData> parserRecommendDatas(ContentListVO.RecListVO vo) {
        if (vo == null) return null;
        ArrayList<StoreDetailLastFragment.RecommendData> arr = new ArrayList<StoreDetailLastFragment.RecommendData>();
        for (int i = 0; i < vo.getCount(); i++) {
            arr.add(new StoreDetailLastFragment.RecommendData(
                    vo.getItem(i).pathThumbnail,
                    vo.getItem(i).title,
                    vo.getItem(i).titleID,
                    vo.getItem(i).directLink));
        }
        return (arr.size() > 0) ? arr : null;
    }

    /**
     * Returns false after showing a long toast: storage is checked first with 150 as the required
     * free size, then the network connection.
     */
    private boolean checkEnvironment() {

        String errorMessage = null;

        if (!FileUtil.checkLocalFreeSize(150)) {
            errorMessage = getResources().getString(R.string.download_list_popup_no_storage_text);
        } else if (!NetworkState.getIns().isNetworkConnected()) {
            errorMessage = getResources().getString(R.string.download_list_popup_no_connect_text);
        }

        if (errorMessage != null) {
            ToastUtil.showLong(errorMessage);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the image-page count once the markers are in the list, which is also the index of
     * the "last" page. With 20 images and a next article the list holds 22 entries, and 22 - 2 =
     * 20; without a next article it holds 21, and 21 - 1 = 20. It returns 0 while no list exists.
     */
    private int getRealCountItem() {
        int count = 0;
        if (StoreCommonData.mArrItemEpubPath != null) {
            // 마지막 페이지는 무조건 더해주기
            // next 가 있으면 두개 더해주기
            return (mBtnEnableNext) ? StoreCommonData.mArrItemEpubPath.size() - 2 : StoreCommonData.mArrItemEpubPath.size() - 1;
        }
        return count;
    }


    /**
     * Clears all shared reader state before a new article: static data, the page list, the
     * adapter's pages and the reader, and hides the pager so no stale page shows.
     */
    private void initEpub() {
        try {
            StoreCommonData.destory();

            // The list is cleared before being dropped because the adapter may still hold the same
            // list object.
            if (StoreCommonData.mArrItemEpubPath != null) {
                StoreCommonData.mArrItemEpubPath.clear();
                StoreCommonData.mArrItemEpubPath = null;
            }

            if (mLayoutNotice != null) mLayoutNotice.changeCurrentPager(false);

            if (mAdapter != null) {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }

            if (mViewPager != null) {
                mViewPager.setVisibility(View.INVISIBLE);
                mViewPager.setAlpha(1f);
            }

            // The old reader is closed and detached from any streaming listener so late item
            // callbacks cannot reload pages for the new article.
            if (StoreCommonData.reader != null) {
                StoreCommonData.reader.close();
                StoreCommonData.reader.setListener(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the ePub with the hex-decoded key into the shared reader; if open() fails it returns
     * quietly, and the later loadEpub on this reader is expected to fail.
     */
    private void openEpub(File epubFile, String epubDecypt) {

        DebugLog.v(TAG, "openEpub() epubFile = " + epubFile);

        try {
            // Page fragments are reset before the new reader replaces the old one.
            StoreDetailFragment.init();
            StoreCommonData.reader = ContentReaderFactory.createReader(epubFile, Utility.hexToByteArray(epubDecypt));
            if (!StoreCommonData.reader.open()) {
                return;
            }
            isOpenEpub = true;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the image paths from the reader, appends the marker pages, and hands the list to the
     * adapter; returns false on a missing root file, an empty list or any exception. Streaming
     * mode calls it repeatedly as items arrive.
     */
    private boolean loadEpub(File epubFile) {

        DebugLog.v(TAG, "loadEpub() epubFile = " + epubFile);

        try {

            String rootFile = EpubManager.getIns().readPathRootFileGson(StoreCommonData.reader);
            if (TextUtils.isEmpty(rootFile)) return false;

            // Replaces the page list with a fresh read each time, so repeated calls do not pile up
            // marker entries.
            StoreCommonData.mArrItemEpubPath = EpubManager.getIns().readArrayImagePathGson(StoreCommonData.reader, rootFile);

            if (StoreCommonData.mArrItemEpubPath == null || StoreCommonData.mArrItemEpubPath.size() <= 0)
                return false;

            DebugLog.v(TAG, "reader.getItemNames().toString() = " + StoreCommonData.reader.getItemNames().toString());

            // A saved page beyond the images is clamped before the markers are added. With 20
            // images and a saved index of 24 the count is 20 - 1 = 19 without a next article, so
            // the page becomes 20, the "last" page once appended; with a next article it is 18 + 1
            // = 19, the final image.
            if (mCurrentPage >= StoreCommonData.mArrItemEpubPath.size())
                mCurrentPage = getRealCountItem() + 1;

            // "last" and "move" are sentinel paths that MyPagerAdapter turns into the last-page
            // fragment and an empty page.
            StoreCommonData.mArrItemEpubPath.add("last");

            if (mBtnEnableNext) StoreCommonData.mArrItemEpubPath.add("move");

            // The page notice gets the image count only, without the marker pages.
            if (mLayoutNotice != null) mLayoutNotice.setCountMaxPage(getRealCountItem());

            // One adapter is kept for the fragment's lifetime; later loads only swap its list and
            // refresh it.
            if (mAdapter == null) {
                mAdapter = new MyPagerAdapter(this.getChildFragmentManager());
            }

            mAdapter.setData(StoreCommonData.mArrItemEpubPath);
            mAdapter.notifyDataSetChanged();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Used when a downloaded file is missing or unreadable: shows an error toast, discards the
     * file so it is not reused as a cached copy, and closes the activity.
     */
    private void epubFileError(String path) {
        try {
            ToastUtil.show(R.string.store_error_file);

            EpubManager.getIns().disposeErrorEpubFile(path);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the adapter and shows the current page, sets the page counts and controls, reapplies
     * the saved orientation, and opens the menu without touching the page notice.
     */
    private void showEpub() {
        DebugLog.v(TAG, "showEpub() mCurrentPage = " + mCurrentPage);

        if (mViewPager != null && mAdapter != null) {
            mViewPager.setAdapter(mAdapter);
            // Both the custom page field and the pager's current item are set, so the two cannot
            // disagree on the starting page.
            mViewPager.setCurrentPage(mCurrentPage);
            mViewPager.setCurrentItem(mCurrentPage);
            mViewPager.setVisibility(View.VISIBLE);
            // Hard dragging on the last page is enabled only when a "move" page follows it.
            mViewPager.setLastPageHardDrag(mBtnEnableNext);
            mViewPager.setTouchable(true);
        }

        if (mLayoutNotice != null) mLayoutNotice.setCurrentPage(mCurrentPage);

        if (mLayoutBottom != null) {
            if (StoreCommonData.mArrItemEpubPath != null) {
                mLayoutBottom.setCountPage(getRealCountItem());
            }

            mLayoutBottom.setCurrentPage(mCurrentPage);
            mLayoutBottom.setClickableMoveBtn(true);
            // The floating favorite button is offered only when the title is not already a
            // favorite.
            mLayoutBottom.enableFabFloating(!mIsFavorite);
        }

        if (mLayoutTop != null) mLayoutTop.setSubMenuOpen(false);

        setOrientation(StoreCommonData.mIsVerticalMode);

        if (mLayoutTop != null) mLayoutTop.setEnableRefresh(true);

        setMenuOnOff(true, false);
    }

    /**
     * The one-argument form also updates the page notice, which showEpub skips by passing false.
     */
    private void setMenuOnOff(boolean isOpen) {
        setMenuOnOff(isOpen, true);
    }

    /**
     * Opens or closes the top and bottom bars together; when asked, the page notice is shown while
     * opening on any page other than the "last" page and hidden in every other case.
     */
    private void setMenuOnOff(boolean isOpen, boolean useFadingWithPageNotice) {

        if (mLayoutTop != null && mLayoutBottom != null) {

            if (mLayoutNotice != null && useFadingWithPageNotice) {
                if (isOpen && StoreCommonData.mArrItemEpubPath != null && mCurrentPage != getRealCountItem()) {
                    mLayoutNotice.changeCurrentPager(true);
                    mLayoutNotice.setCurrentPage(mCurrentPage);
                } else {
                    mLayoutNotice.changeCurrentPager(false);
                }
            }

            // A change is skipped while either bar is still animating, so overlapping open and
            // close animations cannot leave the bars and mIsOpenMenu out of step.
            if (!mLayoutTop.getTweenRunning() && !mLayoutBottom.getTweenRunning() && mIsOpenMenu != isOpen) {
                mIsOpenMenu = isOpen;
                mLayoutTop.setOpenAndClose(mIsOpenMenu);
                mLayoutBottom.setOpenAndClose(mIsOpenMenu);
            }
        }
    }

    /**
     * Lets the pager take a swipe only when the current page is not using its zoomed image; the
     * zoom check is told whether the mode is horizontal. Any failure, such as no adapter yet,
     * falls back to true.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        boolean result = true;
        try {

            int position = mViewPager.getCurrentItem();
            Fragment fragment = mAdapter.getItem(position);

            if (fragment instanceof StoreDetailFragment) {
                result = !((StoreDetailFragment) fragment).getIsInUseZoomImage(!StoreCommonData.mIsVerticalMode);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Applies and saves the reading direction: the pager gets 1 for vertical and 0 for horizontal,
     * the bars and notice switch layout, and pages are rebuilt through notifyDataSetChanged.
     */
    private void setOrientation(boolean isVertical) {
        StoreCommonData.mIsVerticalMode = isVertical;
        if (mViewPager != null)
            mViewPager.setOrientation(StoreCommonData.mIsVerticalMode ? 1 : 0);

        if (mLayoutBottom != null) mLayoutBottom.setMode(StoreCommonData.mIsVerticalMode);
        if (mAdapter != null) mAdapter.notifyDataSetChanged();

        if (mLayoutNotice != null) mLayoutNotice.changeDirectionView(StoreCommonData.mIsVerticalMode);

        PreferenceManager.instance.pref().setBoolean("keystoredetailorientation", StoreCommonData.mIsVerticalMode).save();
    }

    /**
     * Scrolls to a page with animation when it exists, then blocks touch; touch is re-enabled in
     * setData and showEpub.
     */
    public void setCurrentItemViewPager(int position) {
        if (mViewPager != null && mAdapter != null && position < mAdapter.getCount()) {
            mViewPager.setCurrentItem(position, true);
            mViewPager.setTouchable(false);
        }
    }

    /**
     * Maps a tap gesture to a page move and returns 0 when it did not move. Vertical mode accepts
     * keys 10 (back) and 11 (forward), horizontal mode accepts 13 (back) and 12 (forward), and a
     * back move at page 0 returns 0.
     */
    private int actionClickMove(int eventKey) {

        if (StoreCommonData.mIsVerticalMode) {
            if (eventKey == 10 && mCurrentPage - 1 >= 0) {
                setCurrentItemViewPager(mCurrentPage - 1);
            } else if (eventKey == 11) {
                setCurrentItemViewPager(mCurrentPage + 1);
            } else {
                eventKey = 0;
            }
        } else {
            if (eventKey == 13 && mCurrentPage - 1 >= 0) {
                setCurrentItemViewPager(mCurrentPage - 1);
            } else if (eventKey == 12) {
                setCurrentItemViewPager(mCurrentPage + 1);
            } else {
                eventKey = 0;
            }
        }

        return eventKey;
    }

    @Override
    public void onEventListener(String key, Object value) {

        if (key.equals("storedetailgesutrelistener")) {
            // Taps are ignored while the pager reports state 1.
            if (mStateViewPager == 1) return;

            int action = (Integer) value;

            // A tap that did not turn a page first closes an open sub-menu; otherwise it toggles
            // the bars.
            if (actionClickMove(action) == 0) {

                if ((mLayoutTop != null && mLayoutTop.getIsSubMenuOpen())) {
                    mLayoutTop.setSubMenuOpen(false);
                } else {
                    setMenuOnOff(!mIsOpenMenu);
                }

            }
        } else if (key.equals("storedetailseekbarontouch")) {

            boolean isTurch = (Boolean) value;

            // While the seek bar is touched the pager is removed from layout and only the page
            // notice shows; on release the pager returns at the chosen mCurrentPage.
            if (isTurch) {
                if (mCurrentPage != getRealCountItem() && mLayoutNotice != null) {
                    mLayoutNotice.changeCurrentPager(true);
                }
                if (mViewPager != null) mViewPager.setVisibility(View.GONE);
            } else {
                if (mLayoutNotice != null && !mIsOpenMenu) mLayoutNotice.changeCurrentPager(false);
                if (mViewPager != null && mViewPager.getVisibility() == View.GONE) {
                    mViewPager.setVisibility(View.VISIBLE);
                    mViewPager.setCurrentItem(mCurrentPage);
                }
            }

        } else if (key.equals("storedetailchangepage")) {

            // Page changes arrive with a type: 1 updates the bottom bar and may start the next
            // article, and 2 comes with a visibility flag for the pager.
            final ChangePageData data = (ChangePageData) value;

            mCurrentPage = data.position;
            // The page notice is updated for image pages only, never for the "last" page.
            if (mLayoutNotice != null && StoreCommonData.mArrItemEpubPath != null && mCurrentPage != getRealCountItem())
                mLayoutNotice.setCurrentPage(mCurrentPage);

            // The floating favorite button appears only on the "last" page.
            if (StoreCommonData.mArrItemEpubPath != null && mCurrentPage == getRealCountItem()) {
                if (mLayoutBottom != null) mLayoutBottom.showFabFloating();
            } else {
                if (mLayoutBottom != null) mLayoutBottom.hideFabFloating();
            }

            if (data.typeAt == 1 && mLayoutBottom != null && data.position != mLayoutBottom.getCurrentPage()) {
                mLayoutBottom.setCurrentPage(mCurrentPage);
                // Reaching the final index, which is the "move" page when a next article exists,
                // fades the pager out over 500 ms and requests the next article.
                if (mBtnEnableNext && data.position == StoreCommonData.mArrItemEpubPath.size() - 1) {

                    mTweenNextArticle = TweenManager.instance.create(true);
                    mTweenNextArticle.setTarget(mViewPager)
                            .setAlpha(1.0f, 0f)
                            .setDuration(500)
                            .setInterpolator(new Tween.QuintEaseIn())
                            .start();

                    if (mLayoutNotice != null) mLayoutNotice.changeCurrentPager(false);

                    movePage(true);
                } else if (data.position != 0 && data.position != getRealCountItem()) {
                    setMenuOnOff(false);
                }
            }

            if (data.typeAt == 2) {

                if (mLayoutNotice != null) {
                    if (data.position == getRealCountItem()) {
                        mLayoutNotice.changeCurrentPager(false);
                    } else {
                        mLayoutNotice.changeCurrentPager(true);
                    }
                }

                if (mViewPager != null) {
                    // A true trans value shows the pager at the current page; false removes it
                    // from layout.
                    if (data.trans) {
                        mViewPager.setVisibility(View.VISIBLE);
                        mViewPager.setCurrentItem(mCurrentPage);
                    } else {
                        mViewPager.setVisibility(View.GONE);
                    }
                }
            }

            // The bars are reopened on the first page and on the "last" page.
            if (data.position == 0 || data.position == getRealCountItem()) {
                setMenuOnOff(true);
            }

        } else if (key.equals("storedatailclicklistener")) {

            // Clicks within 500 ms of the previous one are dropped, so one tap cannot, for
            // example, request two articles.
            if (!DrasaviaUtil.enableClickFastCheck(500)) return;

            switch ((Integer) value) {
                case R.id.book_detail_top_layout_sub_menu:
                    if (mLayoutTop != null) mLayoutTop.setSubMenuOpen(!mLayoutTop.getIsSubMenuOpen());
                    break;
                case R.id.book_detail_top_layout_refresh:
                    NClickUtil.nclick("tw.storeApp.Detail.Header.ReloadBT", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
                    // Reload asks the activity to fetch the same content again, which comes back
                    // through setData.
                    mDetailMainActivity.requestContent();
                    break;

                case R.id.layout_book_detail_top_button_favorite:
                    // The header button passes true and the floating button false; this only
                    // changes which analytics event is sent.
                    sendStateFavorite(true);
                    break;
                case R.id.layout_book_detail_top_button_bookmark:
                    sendStateBookmark();
                    break;
                case R.id.layout_book_detail_bottom_layout_prev: {
                    if (mLayoutNotice != null) mLayoutNotice.changeCurrentPager(false);

                    NClickUtil.nclick("tw.storeApp.Detail.Footer.ReviousBT", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
                    movePage(false);
                }
                break;
                case R.id.layout_book_detail_bottom_layout_next: {
                    if (mLayoutNotice != null) mLayoutNotice.changeCurrentPager(false);

                    NClickUtil.nclick("tw.storeApp.Detail.Footer.ForwardBT", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
                    movePage(true);
                }
                break;
                case R.id.layout_book_detail_bottom_share:
                    NClickUtil.nclick("tw.storeApp.Detail.Footer.ShareBT", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
                    startShare();
                    break;
                case R.id.layout_book_detail_bottom_layout_crosswise: {
                    // The mode is flipped first and setOrientation then saves and applies it, so
                    // the analytics label matches the new direction.
                    StoreCommonData.mIsVerticalMode = !StoreCommonData.mIsVerticalMode;
                    NClickUtil.nclick("tw.storeApp.Detail.Footer.ChangeDirection", String.valueOf(mArticleNo), String.valueOf(mTitleNo), (StoreCommonData.mIsVerticalMode) ? "UTD" : "LTR");
                    setOrientation(StoreCommonData.mIsVerticalMode);
                }
                break;
                case R.id.frag_book_last_recomment_1_layout:
                    processRecommendClick(0);
                    break;
                case R.id.frag_book_last_recomment_2_layout:
                    processRecommendClick(1);
                    break;
                case R.id.frag_book_last_recomment_3_layout:
                    processRecommendClick(2);
                    break;
                // The next button on the "last" page follows the same path as the bottom bar's
                // next button.
                case R.id.frag_book_last_layout_next:
                    if (mLayoutNotice != null) mLayoutNotice.changeCurrentPager(false);

                    NClickUtil.nclick("tw.storeApp.Detail.LastPage.ForwardBT", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
                    movePage(true);
                    break;

                // The downloader's complete button is the step that shows unpurchased content
                // after the full download, removing the overlay and re-enabling the bars first.
                case R.id.layout_book_detail_downloader_layout_complete:
                    if (mLayoutDownloader != null) {

                        mLayoutDownloader.setVisibility(View.GONE);
                        setClickableTopBottom(true);

                    }
                    this.showEpub();
                    break;
                case R.id.layout_book_detail_bottom_img_fab_floating:
                    sendStateFavorite(false);
                    break;
                default:
                    break;
            }
        } else if (key.equals("storedetailviewpagerstate")) {
            // Dragging hides the bars unless the current page is the "last" page.
            mStateViewPager = (int) value;
            if (mStateViewPager == 1) {
                if (mCurrentPage != getRealCountItem()) {
                    setMenuOnOff(false);
                }
            }
        } else if (key.equals("storedetailviewinglastpage")) {
            NClickUtil.nclick("tw.storeApp.Detail.LastPage.viewDidAppear", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
        }
    }

    /**
     * Returns the recommendation at the index, or null when the list is missing or shorter.
     */
    private StoreDetailLastFragment.RecommendData getRecommendData(int index) {

        if (recommendDatas != null && recommendDatas.size() > index) {
            return recommendDatas.get(index);
        }

        return null;
    }

    /**
     * A direct link wins over a title id; either path opens the target and closes this activity,
     * and an entry with neither does nothing.
     */
    private void processRecommendClick(int index) {
        StoreDetailLastFragment.RecommendData data = getRecommendData(index);
        if (data == null) return;
        if (!TextUtils.isEmpty(data.linkDirect)) {
            try {
                NClickUtil.nclick("tw.storeApp.Detail.Recommend" + index, "" + mArticleNo, "" + mTitleNo, "D");
                ActivityUtil.startUrlScheme(getContext(), data.linkDirect);
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (data.noTitle > 0) {
            try {
                NClickUtil.nclick("tw.storeApp.Detail.Recommend" + index, "" + mArticleNo, "" + mTitleNo, "" + data.noTitle);

                ActivityUtil.startActivityStoreArticleList(getContext(), data.noTitle);
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the activity for the previous or next article and locks the move buttons and pager
     * until setData and showEpub release them.
     */
    private void movePage(boolean isNext) {
        ProgressManager.getIns().hideProgress();
        if (mDetailMainActivity != null) {
            mDetailMainActivity.requestContent(isNext);
        }
        if (mLayoutBottom != null) {
            mLayoutBottom.setClickableMoveBtn(false);
        }
        if (mViewPager != null) {
            mViewPager.setTouchable(false);
        }
    }

    /**
     * Builds the share URL, appending the app's share parameter only when the URL already contains
     * a query string, then opens the share dialog.
     */
    private void startShare() {
        DrasaviaUtil.ShareType shareType = DrasaviaUtil.ShareType.STORE_ARTICLE;
        String shareString = "";

        try {
            shareString = mShareURL;
            // A null share URL throws here and is only logged, so the dialog opens with an empty
            // share string.
            if (mShareURL.contains("?"))
                shareString += GlobalInfoPath.APP_SHARE_PARAM;
        } catch (Exception e) {
            e.printStackTrace();
        }

        DrasaviaUtil.showShareDialogFragment(getContext(), mShareImage, mTitleNo, mTitleName, mArticleName, shareString, mShareWord, shareType, NClickUtil.SHARE_TAG_PREFIX_DETAILMENU, mArticleNo, 2);
    }

    /**
     * Requests the opposite of the current favorite state; the callback updates the UI only when
     * the returned state differs, and always clears the progress and the busy flag.
     */
    private void sendStateFavorite(final boolean isMenu) {

        if (mIsNetworking) return;
        mIsNetworking = true;

        ProgressManager.getIns().showProgress(getActivity());

        DrasaviaUtil.setStoreStateFavorite(!mIsFavorite, getActivity(), mTitleNo, new DrasaviaUtil.ReturnBooleanListener() {
            @Override
            public void returnValue(boolean result) {
                if (mIsFavorite != result) {
                    Intent intent = new Intent();
                    intent.putExtra("articleFav", result);
                    // The new favorite state is sent to the caller as an activity result and
                    // broadcast to other listeners.
                    getActivity().setResult(Activity.RESULT_OK, intent);

                    EventManager.instance.dispatcher("setstorefavorite", result);

                    if (mLayoutTop != null) mLayoutTop.setStateFavorite(result);
                    if (mLayoutBottom != null) mLayoutBottom.enableFabFloating(!result);
                    if (result) ToastUtil.show(R.string.toast_add_favorite);
                    mIsFavorite = result;
                    // Header toggles log both on and off; the floating button logs only when a
                    // favorite is added.
                    if (isMenu) {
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
     * Requests the opposite bookmark state at the current page, sent one-based, following the same
     * busy-flag and progress rules as sendStateFavorite.
     */
    private void sendStateBookmark() {

        if (mIsNetworking) return;
        mIsNetworking = true;

        ProgressManager.getIns().showProgress(getActivity());

        DrasaviaUtil.setStoreStateBookmark(!mIsBookMark, getActivity(), mTitleNo, mArticleNo, 1 + mCurrentPage, new DrasaviaUtil.ReturnBooleanListener() {

            @Override
            public void returnValue(boolean result) {
                if (mIsBookMark != result) {

                    if (mLayoutTop != null) mLayoutTop.setStateBookMark(result);
                    mIsBookMark = result;
                    if (result) ToastUtil.show(R.string.toast_add_bookmark);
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
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Releases everything in one try block: event listeners, any running download, child layouts,
     * shared static data, the last page, the pager listener, the adapter and the popup.
     */
    @Override
    public void onDestroy() {

        try {
            EventManager.instance.removeEventListener("storedatailclicklistener");
            EventManager.instance.removeEventListener("storedetailchangepage");
            EventManager.instance.removeEventListener("storedetailgesutrelistener");
            EventManager.instance.removeEventListener("storedetailseekbarontouch");
            EventManager.instance.removeEventListener("storedetailviewpagerstate");
            EventManager.instance.removeEventListener("storedetailepubdownload");
            EventManager.instance.removeEventListener("storedetailviewinglastpage");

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

            // The static reader data is shared across instances, so it is cleared here as well as
            // at the start of each load.
            StoreCommonData.destory();

            if (mLastFragment != null) {
                mLastFragment.onDestroyView();
                mLastFragment = null;
            }

            if (mViewPager != null) {
                mViewPager.setViewPagerListener(null);
                mViewPager = null;
            }

            if (mAdapter != null) {
                mAdapter.destroy();
                mAdapter = null;
            }

            if (mReadPopup != null) {
                mReadPopup.destroy();
                mReadPopup = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Always returns false, leaving the back key to the caller.
     */
    public boolean onBackKeyDown() {
        return false;
    }

    //Adapter
    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The shared page list, including the "last" and "move" markers; it is the same list
         * object that StoreCommonData.mArrItemEpubPath points to.
         */
        ArrayList<String> mPathListImage;
        /**
         * Caches image-page fragments by position so repeated getItem calls reuse them; entries
         * are dropped when the pager destroys a position.
         */
        HashMap<Integer, Fragment> mHashFragment = new HashMap<>();

        public void setData(ArrayList<String> pathList) {
            mPathListImage = pathList;
        }

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns an empty Fragment for "move", the shared mLastFragment for "last", and a cached
         * or new image fragment for each other path; returns null when there is no list.
         */
        @Override
        public Fragment getItem(int position) {

            if (mPathListImage != null && mPathListImage.size() > 0) {

                Fragment fragment = null;

                if (mPathListImage.get(position).equals("move")) {
                    fragment = new Fragment();
                } else if (mPathListImage.get(position).equals("last")) {
                    fragment = mLastFragment;
                } else {

                    if (mHashFragment != null) fragment = mHashFragment.get(position);

                    if (fragment == null) fragment = StoreDetailFragment.newInstance(mPathListImage.get(position));

                }

                // Marker fragments are cached too, so a rebuilt last-page fragment only takes
                // effect after the cache is cleared, as initEpub does through clear().
                if (mHashFragment != null) mHashFragment.put(position, fragment);

                return fragment;
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            return (mPathListImage != null) ? mPathListImage.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, which is how
            // orientation changes and new page lists reach the views.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            if (mHashFragment != null) mHashFragment.remove(position);
        }

        /**
         * Clears and drops both the list and the cache; the adapter is not used afterwards.
         */
        public void destroy() {
            if (mPathListImage != null) {
                mPathListImage.clear();
                mPathListImage = null;
            }
            if (mHashFragment != null) {
                mHashFragment.clear();
                mHashFragment = null;
            }
        }

        /**
         * Empties the list and the cache but keeps the adapter usable for the next article;
         * because the list is shared, this also empties StoreCommonData's list.
         */
        public void clear() {
            if (mPathListImage != null) mPathListImage.clear();
            if (mHashFragment != null) mHashFragment.clear();
        }
    }

    @Override
    public void rewardMovieComplete() {

    }

    /**
     * Listener for the full download behind the overlay; the file is opened only once the download
     * completes.
     */
    EpubManager.EpubFileDownloadListener mDownloadListener = new EpubManager.EpubFileDownloadListener() {

        // Temporary path from onStart, unregistered once the download completes.
        String tempFilePath = null;

        @Override
        public void onStart(String epubPath, String epubDecypt) {
            super.onStart(epubPath, epubDecypt);
            tempFilePath = epubPath;

            // keep the partial file registered for 10 days
            SavedFilesInfoDAO.getIns().renewFilePath(tempFilePath, System.currentTimeMillis() + 864000000L);

            if (mLayoutDownloader != null) {
                mLayoutDownloader.startDownload();
            }
        }

        @Override
        public void onComplete(final File epubFile, String epubDecypt) {
            super.onComplete(epubFile, epubDecypt);

            // The temporary path is removed from the saved-file records now that the final file
            // exists.
            SavedFilesInfoDAO.getIns().removeFilePath(tempFilePath);

            if (isFreeContent) {
                ApiUtil.getIns().setMediadoCount(mTitleNo, mArticleNo);
            }

            // If the screen closed during the download, the file is discarded instead of opened.
            if (getActivity() == null || getActivity().isFinishing()) {
                EpubManager.getIns().disposeErrorEpubFile(epubFile.getAbsolutePath());
            } else {

                openEpub(epubFile, epubDecypt);

                if (epubFile.exists()) {
                    // The finished file is recorded with the same 10-day expiry as the partial
                    // file (864,000,000 ms).
                    SavedFilesInfoDAO.getIns().renewFilePath(epubFile.getAbsolutePath(), System.currentTimeMillis() + 864000000L);
                } else {
                    epubFileError(epubFile.getAbsolutePath());
                    return;
                }

                // A file that does not parse is discarded and the activity closes, so it is not
                // used as a cached copy next time.
                if (!loadEpub(epubFile)) {
                    epubFileError(epubFile.getAbsolutePath());
                    return;
                }


                // Purchased content is shown at once; otherwise the overlay switches to its
                // complete state and waits for the user's button.
                if (isPurchase) {
                    if (mLayoutDownloader != null) {
                        mLayoutDownloader.setVisibility(View.GONE);
                        setClickableTopBottom(true);
                    }
                    showEpub();
                } else {
                    if (mLayoutDownloader != null) mLayoutDownloader.completeDownload();
                }

            }
        }

        @Override
        public void onFailure(String epubPath, String epubDecypt) {
            // The download failed, so the activity closes.
            super.onFailure(epubPath, epubDecypt);
            EpubManager.getIns().disposeErrorEpubFile(epubDecypt);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        // Forwards byte progress to the overlay.
        @Override
        public void onProgress(long loadedEnd, long totalEnd) {
            super.onProgress(loadedEnd, totalEnd);

            if (mLayoutDownloader != null) {
                mLayoutDownloader.setProgress(loadedEnd, totalEnd);
            }
        }
    };

    /**
     * Item count at the last page refresh during streaming; reset when a stream starts.
     */
    int cntPages = 0;
    /**
     * Listener for streaming downloads: the reader opens the file as soon as it starts and pages
     * are shown while it is still downloading, with progress shown in the top bar.
     */
    EpubManager.EpubFileDownloadListener mStreamingDownloadListener = new EpubManager.EpubFileDownloadListener() {

        String tempFilePath = null;

        @Override
        public void onStart(String epubPath, final String epubDecypt) {
            super.onStart(epubPath, epubDecypt);
            tempFilePath = epubPath;

            // Recorded with the same 10-day expiry used for the full download.
            SavedFilesInfoDAO.getIns().renewFilePath(tempFilePath, System.currentTimeMillis() + 864000000L);

            final File file = new File(epubPath);

            // The reader is opened on the partial file, and further items are reported through the
            // listener set below.
            openEpub(file, epubDecypt);

            cntPages = 0;

            if (StoreCommonData.reader != null) {
                StoreCommonData.reader.setListener(new ContentReader.Listener() {
                    @Override
                    public void onAddItem(int i) {
                        // Refreshes only after more than MIN_PAGES new items: from 0, items 1 to 5
                        // are ignored, item 6 refreshes and sets the count to 6, and the next
                        // refresh comes at 12.
                        if (i - cntPages <= MIN_PAGES) return;

                        cntPages = i;

                        DebugLog.v(TAG, "onAddItem() i = " + i);

                        // Each refresh rebuilds the page list, but only the first successful one
                        // shows the pager.
                        if (StoreDetailMainFragment.this.loadEpub(file) && !isDidShowEpub) {
                            isDidShowEpub = true;
                            StoreDetailMainFragment.this.showEpub();
                        }
                    }
                });

                // If more than MIN_PAGES items are already readable when the stream starts, the
                // pages are shown without waiting for an item callback.
                if (StoreCommonData.reader.getItemCount() > MIN_PAGES) {
                    if (StoreDetailMainFragment.this.loadEpub(file) && !isDidShowEpub) {
                        isDidShowEpub = true;
                        StoreDetailMainFragment.this.showEpub();
                    }
                }
            }

            if (mLayoutTop != null) mLayoutTop.startProgress();
        }

        @Override
        public void onComplete(File epubFile, String epubDecypt) {
            super.onComplete(epubFile, epubDecypt);

            SavedFilesInfoDAO.getIns().removeFilePath(tempFilePath);

            if (epubFile.exists()) {
                SavedFilesInfoDAO.getIns().renewFilePath(epubFile.getAbsolutePath(), System.currentTimeMillis() + 864000000L);
            }

            // A final load picks up the remaining pages, and it also shows the pager when the file
            // never passed the MIN_PAGES threshold.
            if (StoreDetailMainFragment.this.loadEpub(epubFile) && !isDidShowEpub) {
                isDidShowEpub = true;
                StoreDetailMainFragment.this.showEpub();
            }

            if (mLayoutTop != null) mLayoutTop.completeProgress();
        }

        @Override
        public void onProgress(long loadedEnd, long totalEnd) {
            super.onProgress(loadedEnd, totalEnd);

            // Byte progress goes to the top bar's progress indicator, since streaming mode has no
            // overlay.
            if (mLayoutTop != null) mLayoutTop.setProgressValue(loadedEnd, totalEnd);
        }
    };
}
