/*
 * Builds the section shown after each episode of the detail screen (author block, good and comment
 * counts, previous/next arrows, share buttons, a share banner and a tie-up banner) and routes taps
 * on them to screens, APIs and tracking events. setContentListVO must run first: it copies the
 * episode data into fields, starts asynchronous banner image loads and registers this view as the
 * touch listener on the tappable children. onTouch only records which child was touched, and
 * handleButtonClick later acts on that recorded view and then clears it. refreshBannerSizes and
 * clearImages work on the bitmaps and image views set up there.
 */
package jp.drasavia.ui.detailview.ui;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.detail.item.tail.DetailRecommendView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.AppConfig;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.data.BannerInfo2;
import jp.drasavia.data.ContentInfo;
import jp.drasavia.network.header.HeaderBuilder;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.AnalyticsUtil;
import jp.drasavia.util.DisplayUtil;
import jp.drasavia.util.ImageRecycler;
import jp.drasavia.util.Navigator;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.util.TrackingLogger;
import jp.drasavia.plus.ui.comment.CommentActivity;
import jp.drasavia.ui.common.view.SequenceView;
import jp.drasavia.ui.detailview.loader.DetailImageLoader;
import jp.drasavia.plus.ui.setting.LoginActivity;
import jp.drasavia.plus.ui.setting.NoticeActivity;
import jp.drasavia.ui.wishevent.loader.ImageLoader;

import tw.drasavia.R;

/**
 * 各話の末尾に表示されるView
 */
public class DetailTailView extends LinearLayout implements View.OnTouchListener {

    /**
     * Tie-up banner image: it stays hidden until its bitmap finishes loading, and taps on it
     * dispatch on bannerInfo's type.
     */
    public ImageView tieupBanner;
    /**
     * Tapping this opens the comment screen for the current titleNo and articleNo.
     */
    public ImageView commentImage;

    /**
     * Owning activity, cast from the constructor context; used to start screens, move between
     * episodes and read system services.
     */
    private DetailMainActivity mainActivity;

    /**
     * Last bitmaps delivered by the image loader, kept so refreshBannerSizes can recompute banner
     * heights; null until a load completes.
     */
    private Bitmap shareBannerBitmap;
    private Bitmap tieupBannerBitmap;

    private DetailRecommendView recommendView;


    private ImageView authorProfileImage;

    private TextView titleText;

    private TextView authorNameText;

    private TextView authorCommentText;

    private LinearLayout facebookShare;

    private LinearLayout twitterShare;

    private LinearLayout lineShare;

    private LinearLayout urlCopyShare;

    private LinearLayout reportButton;

    private ImageView bannerShare;

    private LinearLayout shareRoot;

    private TextView heartCompleteText;

    private SequenceView heartSequence;

    private TextView goodCountText;

    private TextView commentCountText;

    private ImageView prevImage;

    private ImageView nextImage;

    /**
     * Episode data copied from ContentInfo in setContentListVO and read later by handleButtonClick
     * to build intents, share text and tracking events.
     */
    private String workTitle = "";

    private String workSubtitle = "";

    private String displayTitle = "";

    private int titleNo = 0;

    private int articleNo = 0;

    private String shareUrl = "";

    private String shareSubject = "";

    private String shareImageUrl = "";

    /**
     * Selects share type BARTICLE instead of ARTICLE and also decides whether the report button is
     * visible.
     */
    private boolean isBArticle = false;

    /**
     * Count as loaded; after a successful good the text shows goodCount + 1, but this field itself
     * is not changed.
     */
    private long goodCount = 0;

    /**
     * Tracking label of the share banner, sent with the banner share tap event.
     */
    private String bannerTrackLabel = "";

    /**
     * Tie-up banner from the latest ContentInfo; when null or unavailable no image load starts and
     * the banner stays hidden.
     */
    private BannerInfo2 bannerInfo = null;

    /**
     * Set true when a tie-up banner load is requested; reset by onBannerShown and at the start of
     * every setContentListVO banner step.
     */
    public boolean bannerShowing = false;

