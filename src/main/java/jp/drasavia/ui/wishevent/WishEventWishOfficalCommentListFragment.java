/*
 * Shows the comments of one wish-event title in a ListView, with tabs for latest, best and
 * official comments. onCreateView reads the title number, builds the list with a clickable header
 * image and two adapters, and calls initData. initData goes through loadComment, which fetches the
 * article info when the hosting WishEventActivity has none and loads the header image, then
 * getWishEventCommentList requests a page for the current mSortInt. Replies arrive in
 * EventGetWishListenerOnRefresh on the UI thread, which fills the adapter in use and updates the
 * paging state that later scroll loads read. Tab clicks and comment actions call reload, which
 * resets paging and swaps in a new listener so replies to earlier requests are dropped.
 */
package jp.drasavia.ui.wishevent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.core.EventListener;
import jp.drasavia.core.GlobalInfoPath;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.data.ArticleList;
import jp.drasavia.data.WishListVO;
import jp.drasavia.manager.ConnectManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.ui.comment.CommentCustomDialog;
import jp.drasavia.plus.ui.comment.CommentHistoryActivity;
import jp.drasavia.plus.ui.comment.ICommentClickListener;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.dialog.WebViewDialogFragment;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.plus.ui.setting.LoginActivity;
import jp.drasavia.plus.ui.setting.NoticeActivity;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.MemoryUtil;
import jp.drasavia.utils.NetworkUtil;
import jp.drasavia.utils.ToastUtil;

import tw.drasavia.R;

public class WishEventWishOfficalCommentListFragment extends BaseFragment implements View.OnClickListener,ICommentClickListener{

    /**
     * Adapter used for the latest (0) and best (1) sorts; the official sort (2) uses the adapter
     * below, and every branch on mSortInt picks between the two.
     */
    private WishEventWishListAdaptor			mWishEventWishListAdaptor;
	private WishEventWishOfficeListAdaptor 		mWishEventWishOfficeListAdaptor;

	private ListView		mWishList;
    /**
     * Page number; only the best sort sends it to the server and only that sort advances it from a
     * reply, while the other sorts page with lastWishNo.
     */
    private int             currentPageNo = 1;
    private int             totalPageCount;
    /**
     * Cursor from the last reply, sent with latest and official requests; reload resets it to 0 so
     * the first page is fetched again.
     */
    private int             lastWishNo = 0;
    /**
     * Server flag for more data; loadComment refuses to request the latest or official sort while
     * it is false, but ignores it for the best sort.
     */
    private boolean         isMoreData = true;
    /**
     * True while a request is in flight, so onScroll does not start a second page load; the reply
     * or an article-load error clears it.
     */
    private boolean			mIsUpdating = false;
    /**
     * Set before a fresh load; the next accepted reply refreshes the tab images, scrolls to the
     * top and clears it.
     */
    private boolean         mIsScrollToTop = false;
    /**
     * Article data whose weimg2 is loaded into the header image and whose weurl2 opens when the
     * header is tapped.
     */
    private ArticleListVO   mArticleListVO;
    /**
     * The only listener whose replies are applied; reload replaces it, and the check in the
     * listener drops replies that arrive for an older instance.
     */
    private EventGetWishListenerOnRefresh mEventGetWishListenerOnRefresh;
    /**
     * Copy of the loaded header bitmap that keyImage displays.
     */
    public  Bitmap mBackgroundBitMap;
    /**
     * Header view of the list; being a header, it sits at list position 0.
     */
    private ImageView keyImage;

    private ImageView mOfficalBtn;
    private ImageView mLatestBtn;
    private ImageView mBestBtn;

    private int             mTitleNo;
    private String 			mChkAuth = "N";
    /**
     * Current tab: 0 latest, 1 best, 2 official, matching the TAB_INDEX constants below.
     */
    public  int 			mSortInt = 0;
    private static final int TAB_INDEX_LASTEST = 0;
    private static final int TAB_INDEX_GOOD = 1;
    private static final int TAB_INDEX_OFFICAL = 2;
    /**
     * Pixels the first row's top must move, while the first visible row stays the same, before
     * onScroll counts it as a scroll direction.
     */
    private static final int DIRECTION_CHANGE_THRESHOLD = 1;
    private  BaseActivity  mActivity;
    private  WishListVO    mWishListVO;
    /**
     * latestresdt from the last latest-sort reply, compared with the saved click time to pick the
     * official tab's new or not-new image.
     */
    private  String 		  laseTime;