    /**
     * Child view recorded by onTouch and consumed by handleButtonClick; null means no pending tap,
     * and then no branch matches.
     */
    public View lastTouchedView = null;

    public DetailTailView(Context context) {
        super(context);
        // The context must be a DetailMainActivity; any other context makes this cast throw
        // ClassCastException.
        mainActivity = (DetailMainActivity) context;
        initViews();
    }

    public DetailTailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same cast requirement as the single-argument constructor applies when inflated from XML.
        mainActivity = (DetailMainActivity) context;
        initViews();
    }

    /**
     * 縦幅をスクリーンの横幅に合わせる
     */
    private void fitViewToWidth(Bitmap pBitmap, ImageView pImageView) {
        WindowManager wm = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        // A null bitmap, as before any load has finished, leaves the current layout params
        // unchanged.
        if (pBitmap != null) {
            // Scales the height by the factor that stretches the bitmap width to the display
            // width, keeping aspect ratio: a 600x200 bitmap on a 1080-wide display gets 200 * 1080
            // / 600 = 360. The float casts avoid integer truncation before the division.
            int height = (int) ((float) pBitmap.getHeight() * (float) disp.getWidth() / (float) pBitmap.getWidth());
            // LayoutParams resolves to LinearLayout.LayoutParams, inherited through this class.
            pImageView.setLayoutParams(new LayoutParams(disp.getWidth(), height));
        }
    }

    /**
     * 描画に関わるオブジェクトを初期化
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout becomes children of this LinearLayout, so the returned
        // view is this view and each findViewById below searches those children.
        View view = inflater.inflate(R.layout.toon_images_tail_view, this, true);

        recommendView = (DetailRecommendView) view.findViewById(R.id.detail_recommend_page_layout);
        recommendView.setVisibility(View.VISIBLE);

        authorProfileImage = (ImageView) view.findViewById(R.id.ToonImageTailViewAuthorProfileImage);

        titleText = (TextView) view.findViewById(R.id.ToonImageTailViewTitle);

        authorNameText = (TextView) view.findViewById(R.id.ToonImageTailViewAuthorName);

        authorCommentText = (TextView) view.findViewById(R.id.ToonImageTailViewAuthorComment);

        shareRoot = (LinearLayout) view.findViewById(R.id.detail_share_root);

        facebookShare = (LinearLayout) view.findViewById(R.id.detail_share_fb);

        twitterShare = (LinearLayout) view.findViewById(R.id.detail_share_tw);

        lineShare = (LinearLayout) view.findViewById(R.id.detail_share_line);

        urlCopyShare = (LinearLayout) view.findViewById(R.id.detail_share_url_copy);

        reportButton = (LinearLayout) view.findViewById(R.id.challenge_detail_report_button);

        heartCompleteText = (TextView) view.findViewById(R.id.heart_complete_text_view);

        heartSequence = (SequenceView) view.findViewById(R.id.heart_sequence_view);

        goodCountText = (TextView) view.findViewById(R.id.good_count_text);

        commentImage = (ImageView) view.findViewById(R.id.comment_image_view);

        commentCountText = (TextView) view.findViewById(R.id.comment_count_text);

        bannerShare = (ImageView) view.findViewById(R.id.banner_share_view);

        tieupBanner = (ImageView) view.findViewById(R.id.banner_tieup_view);

        prevImage = (ImageView) view.findViewById(R.id.prev_image_view);

        nextImage = (ImageView) view.findViewById(R.id.next_image_view);
    }

    /**
     * ログイン画面に遷移
     */
    private void startLoginActivity() {
        Intent intent = new Intent(mainActivity, LoginActivity.class);
        // The login result returns to mainActivity's onActivityResult with request code 4.
        intent.putExtra("ACTIVATE_MODE", 1);
        mainActivity.startActivityForResult(intent, 4);
    }

    /**
     * ボタンクリック時の処理
     */
    public void handleButtonClick() {

        // When canClick returns false the method returns before lastTouchedView is cleared, so the
        // recorded view is still set on the next call.
        if (!DisplayUtil.canClick()) {

            return;
        }

        // Computed once and used by the Twitter, LINE and banner share branches.
        final DrasaviaUtil.ShareType shareType;
        if (isBArticle) {
            shareType = DrasaviaUtil.ShareType.BARTICLE;
        } else {
            shareType = DrasaviaUtil.ShareType.ARTICLE;
        }

        // Branches compare by identity with the recorded view and at most one runs per call; a
        // registered view without a branch, such as recommendView, only leads to lastTouchedView
        // being cleared.
        if (lastTouchedView == commentImage) {
            // コメント画面に遷移
            Intent intent = new Intent(mainActivity, CommentActivity.class);
            intent.putExtra("titleNo", titleNo);
            intent.putExtra("articleNo", articleNo);
            intent.setClass(mainActivity, CommentActivity.class);
            TrackingLogger.send("tw.Detail.CommentBT", articleNo + "", titleNo + "", "");
            // The comment screen's result comes back to mainActivity with request code 12.
            mainActivity.startActivityForResult(intent, 12);

        } else if (lastTouchedView == heartSequence) {

            // Good
            if (AppConfig.isLogin) {
                TrackingLogger.send("tw.Detail.OsusumeBT", articleNo + "", titleNo + "", "");
                // The animation plays only when heartSequence.state equals 1, but the good request
                // below is sent in either case.
                if (heartSequence.state == 1) {
                    heartSequence.play();
                }

                mainActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the UI thread, so the callbacks below update views from there as
                        // long as AccountApi delivers them on that thread.
                        AccountApi.sendGood(titleNo, articleNo, new ApiCallbacks.ApiCallback() {

                            @Override
                            public void onSuccess() {

                                // Disabling the heart after success mirrors setContentListVO,
                                // which enables it only when canGood is true.
                                heartSequence.setEnabled(false);

                                // Shows the new count: goodCount 999 becomes 1000 and formats as
                                // "1,000" with the default locale's grouping; a small count like 5
                                // pads to "  5" and trim drops the padding.
                                goodCountText.setText(String.format("%1$,3d", goodCount + 1).trim());
                                heartCompleteText.setText(getResources().getString(R.string.good_already));

                                ToastUtil.show(mainActivity.getString(R.string.good_text_challenge_thanks));
                            }

                            @Override
                            public void onFailure(String errcode) {
                                // Any failure, whatever errcode holds, shows the already-good
                                // message.
                                ToastUtil.show(mainActivity.getString(R.string.good_text_challenge_already));
                            }
                        });
                    }
                });
            } else {
                // Good requires login; otherwise the login screen opens instead and no request is
                // sent.
                startLoginActivity();
            }
        } else if (lastTouchedView == prevImage) {
            // 前頁ボタンがクリック時
            TrackingLogger.send("tw.Detail.ReviousBT", "", "", "");
            mainActivity.moveArticle(false);

        } else if (lastTouchedView == nextImage) {
            // 次頁ボタン
            TrackingLogger.send("tw.Detail.ForwardBT", "", "", "");
            mainActivity.moveArticle(true);
        } else if (lastTouchedView == reportButton) {
            // 作品の問い合わせ
            if (AppConfig.isLogin) {
                // Reporting also requires login; the report URL goes through getWebUrl and the
                // request header built here is passed along for the web screen.
                String url = ServerUrls.getReportUrl(titleNo, articleNo);

                Intent in = new Intent(mainActivity, NoticeActivity.class);
                in.putExtra("WEB_TYPE", 8);
                in.putExtra("WEB_URL", ServerUrls.getWebUrl(url));

                in.putExtra("WEB_HEADER", HeaderBuilder.createHeader());

                mainActivity.startActivity(in);
            } else {
                startLoginActivity();
            }
        } else if (lastTouchedView == facebookShare) {
            // Appends ServerUrls.shareParam only when shareUrl already contains "?"; a URL without
            // a query string is shared unchanged.
            String newUrl = shareUrl;
            if (shareUrl.contains("?")) {
                newUrl += ServerUrls.shareParam;
            }

            TrackingLogger.send("tw.Detail.ShareFacebook2", titleNo + "", articleNo + "", "");
            AnalyticsUtil.sendEvent(DrasaviaApplication.instance, "share", "listSelect", "shareFB", 1L);

            // The share count is reported without waiting: both callbacks are empty, so the
            // outcome never affects the share itself.
            AccountApi.sendShareCount(titleNo, articleNo, new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess() {}

                @Override
                public void onFailure(String errcode) {}
            });

            // Facebook sharing opens the adjusted URL rather than a dedicated intent.
            Navigator.openUrl(DrasaviaApplication.instance, newUrl, false);

        } else if (lastTouchedView == twitterShare) {
            String newUrl = shareUrl;
            if (shareUrl.contains("?")) {
                newUrl += ServerUrls.shareParam;
            }

            TrackingLogger.send("tw.Detail.ShareTwitter2", titleNo + "", articleNo + "", "");
            AnalyticsUtil.sendEvent(DrasaviaApplication.instance, "share", "listSelect", "shareTw", 1L);
            AccountApi.sendShareCount(titleNo, articleNo, new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess() {}

                @Override
                public void onFailure(String errcode) {}
            });

            // The message and intent are built from the adjusted URL, and the activity starts from
            // the application instance rather than mainActivity.
            Intent intent = DisplayUtil.createTwitterIntent(DisplayUtil.createTwitterMessage(DrasaviaApplication.instance, workTitle, workSubtitle, newUrl, shareSubject, shareType), DrasaviaApplication.instance, newUrl, shareSubject, shareType);
            DrasaviaApplication.instance.startActivity(intent);

        } else if (lastTouchedView == lineShare) {

            TrackingLogger.send("tw.Detail.ShareLINE2", titleNo + "", articleNo + "", "");
            AnalyticsUtil.sendEvent(DrasaviaApplication.instance, "share", "listSelect", "shareLine", 1L);

            AccountApi.sendShareCount(titleNo, articleNo, new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess() {}

                @Override
                public void onFailure(String errcode) {}
            });

            // LINE gets the plain shareUrl, without the extra share parameter.
            Intent intent = DisplayUtil.createLineIntent(DrasaviaApplication.instance, shareSubject, shareUrl, shareType);
            DrasaviaApplication.instance.startActivity(intent);
        } else if (lastTouchedView == urlCopyShare) {
            TrackingLogger.send("tw.Detail.ShareURL2", titleNo + "", articleNo + "", "");
            AnalyticsUtil.sendEvent(DrasaviaApplication.instance, "share", "listSelect", "shareUrl", 1L);
            AccountApi.sendShareCount(titleNo, articleNo, new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess() {}

                @Override
                public void onFailure(String errcode) {}
            });

            // URL copy also uses the plain shareUrl.
            DisplayUtil.copyUrl(DrasaviaApplication.instance, shareUrl);

        } else if (lastTouchedView == bannerShare) {

            String newUrl = shareUrl;
            if (newUrl.contains("?")) {
                newUrl += ServerUrls.shareParam;
            }

            // The banner label is sent as the last tracking field so taps can be tied to the shown
            // share banner.
            TrackingLogger.send("tw.Detail.ShareBT", articleNo + "", titleNo + "", bannerTrackLabel);
            // バナーのシェアボタンタップ
            DisplayUtil.showShareDialog(getContext(), shareImageUrl, titleNo, workTitle, workSubtitle, newUrl, shareSubject, shareType,
                TrackingLogger.detailShareTag, articleNo, 1);

            AnalyticsUtil.sendEvent(DrasaviaApplication.instance, "share", "listSelect", "shareFb", 1L);

        } else if (lastTouchedView == tieupBanner) {
            // バナータップ時
            String url = bannerInfo.getUrl();
            // Type 1 opens the link target, 2 opens the linked work's episode, 3 opens the URL in
            // a web view, 5 opens screen 3 without any check, and any other type opens the URL as
            // a link; cases 1 to 3 and the default do nothing when their target or URL is null or
            // empty.
            switch (bannerInfo.getType()) {
                case 1:
                    if (bannerInfo.getLinkTarget() != null) {
                        TrackingLogger.send("tw.Detail.Banner", articleNo + "", titleNo + "", bannerInfo.trackLabel);
                        Navigator.openLinkTarget(mainActivity, bannerInfo.getLinkTarget());
                    }
                    break;
                case 2:
                    if (bannerInfo.getLinkedWork() != null) {
                        TrackingLogger.send("tw.Detail.Banner", articleNo + "", titleNo + "", bannerInfo.trackLabel);
                        Navigator.openArticle(mainActivity, bannerInfo.getLinkedWork().workNo, bannerInfo.getLinkedWork().episodeNo);
                    }
                    break;
                case 3:
                    if (url != null && !url.equals("")) {
                        TrackingLogger.send("tw.Detail.Banner", articleNo + "", titleNo + "", bannerInfo.trackLabel);
                        Navigator.openWebView(mainActivity, bannerInfo.getUrl(), 4);
                    }
                    break;
                case 5:
                    TrackingLogger.send("tw.Detail.Banner", articleNo + "", titleNo + "", bannerInfo.trackLabel);
                    Navigator.openScreen((Context) mainActivity, 3);
                    break;
                default:
                    if (url != null && !url.equals("")) {
                        TrackingLogger.send("tw.Detail.Banner", articleNo + "", titleNo + "", bannerInfo.trackLabel);
                        Navigator.openLink(mainActivity, bannerInfo.getUrl());
                    }
                    break;
            }
        }

        // Clearing here makes each recorded touch act at most once.
        lastTouchedView = null;
    }

    /**
     * バナー類の大きさを調整する
     */
    public void refreshBannerSizes() {
        // Only visible banners are refitted; calling this after the display width changes
        // recomputes heights from the stored bitmaps.
        if (tieupBanner.getVisibility() == View.VISIBLE) {
            fitViewToWidth(tieupBannerBitmap, tieupBanner);
        }
        if (bannerShare.getVisibility() == View.VISIBLE) {
            fitViewToWidth(shareBannerBitmap, bannerShare);
        }
    }

    /**
     * 画像類のリソースを解放
     */
    public void clearImages() {

        // Drawables are detached from the views before ImageRecycler is run on them, and only when
        // AppConfig.useImageRecycle is set.
        if (AppConfig.useImageRecycle) {
            tieupBanner.setImageDrawable(null);
            bannerShare.setImageDrawable(null);
            authorProfileImage.setImageDrawable(null);

            ImageRecycler.recycle(tieupBanner);
            ImageRecycler.recycle(bannerShare);
            ImageRecycler.recycle(authorProfileImage);
        }

        // The recommend list is released whether or not image recycling is enabled.
        if (recommendView != null) {
            recommendView.release();
        }
    }

    /**
     * バナーが表示されたときの処理
     */
    public void onBannerShown() {
        // Reads bannerInfo.trackLabel, so it expects a tie-up banner to have been set by
        // setContentListVO.
        bannerShowing = false;
        TrackingLogger.send("tw.Detail.TieupBannerShow", articleNo + "", titleNo + "", bannerInfo.trackLabel);
    }

    /**
     * タッチ時の処理を行う
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        lastTouchedView = v;

        // Returning false leaves the event unconsumed, so the child still gets its normal press
        // and click handling.
        return false;
    }

    /**
     * Viewに各種情報を代入する
     */
    public void setContentListVO(ContentInfo info) {

        // Each arrow shows its _off drawable and is disabled when ContentInfo reports no previous
        // or next episode.
        boolean tmpFlg = info.hasPrevious();
        prevImage.setImageResource(tmpFlg ? R.drawable.before : R.drawable.before_off);
        prevImage.setEnabled(tmpFlg);

        tmpFlg = info.hasNext();
        nextImage.setImageResource(tmpFlg ? R.drawable.next : R.drawable.next_off);
        nextImage.setEnabled(tmpFlg);

        workTitle = info.workTitle;
        workSubtitle = info.workSubtitle;
        titleNo = info.titleNo;
        articleNo = info.articleNo;
        shareImageUrl = info.shareImageUrl;
        isBArticle = info.isBArticle;
        goodCount = info.goodCount;
        shareUrl = info.shareUrl;
        shareSubject = info.getShareSubject();
        displayTitle = info.displayTitle;
        // An empty display title falls back to the work title; a null one is kept as is, since the
        // check compares against "".
        if ("".equals(displayTitle)) {
            displayTitle = workTitle;
        }

        titleText.setText(info.workTitle);

        authorNameText.setText(info.authorName);

        authorCommentText.setText(info.authorComment);

        // Same formatting as in the good callback: 1234 shows as "1,234" and 7 as "7" after trim.
        goodCountText.setText(String.format("%1$,3d", info.goodCount).trim());

        commentCountText.setText(String.format("%1$,3d", info.commentCount).trim());

        // canGood both enables the heart and sets its initial state and label text.
        heartSequence.setEnabled(info.canGood);

        heartSequence.setup(info.canGood);
        heartCompleteText.setText(info.canGood ? getResources().getString(R.string.good_text) : getResources().getString(R.string.good_already));

        // Reporting is offered only for BARTICLE episodes.
        reportButton.setVisibility(info.isBArticle ? View.VISIBLE : View.GONE);

        ImageLoader.getInstance().displayImage(info.authorImageUrl, authorProfileImage);


        recommendView.setData(info.getRecommendList(), titleNo, articleNo);

        // Starts from the plain share buttons, so an episode without an available share banner
        // shows shareRoot even if the previous one had a banner.
        bannerShare.setVisibility(View.GONE);
        shareRoot.setVisibility(View.VISIBLE);

        BannerInfo2 shareInfo = info.getShareBanner();
        if (shareInfo != null && shareInfo.isAvailable()) {
            bannerTrackLabel = shareInfo.trackLabel;
            // The load finishes asynchronously; the listener stores the bitmap, sizes the view to
            // screen width and only then sets the image.
            DetailImageLoader.getInstance().loadImage(shareInfo.getImageUrl(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String arg0, View arg1) {}

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap bm) {
                    shareBannerBitmap = bm;
                    fitViewToWidth(shareBannerBitmap, bannerShare);
                    bannerShare.setImageBitmap(bm);
                }

                @Override
                public void onLoadingFailed(String pImageUri, View pView, FailReason pFailReason) {}

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {}
            });
            // The banner view replaces the share buttons right away, before its bitmap has
            // arrived.
            bannerShare.setVisibility(View.VISIBLE);
            shareRoot.setVisibility(View.GONE);
        }

        // Resets the tie-up state so a previous episode's banner never carries over.
        bannerShowing = false;
        tieupBanner.setVisibility(View.GONE);
        bannerInfo = info.getTieupBanner();
        if (bannerInfo != null && bannerInfo.isAvailable()) {

            // The tie-up banner becomes visible only on load completion; a failed or cancelled
            // load leaves it hidden.
            DetailImageLoader.getInstance().loadImage(bannerInfo.getImageUrl(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String arg0, View arg1) {}

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap bm) {
                    tieupBannerBitmap = bm;
                    fitViewToWidth(tieupBannerBitmap, tieupBanner);
                    tieupBanner.setImageBitmap(bm);
                    tieupBanner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String pImageUri, View pView, FailReason pFailReason) {}

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {}
            });

            // The flag and the Show event are set when the load is requested, not when the image
            // appears.
            bannerShowing = true;
            TrackingLogger.send("tw.Detail.Show", articleNo + "", titleNo + "", bannerInfo.trackLabel);
        }

        // setOnTouchListener replaces any earlier listener, so calling setContentListVO for each
        // episode does not stack listeners.
        prevImage.setOnTouchListener(this);
        nextImage.setOnTouchListener(this);
        heartSequence.setOnTouchListener(this);
        commentImage.setOnTouchListener(this);
        reportButton.setOnTouchListener(this);
        facebookShare.setOnTouchListener(this);
        twitterShare.setOnTouchListener(this);
        lineShare.setOnTouchListener(this);
        urlCopyShare.setOnTouchListener(this);
        bannerShare.setOnTouchListener(this);
        tieupBanner.setOnTouchListener(this);
        recommendView.setOnTouchListener(this);
    }
}