    /**
     * False until the first onScroll, so hideFab is not called before mPrevPosition and mPrevTop
     * hold real values.
     */
    private boolean mUpdated;
    private int mPrevPosition;
    private int mPrevTop;

    /**
     * True once the header image is set; loadComment calls setKeyImage only while false, and a
     * failed load leaves it false so the next load retries.
     */
    private boolean isSetterKeyImage = false;

    /**
     * Only the title number goes into the arguments; onCreateView reads it back from there or from
     * saved state.
     */
    public static final  WishEventWishOfficalCommentListFragment  newInstance(Context context,ArticleList articlevo){
        WishEventWishOfficalCommentListFragment f = new WishEventWishOfficalCommentListFragment();
        final Bundle args = new Bundle();
        args.putInt("titleNo", articlevo.getTitleInfo().titleNo);
        f.setArguments(args);
        return f;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Detaches the adapter and scroll listener and drops both adapters; a late reply then fails
     * the adapter null check in the listener and is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        MemoryUtil.clear(mBackgroundBitMap);

        if (mWishList != null) {
            mWishList.setAdapter(null);
            mWishList.setOnScrollListener(null);
        }

        mWishEventWishListAdaptor     = null;
        mWishEventWishOfficeListAdaptor = null;



        if(mBackgroundBitMap != null)
            mBackgroundBitMap.recycle();
        if(keyImage != null)
            keyImage.setImageDrawable(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Saved state takes precedence over the arguments; onSaveInstanceState writes the same
        // key.
        if(savedInstanceState != null){
            mTitleNo = savedInstanceState.getInt("titleNo");
        }else
        {
            mTitleNo = getArguments().getInt("titleNo");
        }


        mActivity = (BaseActivity)getActivity();

        mEventGetWishListenerOnRefresh = new EventGetWishListenerOnRefresh();
        View v = inflater.inflate(R.layout.wish_event_coment_list, container, false);

        // WishListView
        mWishList = (ListView)v.findViewById(R.id.refresh_list);
        mWishList.setCacheColorHint(0);
        // Universal Image Loader's PauseOnScrollListener with pauseOnScroll false and pauseOnFling
        // true pauses image loading only during flings; the overrides call super first to keep
        // that behaviour.
        mWishList.setOnScrollListener(new PauseOnScrollListener(ListImageLoader.getInstance(), false, true) {

            @Override
            public void onScroll(AbsListView view, int fvi, int vic, int tic) {
                super.onScroll(view, fvi, vic, tic);
                // load the next page when the list nears its end
                if (view.getFirstVisiblePosition() != 0){
                    if (!mIsUpdating){
                        // Loads the next page when the last visible row is within five of the end,
                        // e.g. fvi 20 plus vic 5 is 25, which is more than 30 minus 6, so page
                        // currentPageNo + 1 is requested.
                        if ((fvi + vic) > (tic - 6) && currentPageNo < totalPageCount){
                            loadComment(currentPageNo + 1, false);
                        }
                    }
                }

                // changed starts true so a move to a different first row always counts, with no
                // threshold check.
                boolean changed = true, down = true;

                View topChild = view.getChildAt(0);
                int topOfFirstVisibleItem = 0;
                if (topChild != null) {
                    topOfFirstVisibleItem = topChild.getTop();
                }

                // show or hide the floating button depending on the scroll direction
                if (mPrevPosition == fvi) {
                    // Within the same first row, a top going from -40 to -45 means the content
                    // moved up, so down is true and the 5 px change exceeds the threshold.
                    down = topOfFirstVisibleItem < mPrevTop;
                    changed = Math.abs(mPrevTop - topOfFirstVisibleItem) > DIRECTION_CHANGE_THRESHOLD;
                } else {
                    down = fvi > mPrevPosition;
                }

                // Only the first callback is skipped; after that every direction change is passed
                // to the activity's floating button.
                if (changed && mUpdated){
                    ((WishEventActivity)getActivity()).hideFab(down);
                }
                mPrevPosition = fvi;
                mPrevTop = topOfFirstVisibleItem;
                mUpdated = true;

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }
        });

        // Built in code and added as a header before any adapter is set; setSelection(0) in the
        // listener scrolls back to it.
        keyImage = new ImageView(getActivity());
        keyImage.setScaleType(ImageView.ScaleType.FIT_XY);
        keyImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                DialogActivity.startActivity(getActivity(), WebViewDialogFragment.newInstance(mArticleListVO.weurl2, false), false, true);
            }
        });
        mWishList.addHeaderView(keyImage);

        mWishEventWishOfficeListAdaptor = new WishEventWishOfficeListAdaptor(getActivity(), this);
        mWishEventWishListAdaptor = new WishEventWishListAdaptor(getActivity(), this);


        // mSortInt is public and may be set before the view is created, so the starting adapter
        // follows it; official uses its own adapter.
        if(mSortInt == 2){

        mWishList.setAdapter(mWishEventWishOfficeListAdaptor);

        }else{
            mWishList.setAdapter(mWishEventWishListAdaptor);
        }

        mOfficalBtn = (ImageView)v.findViewById(R.id.official_bt);
        mLatestBtn  = (ImageView)v.findViewById(R.id.latest_bt);
        mBestBtn    = (ImageView)v.findViewById(R.id.best_bt);

        mOfficalBtn.setOnClickListener(this);
        mLatestBtn.setOnClickListener(this);
        mBestBtn.setOnClickListener(this);

        // Marks the first load so its reply sets the tab images and scrolls to the top.
        mIsScrollToTop = true;
        initData(currentPageNo);


        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("titleNo", mTitleNo);

    }

    /**
     * Loads weimg2 asynchronously; on success it copies the bitmap, sizes the header to the screen
     * width and shows the copy, and on failure it leaves the flag false so a later load retries.
     */
    public void setKeyImage(){

        ListImageLoader.getInstance().loadImage(mArticleListVO.weimg2
                , new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String source, View arg1) {
                    }

                    @Override
                    public void onLoadingFailed(String source, View arg1, FailReason arg2) {
                        isSetterKeyImage = false;
                    }

                    @Override
                    public void onLoadingComplete(String source, View arg1,
                            Bitmap bitmap) {

                        // Full-size copy with no matrix; the header shows this copy, not the
                        // bitmap handed to the listener.
                        mBackgroundBitMap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), null, false);
                        setKeyBannerImgeSize(bitmap, keyImage);
                        keyImage.setImageBitmap(mBackgroundBitMap);
                        isSetterKeyImage = true;


                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                    }
                });

    }

    /**
     * Saves the current time under tag in setting.dat in the same yyyy-MM-dd HH:mm:ss format that
     * isNewFlg parses back.
     */
    private void clearNew(String tag){
        CharSequence mActivityTime = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance());
        PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref("setting.dat");
                    pref.setString(tag,mActivityTime.toString());
                    pref.save();

    }



    /**
     * Returns true when no click time is saved for tagname or the server time is strictly later
     * than it; returns false for an empty server date, a parse failure or a server time equal to
     * or before the click.
     */
    private boolean isNewFlg(String fireBaseDate,String tagname) {

        boolean newFlg = true;
        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss");
            Log.e("WISH TEST", fireBaseDate);
            // The server time uses comma-separated fields, unlike the dash-and-colon format of the
            // saved click time; a value that does not match throws and the catch returns false.
            Date noticedate = simpleDateFormat.parse( fireBaseDate);


            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (fireBaseDate != null && !"".equals(fireBaseDate))  {

                String clickdateStr = PreferenceManager.instance.pref("setting.dat").getString(tagname, null);
                if(clickdateStr != null && !"".equals( clickdateStr)){
                        Date clickdate = sdf.parse( clickdateStr );
                        // Date.after is strict, so a server time equal to the saved click time
                        // counts as not new.
                        if(noticedate.after(clickdate) == true){
                          newFlg = true;

                        }else{
                          newFlg = false;
                        }
                }
            }else{
                newFlg = false;
            }

        }catch(Exception e){
            e.printStackTrace();
            newFlg = false;
        }
        return newFlg;
    }

    @Override
    public void onClick(View arg0) {
            // Each tab acts only when it is not already selected; mSortInt must be set before
            // reload, because reload picks the adapter and request from it.
            switch (arg0.getId()) {

                case R.id.latest_bt:
                    if(mSortInt != TAB_INDEX_LASTEST){
                        mSortInt = 0;

                        mIsScrollToTop = true;
                        reload();
                        setCurrentMenu();
                    }

                    break;

                case R.id.best_bt:
                    if(mSortInt != TAB_INDEX_GOOD){
                        mSortInt = 1;

                        mIsScrollToTop = true;
                        reload();
                        setCurrentMenu();
                    }
                    break;

                case R.id.official_bt:

                    if(mSortInt != TAB_INDEX_OFFICAL){

                        // Records when the official tab was opened so its new mark is cleared
                        // until the server reports a later time.
                        clearNew("wishviewNewMark");

                        mSortInt = 2;
                        mIsScrollToTop = true;
                        reload();
                        setCurrentMenu();
                    }

                    break;
            }
        }


        /**
         * Needs login, else opens login with request code 6; on success it shows a toast and
         * reloads from the top, on error it shows the already-hidden toast.
         */
        public void addCommnetBlock(final int commentNo) {
        if (DrasaviaState.isLogin) {
            NetworkUtil.sendCommnetBlock(commentNo,  new EventListener.EventCommonListener() {
                @Override
                public void onComplete() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(R.string.popup_comment_invisible_complete);
                            mIsScrollToTop = true;
                            reload();
                        }
                    });
                }

                @Override
                public void onError(String errorMsg) {
                    super.onError(errorMsg);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(R.string.popup_comment_invisible_already);
                            }
                        });
                }

            });

        } else {
            startLoginActivity(6);
        }

    }

    /**
     * Needs login, else opens login with request code 7; on success it reloads, then removes the
     * item from the latest/best adapter and redraws only if deleteItem reports a removal.
     */
    protected void deleteWishComment(final int wishNo){
        if (DrasaviaState.isLogin) {

            NetworkUtil.getWishDeleteComment(wishNo
                    , new EventListener.EventGetWishListener(){

                        @Override
                        public void onComplete() {
                            super.onComplete();

                            getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                mIsScrollToTop = true;
                                reload();

                                if ( mWishEventWishListAdaptor.deleteItem(wishNo)){
                                    mWishEventWishListAdaptor.notifyDataSetChanged();
                                }
                            }
                        });
                }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                    }

                });

        } else {
            startLoginActivity(7);
        }

    }

    /**
     * onActivityResult here only calls super, so the request code is not acted on in this class.
     */
    private void startLoginActivity(int requestcode) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, requestcode);
    }



    /**
     * Entry point for the first load; always shows progress and goes through the same sort and
     * more-data checks as other loads.
     */
    public void initData(int pageNo) {
        loadComment(pageNo, true);
    }

    private void loadComment(final int pageNo, final boolean isShowLoadingProgress) {
        // For sorts 0 and 2 this needs isMoreData; for sort 1 both halves are true, so best always
        // requests, e.g. latest with isMoreData false makes no request.
        if ((mSortInt != 0 || isMoreData) && (mSortInt != 2 || isMoreData)){
            mIsUpdating = true;
            // fetch the article info first when the activity does not have it yet
            if(((WishEventActivity)getActivity()).mArticleListVO  == null)
            {
                NetworkUtil.getArticleList(mTitleNo,  new EventListener.EventGetArticleListener() {

                    @Override
                    public void onComplete(final ArticleListVO articleListVO) {
                        mArticleListVO = articleListVO;

                    // Kept true until the comment reply clears it, since the article fetch already
                    // finished.
                    mIsUpdating = true;

                    getWishEventCommentList(pageNo);

                    if(!isSetterKeyImage){

                        setKeyImage();
                    }

                }

                    @Override
                public void onError(String errorMsg) {

                        mIsUpdating = false;
                        ToastUtil.show(errorMsg);

                    }
                });


            }
            else
            {
                // Reuses the activity's article data; setKeyImage is posted to the UI thread so
                // image loading starts there.
                mArticleListVO = (( WishEventActivity)getActivity()).mArticleListVO;

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(!isSetterKeyImage){
                            setKeyImage();
                        }
                    }
                });

                // Requested right away, without waiting for the header image.
                getWishEventCommentList(pageNo);

            }
        }
    }

    /**
     * Latest and official send the lastWishNo cursor, best sends pageNo; any other mSortInt sends
     * nothing, so mIsUpdating stays set.
     */
    public void getWishEventCommentList(int pageNo){

             switch (mSortInt) {
            case 0:

                NetworkUtil.getWishLastesCommentList(mTitleNo, lastWishNo, mEventGetWishListenerOnRefresh);
                break;

            case 1:

                NetworkUtil.getWishBestCommentList(mTitleNo,pageNo, mEventGetWishListenerOnRefresh);
                break;

            case 2:

                NetworkUtil.getWishOfficalCommentList(mTitleNo,lastWishNo, mEventGetWishListenerOnRefresh);
                break;

            default:
                break;
        }

    }


    /**
     * Scales the view to full screen width and keeps the bitmap's aspect ratio, e.g. screen 1080
     * and bitmap 540x300 gives a rate of 2.0 and a height of 600.
     */
    @SuppressWarnings("deprecation")
    public void setKeyBannerImgeSize(Bitmap objbitmap,ImageView objectview) {

        WindowManager wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        if (objbitmap != null) {
            int width = disp.getWidth();
            float width_rate = ((float) disp.getWidth())
                    / objbitmap.getWidth();
            int height = (int) (objbitmap.getHeight() * width_rate);
            // AbsListView.LayoutParams are needed because the view is a ListView header.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    width, height);
            objectview.setLayoutParams(params);
        }
    }

    /**
     * Clears the adapter for the current sort and sets it on the list again, resets paging to the
     * first page, and creates a new listener so any reply still due to the old one is discarded.
     */
    public void reload() {

        if(mSortInt == 2){

            mWishEventWishOfficeListAdaptor.clear();
        }else{

            mWishEventWishListAdaptor.clear();
        }
        if(mSortInt == 2){
            mWishList.setAdapter(mWishEventWishOfficeListAdaptor);
        }else{
            mWishList.setAdapter(mWishEventWishListAdaptor);
        }
        currentPageNo = 1;

        isMoreData = true;
        lastWishNo = 0;
        mEventGetWishListenerOnRefresh = new EventGetWishListenerOnRefresh();
        loadComment(currentPageNo, true);
    }


    /**
     * Needs login, else request code 9; the server says whether a report is allowed, and only then
     * is the report page opened.
     */
    @Override
    public void onBadClick(int wishNo) {

        if (DrasaviaState.isLogin) {
            final int wishNo2 = wishNo;
            NetworkUtil.badWishComment(wishNo, new EventListener.EventBadCommentListener() {
                @Override
                public void onComplete(final boolean enablereport) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        if (enablereport) {

                            // The report URL for this comment is wrapped by getURLtoRelayAppToWeb
                            // and opened in NoticeActivity as web type 5 with the certification
                            // header.
                            String wishReportUrl = GlobalInfoPath.getURLtoWishReportWEB(wishNo2);

                            Intent intent = new Intent( getActivity(), NoticeActivity.class);
                            intent.putExtra("WEB_TYPE", 5);
                            intent.putExtra("WEB_URL"
                                    ,GlobalInfoPath.getURLtoRelayAppToWeb(wishReportUrl));

                            intent.putExtra("WEB_HEADER", ConnectManager.instance.getCertification());
                            startActivity(intent);
                        } else {
                            // When reporting is not allowed, a popup says the comment was already
                            // reported.
                            PopupDialog.create(getActivity())
                            .setContentText(R.string.popup_comment_duplicate_report)
                            .setEnableCancel(true, true, false)
                            .setButton01(R.string.ok)
                            .show();

                        }
                    }});
                }

                @Override
                public void onError(String errorMsg) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

            });

        } else {

            startParentLoginActivity(9);

        }


    }

    @Override
    public void onGoodClick(int wishNo,TextView textView,int position) {

        addGood(wishNo,textView);
    }

    /**
     * Asks for confirmation; only the OK button triggers the delete request.
     */
    @Override
    public void onDeleteClick(final int wishNo) {

        AlertDialog.Builder ab= new AlertDialog.Builder(mActivity);
        ab.setMessage(R.string.delete_comment_tips);
        ab.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteWishComment(wishNo);
            }
        });
        ab.setNegativeButton(R.string.cancel,null);

        AlertDialog dialog = ab.create();
        dialog.show();

    }

    @Override
    public void onViewUserComment(long userNo,String usernickname,String userThumbnail) {


        Intent intent = new Intent(getActivity(), CommentHistoryActivity.class);
        intent.putExtra("comment_history_userid", userNo);
        intent.putExtra("usernickname", usernickname);
        intent.putExtra("userThumbnail", userThumbnail);
        startActivity(intent);

    }





    /**
     * Needs login, else request code 6; on success it raises the shown count by one instead of
     * reloading the list.
     */
    private void addGood(final int commentNo,final TextView view) {

        if (DrasaviaState.isLogin) {
            NetworkUtil.addWishGoodComment(commentNo,  new EventListener.EventGoodCommentListener() {

                @Override
                public void onComplete(final int goodcount) {

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // increment the shown count, fall back to the server count if it is not a number
                                int cnt = Integer.valueOf( (String) view.getText());
                                view.setText(String.valueOf(cnt+1));

                            } catch (Exception e) {

                                view.setText(String.valueOf(goodcount));
                            }
                            ToastUtil.show(R.string.popup_comment_good);

                        }
                    });

                }

                @Override
                public void onError(String errorMsg) {
                    super.onError(errorMsg);

                }

            });

        } else {

            startParentLoginActivity(6);
        }

    }

    /**
     * Logged-out users get a popup whose button opens login with request code 8; logged-in users
     * get the comment dialog for this wish.
     */
    @Override
    public void onBadInvisibleClick(int wishNo) {

        if (!DrasaviaState.isLogin) {

            PopupDialog.create(getActivity())
            .setContentText(R.string.popup_comment_invisible_login_needs)
            .setButton01(R.string.popup_comment_invisible_login_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startParentLoginActivity();
                }
            })
            .show();

        }else{
            popupComment(wishNo);
        }

    }

    protected void popupComment(final int wishNo) {

        // The dialog is given this fragment as its ICommentClickListener; its width is set to
        // match the parent before show.
        CommentCustomDialog commentCustomDialog = new CommentCustomDialog(mActivity,wishNo,this);
        WindowManager.LayoutParams lp = commentCustomDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        commentCustomDialog.getWindow().setAttributes(lp);
        commentCustomDialog.show();

    }

    /**
     * Same as the overload below with request code 8.
     */
    public void startParentLoginActivity() {
        Intent intent = new Intent(mActivity, LoginActivity.class);
        intent.putExtra("ACTIVATE_MODE", 1);
        startActivityForResult(intent, 8);
    }

    /**
     * Passes ACTIVATE_MODE 1 to LoginActivity; the result is not handled here.
     */
    public void startParentLoginActivity(int requestcode) {
        Intent intent = new Intent(mActivity, LoginActivity.class);
        intent.putExtra("ACTIVATE_MODE", 1);
        startActivityForResult(intent, requestcode);
    }



    /**
     * Turns on the selected tab's image; when latest or best is selected, the official tab shows
     * its new variant only after a reply has arrived and isNewFlg finds laseTime newer than the
     * saved click.
     */
    public void setCurrentMenu() {


        if(mSortInt == 0){

            if((mWishListVO != null)){

                if(isNewFlg(laseTime,"wishviewNewMark")){
                    mOfficalBtn.setImageResource(R.drawable.wish_event_menu_01_off);

                }else{

                    mOfficalBtn.setImageResource(R.drawable.wish_event_menu_01_off_not_new);
                }

            }else{

                mOfficalBtn.setImageResource(R.drawable.wish_event_menu_01_off_not_new);

            }

            mLatestBtn.setImageResource(R.drawable.wish_event_menu_02_on);
            mBestBtn.setImageResource(R.drawable.wish_event_menu_03_off);
        }else if(mSortInt == 1){

            if((mWishListVO != null)){

                if(isNewFlg(laseTime,"wishviewNewMark")){
                    mOfficalBtn.setImageResource(R.drawable.wish_event_menu_01_off);

                }
                else{

                    mOfficalBtn.setImageResource(R.drawable.wish_event_menu_01_off_not_new);
                }

            }else{

                mOfficalBtn.setImageResource(R.drawable.wish_event_menu_01_off_not_new);

            }


            mLatestBtn.setImageResource(R.drawable.wish_event_menu_02_off);
            mBestBtn.setImageResource(R.drawable.wish_event_menu_03_on);




        }else if(mSortInt == 2){

            mOfficalBtn.setImageResource(R.drawable.wish_event_menu_01_on);
            mLatestBtn.setImageResource(R.drawable.wish_event_menu_02_off);
            mBestBtn.setImageResource(R.drawable.wish_event_menu_03_off);

        }else{

            // Any mSortInt other than 0, 1 or 2 shows the official tab as selected.
            mOfficalBtn.setImageResource(R.drawable.wish_event_menu_01_on);
            mLatestBtn.setImageResource(R.drawable.wish_event_menu_02_off);
            mBestBtn.setImageResource(R.drawable.wish_event_menu_03_off);
        }


    }


    /**
     * Returns only the latest/best adapter, even while the official adapter is in use.
     */
    public WishEventWishListAdaptor getAdaptor() {
        return mWishEventWishListAdaptor;
    }


        /**
         * Applies comment replies on the UI thread; it must be the instance in
         * mEventGetWishListenerOnRefresh, or the reply is ignored.
         */
        private class EventGetWishListenerOnRefresh extends EventListener.EventGetWishListener {
            @Override
            public void onComplete(final WishListVO wishListVO) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reload after this request replaced the listener, so this reply belongs
                        // to an older load and would mix pages of another sort.
                        if (EventGetWishListenerOnRefresh.this != mEventGetWishListenerOnRefresh) {
                            return;
                        }
                        mIsUpdating = false;

                        Handler mHandler = new Handler();

                        // After onDestroy the adapters and list are null, so a late reply stops
                        // here; a server-error reply clears only the updating flag.
                        if (wishListVO != null && mWishEventWishListAdaptor != null && mWishList != null){
                            mWishListVO = wishListVO;
                            if (!wishListVO.isServerError()) {
                                if(mSortInt == 2){
                                  mWishEventWishOfficeListAdaptor.setCommentList(wishListVO, mSortInt );
                                }else{
                                  mWishEventWishListAdaptor.setCommentList(wishListVO, mSortInt );
                                }
                                // Total pages feeds the scroll trigger in onScroll.
                                totalPageCount = wishListVO.getTotalPageCount();
                                mChkAuth = wishListVO.getChkAuth();
                                // The auth flag is copied to a static field of WishEventActivity,
                                // so it outlives this fragment.
                                WishEventActivity.snsLoginFlag = mChkAuth;

                                if(mSortInt == 0){
                                    // Only latest replies update laseTime, which setCurrentMenu
                                    // uses for the official tab mark.
                                    laseTime = wishListVO.latestresdt;

                                }

                                // Only the best sort pages by number, so only it takes the page
                                // number from the server.
                                if(mSortInt == 1){
                                    currentPageNo = wishListVO.getCurrentPageNo();
                                }
                                isMoreData = wishListVO.isMoreData();
                                lastWishNo = wishListVO.getLastWishNo();

                                if(mIsScrollToTop){
                                    mIsScrollToTop = false;
                                    setCurrentMenu();
                                    // Posted so the selection runs after this runnable, including
                                    // the notifyDataSetChanged below, has finished.
                                    mHandler.post(new Runnable(){

                                        @Override
                                        public void run() {
                                            mWishList.setSelection(0);
                                        }
                                    });

                                }

                                // Redraws only the adapter that received the data.
                                if (mSortInt == 2) {

                                    mWishEventWishOfficeListAdaptor.notifyDataSetChanged();
                                } else {

                                    mWishEventWishListAdaptor.notifyDataSetChanged();

                                }


                            }
                        }


                    }
                });
            }




        }


    /**
     * Only passes the result to super; login results are not handled in this class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


}
