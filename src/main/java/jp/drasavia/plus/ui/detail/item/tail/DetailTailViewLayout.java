/*
 * Builds the section shown below an episode on the detail screen: author info, the cheer (support)
 * button and counters, a next-episode link, a tie-up banner, a support banner, a rental purchase
 * button and an ad area that holds either an in-feed ad or a cached video ad. Construction
 * inflates the views and registers five EventManager keys. setContentListVO then copies the
 * episode's fields and decides what is visible, and playAds builds or resumes the video ad. Click
 * handling and incoming events update the shared cheer counters and redraw them through
 * displayCheerLayout. destroy removes the same event keys and releases the ad, timer and image
 * work.
 */
package jp.drasavia.plus.ui.detail.item.tail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ad.InfeedADView;
import jp.drasavia.plus.ad.views.ADVideoLayout;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.BannershareVO;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.manager.MovieFileCacheManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.imageloader.UserIconImageLoader;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.dialog.WebViewDialogFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.EffectUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.MemoryUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONObject;

/**
 * Serves as the click listener that onClick dispatches by comparing the clicked view against its
 * fields, and as the EventManager listener for favorite and cheer events.
 */
public class DetailTailViewLayout extends LinearLayout implements View.OnClickListener, EventManager.IEventListener {
	/**
	 * Public so the host can reach the ad container; setContentListVO empties and hides it before
	 * it decides on an in-feed ad.
	 */
	public RelativeLayout mAdRelativeLayout;
	/**
	 * Set to null after a video error or when no campaign is found, so every later use checks it
	 * for null first.
	 */
	public ADVideoLayout mADVideoLayout;

	private DetailMainActivity mActivity;

	private ImageView mAuthorImage;
	private TextView mAuthorName;
	private TextView mAuthorComment;
	private TextView mGoodReportBtn;
	private TextView mPurchaseLayout;

	private LinearLayout mLayoutChallenge;

	private TextView mNextDate;
	private ImageView mNextImage;
	private TextView mNextTitle;
	private LinearLayout mNextLayout;
	private ImageView mNextButton;

	private TextView mSupportCountTextView;
	private ImageView mSupportButtonView;
	private TextView mSupportTopTextView;
	private TextView mSupportBottomTextView;
	public CustomImageView mBannerTieUpView;
	public CustomImageView mDetailSupportBannerView;
	private ImageView mButtonFavorite;

	private DetailRecommendView mDetailRecommendView;
	private InfeedADView infeedADView;

	private BannershareVO mBannertieup;
	private BannershareVO mBannerSupport;

	/**
	 * True only while a tie-up banner with an image is shown; reset to false at the start of each
	 * setContentListVO.
	 */
	public boolean enableTieupNclick;

	private String title;
	private String article;
	private int titleIndex;
	private int articleIndex;
	private String thumnailUrl;
	private long supportPoint;
	private long userSendPoint;
	private boolean isBestChallenge;
	private boolean isAidValid;
	private boolean enableFreeSupport;
	private String shareUrl;
	private String shareTitle;
	private String shareSno;

	/**
	 * Sent as "Y" or "N" with every video ad event; set to true by onVideoReplay and when resetAds
	 * resets an open video.
	 */
	private boolean isDoReplay;
	/**
	 * Stops the completion event after a skip; cleared again in onVideoStart.
	 */
	private boolean isDidSkip;

	/**
	 * Each quarter event is sent at most once per playback, because onVideoStart clears these
	 * three flags.
	 */
	private boolean isCalledNClick1Q;
	private boolean isCalledNClick2Q;
	private boolean isCalledNClick3Q;

	/**
	 * Loaded by createAds only while null, so later calls reuse the same campaign; destroy clears
	 * it.
	 */
	private MovieFileCacheManager.CampaignVO mCampaignVO;
	/**
	 * Started with 1000 in onVideoStart; when it completes it sends the VIMP event and calls
	 * counterLauncherAD.
	 */
	private TimerManager.TimerObject mTimerCheck;

	private int productNo;
	private int price;

	public DetailTailViewLayout(Context context) {
		super(context);
		mBannertieup = null;
		mBannerSupport = null;
		enableTieupNclick = false;
		title = "";
		article = "";
		titleIndex = 0;
		articleIndex = 0;
		thumnailUrl = "";
		supportPoint = 0;
		userSendPoint = 0;
		isBestChallenge = false;
		isAidValid = false;
		enableFreeSupport = false;
		isDoReplay = false;
		isDidSkip = false;
		isCalledNClick1Q = false;
		isCalledNClick2Q = false;
		isCalledNClick3Q = false;
		shareUrl = "";
		shareTitle = "";
		mCampaignVO = null;
		mTimerCheck = null;
		// The context must be a DetailMainActivity, or this cast throws ClassCastException.
		mActivity = (DetailMainActivity)context;
		initView();
	}
	/**
	 * Same field setup as the one-argument constructor, for inflation from XML with attributes.
	 */
	public DetailTailViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBannertieup = null;
		mBannerSupport = null;
		enableTieupNclick = false;
		title = "";
		article = "";
		titleIndex = 0;
		articleIndex = 0;
		thumnailUrl = "";
		supportPoint = 0;
		userSendPoint = 0;
		isBestChallenge = false;
		isAidValid = false;
		enableFreeSupport = false;
		isDoReplay = false;
		isDidSkip = false;
		isCalledNClick1Q = false;
		isCalledNClick2Q = false;
		isCalledNClick3Q = false;
		shareUrl = "";
		shareTitle = "";
		mCampaignVO = null;
		mTimerCheck = null;
		mActivity = (DetailMainActivity)context;
		initView();
	}

	private void initView(){
		String service = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(service);
		// Attaching to this makes the inflated views children of this layout, so the findViewById
		// calls below search that tree.
		View layout = li.inflate(R.layout.toon_images_tail_view, this, true);

		// Created in code rather than found in the layout; setContentListVO adds it to
		// mAdRelativeLayout only when no video campaign is set and ads aren't ignored.
		infeedADView = new InfeedADView(getContext());
		mDetailRecommendView = (DetailRecommendView)layout.findViewById(R.id.detail_recommend_page_layout);

		mAuthorImage = (ImageView)layout.findViewById(R.id.ToonImageTailViewAuthorProfileImage);
		mAuthorName = (TextView)layout.findViewById(R.id.ToonImageTailViewAuthorName);
		mAuthorComment = (TextView)layout.findViewById(R.id.ToonImageTailViewAuthorComment);

		mGoodReportBtn = (TextView)layout.findViewById(R.id.detail_tail_btn_challenge_report);
		mPurchaseLayout = (TextView)layout.findViewById(R.id.detail_tail_purchase_layout);
		// The purchase, challenge and next-episode views start hidden until setContentListVO
		// decides on them.
		mPurchaseLayout.setVisibility(View.GONE);
		mPurchaseLayout.setOnClickListener(this);

		mLayoutChallenge = (LinearLayout)layout.findViewById(R.id.tail_challenge_layout);
		mLayoutChallenge.setVisibility(View.GONE);

		mSupportTopTextView = (TextView)layout.findViewById(R.id.detail_support_text_top);
		mSupportButtonView = (ImageView)layout.findViewById(R.id.detail_support_button_view);
		mSupportCountTextView = (TextView)layout.findViewById(R.id.detail_support_all_user_point);
		mSupportButtonView.setOnClickListener(this);
		mSupportBottomTextView = (TextView)layout.findViewById(R.id.detail_support_text_bottom);

		mBannerTieUpView = (CustomImageView)layout.findViewById(R.id.banner_tieup_view);
		mDetailSupportBannerView = (CustomImageView)layout.findViewById(R.id.detail_support_banner_view);
		mButtonFavorite = (ImageView)layout.findViewById(R.id.detail_tail_favorite);

		mButtonFavorite.setOnClickListener(this);
		mNextLayout = (LinearLayout)layout.findViewById(R.id.detail_tail_next_layout);
		mNextDate = (TextView)layout.findViewById(R.id.detail_tail_next_date);
		mNextImage = (ImageView)layout.findViewById(R.id.detail_tail_next_image);
		mNextTitle = (TextView)layout.findViewById(R.id.detail_tail_next_title);
		mNextButton = (ImageView)layout.findViewById(R.id.detail_tail_next_button);
		mNextButton.setOnClickListener(this);
		mNextLayout.setVisibility(View.GONE);

		mAdRelativeLayout = (RelativeLayout)layout.findViewById(R.id.detail_tail_ad_infeed_layout);

		mADVideoLayout = (ADVideoLayout)layout.findViewById(R.id.detail_tail_ad_videoview);
		mADVideoLayout.setEnableCloseBtn(false);

		EffectUtil.addButtonClickEffect(this, mDetailSupportBannerView, mSupportButtonView,
				mGoodReportBtn, mBannerTieUpView, mButtonFavorite, mNextButton);

		// destroy removes exactly these five keys, so any key added here must also be removed
		// there.
		EventManager.instance.addEventListener("setfavorite", this, true);
		EventManager.instance.addEventListener("login", this, true);
		EventManager.instance.addEventListener("purchasecomplete", this, true);
		EventManager.instance.addEventListener("cheerfreecomplete", this, true);
		EventManager.instance.addEventListener("cheercoincomplete", this, true);
	}

	/**
	 * Must run after construction and before playAds; every field read later by
	 * displayCheerLayout, onClick and the purchase flow comes from here.
	 */
	public void setContentListVO(final ContentListVO contentListVO){
		title = contentListVO.title;
		article = contentListVO.article;
		titleIndex = contentListVO.titleNo;
		articleIndex = contentListVO.articleNo;
		thumnailUrl = contentListVO.articleThm;
		isBestChallenge = contentListVO.isChallenge;
		supportPoint = contentListVO.countGoodAll;
		enableFreeSupport = contentListVO.enableVoteGood;
		isAidValid = contentListVO.isAidValid;
		shareUrl = contentListVO.shareUrl;
		shareTitle = contentListVO.getShareText();
		userSendPoint = contentListVO.countGoodUser;

		// Only shows the challenge layout; nothing in this method hides it again.
		if(contentListVO.isRecommendFlg)mLayoutChallenge.setVisibility(View.VISIBLE);
		// Called after the cheer fields are copied, because it reads enableFreeSupport,
		// isAidValid, userSendPoint and supportPoint.
		displayCheerLayout();

		contentListVO.hasPrevActicle();
		if(contentListVO.hasNextActicle()){
			mNextDate.setText(contentListVO.nextDate);
			DefaultImageLoader.getInstance().displayImage(contentListVO.nextImageURL, mNextImage);
			mNextTitle.setText(contentListVO.nextTitle);
			mNextLayout.setVisibility(View.VISIBLE);
		}else{
			mNextLayout.setVisibility(View.GONE);
		}

		// Resetting an open video here marks the next play as a replay before the ad area is laid
		// out again.
		resetAds();
		infeedADView.reset();

		mAuthorName.setText(contentListVO.authorName);
		// The listener captures this call's contentListVO, so the artist page uses that author's
		// user number; enableClickFastCheck drops rapid repeat taps.
		mAuthorName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!DrasaviaUtil.enableClickFastCheck())return;
				NClickUtil.nclick("tw.Detail.AuthorInfoBT", "", ""+contentListVO.titleNo, "");
				String url = GlobalInfoPath.getURLtoArtistPage(contentListVO.authorUserNo);
				ActivityUtil.startActivityWebviewNoAuth(getContext(), url, getContext().getString(R.string.author_page_title));
			}
		});
		mAuthorComment.setText(contentListVO.authorComment);
		mGoodReportBtn.setVisibility(View.GONE);
		UserIconImageLoader.getInstance().displayImage(contentListVO.authorImageURL, mAuthorImage);

		if(contentListVO.isFavorite) mButtonFavorite.setVisibility(View.GONE);

		if(mDetailRecommendView != null){
			mDetailRecommendView.initData(contentListVO.titleRecommendListVO, contentListVO.storeRecommendListVO, titleIndex, articleIndex, contentListVO.isChallenge);
			mDetailRecommendView.setFocusable(false);
		}

		// 広告
		enableTieupNclick = false;
		// Hiding the banner and clearing the flag first means an episode without a tie-up shows
		// none; the Show event is sent once per call, only when the banner appears.
		mBannerTieUpView.setVisibility(View.GONE);
		mBannertieup = contentListVO.getBannerTieUPVO();
		if(mBannertieup != null && mBannertieup.isBanner()) {
			enableTieupNclick = true;
			EmptyImageLoader.getInstance().displayImage(mBannertieup.getImgUrl(), mBannerTieUpView);
			mBannerTieUpView.setVisibility(View.VISIBLE);

			NClickUtil.nclick("tw.Detail.Show", String.valueOf(articleIndex), String.valueOf(titleIndex), ""+mBannertieup.sno);
		}

		mPurchaseLayout.setVisibility(View.GONE);
		productNo = contentListVO.productNo;
		price = contentListVO.price;
		// The rental button needs paid, unpurchased content with rental purchase enabled and a
		// non-empty RENTAL_PURCHASE_DESC, and then either isRentCurrent or isRentPoint; for
		// example, free content never shows it.
		if (!contentListVO.isFreeContent && !contentListVO.isPurchase && contentListVO.enableRentedPurchase && !TextUtils.isEmpty(Constant.RENTAL_PURCHASE_DESC)) {
			if (contentListVO.isRentCurrent || contentListVO.isRentPoint) {
				mPurchaseLayout.setText(Constant.RENTAL_PURCHASE_DESC);
				mPurchaseLayout.setVisibility(View.VISIBLE);
			}
		}

		// The container is emptied so an in-feed ad from an earlier call isn't added twice.
		mAdRelativeLayout.removeAllViews();
		mAdRelativeLayout.setVisibility(View.GONE);

		// campaignIdDetailAD must not be null. When it is empty, the video is hidden and the
		// support banner shown; otherwise the next branch reverses that.
		if(contentListVO.campaignIdDetailAD.isEmpty()){
			if(mADVideoLayout != null) mADVideoLayout.setVisibility(View.GONE);
			mDetailSupportBannerView.setVisibility(View.VISIBLE);
		}

		// A non-empty campaign id shows the video area instead of the in-feed ad; with an empty
		// id, adIgnore true leaves the ad area empty and hidden.
		if(!contentListVO.campaignIdDetailAD.isEmpty()){
			if(mADVideoLayout != null && mDetailSupportBannerView != null){
				mADVideoLayout.setVisibility(View.VISIBLE);
				mDetailSupportBannerView.setVisibility(View.GONE);
			}
		}else if(!contentListVO.adIgnore){
			infeedADView.setApplovin(
					InfeedADView.TYPE_DETAIL_MOVIE_APPLOVIN, "",  mAdRelativeLayout);
			mAdRelativeLayout.addView(infeedADView);
		}

		// トピック広告
		mBannerSupport = contentListVO.bannerSupportVO;
		// The support banner image loads only when the video layout exists and is GONE. With a
		// non-empty campaign id the video is visible, so the banner stays hidden even when
		// bannerSupportVO has an image.
		if(mBannerSupport != null && mBannerSupport.isBanner()) {
			if(mADVideoLayout != null && mADVideoLayout.getVisibility() == View.GONE) {
				EmptyImageLoader.getInstance().displayImage(mBannerSupport.getImgUrl(), mDetailSupportBannerView);
				mDetailSupportBannerView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * False after a video error or a missing campaign, because the layout reference is then null.
	 */
	public boolean isPlayAds(){
		return mADVideoLayout != null && mADVideoLayout.isPlaying();
	}

	/**
	 * Only acts when a video is open; the reset video is then counted as a replay.
	 */
	private void resetAds(){
		if(mADVideoLayout != null && mADVideoLayout.isOpen()){
			isDoReplay = true;
			mADVideoLayout.reset();
		}
	}

	/**
	 * Resumes an already opened video instead of rebuilding it; any exception is printed and
	 * swallowed, so a failure leaves the ad as it was.
	 */
	public void playAds(final int adId, final String campaignId){
		try{
			if(mADVideoLayout == null)return;
			if(mADVideoLayout.isOpen()){
				mADVideoLayout.resume();
			}else{
				createAds(adId, campaignId);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Wires the cached campaign's movie into the video layout and attaches the tracking callbacks;
	 * mCampaignVO and mTimerCheck set here are shared with destroy.
	 */
	private void createAds(final int adId, final String campaignId){
		DebugUtil.v("HIRANO createAds() campaignId = $campaignId");
		if(mADVideoLayout == null)return;

		if(mCampaignVO == null) {
			mCampaignVO = MovieFileCacheManager.getIns().getCampaignVOFromFile(campaignId);

			if(mCampaignVO != null){
				String movieFile = null;
				String movieEndImage = null;
				// The movie is used only when the cached file passes isCorrectMovieFile; the end
				// image is optional and stays null when its file is absent.
				if(MovieFileCacheManager.getIns().isCorrectMovieFile(mCampaignVO)) {
					movieFile = mCampaignVO.localmovie;
				}

				if(MovieFileCacheManager.getIns().isExistMovieEndFile(mCampaignVO)) {
					movieEndImage = mCampaignVO.localmovieendimage;
				}

				// Without a usable movie file no video or listener is set. mCampaignVO stays
				// non-null, though, so the layout is not hidden below.
				if(movieFile != null){
					mTimerCheck = TimerManager.instance.create().setListener(new TimerManager.TimerListener(){
						@Override
						public void onComplete(int count) {
							if(mCampaignVO != null)NClickUtil.nclick("twApp.AD.VIMP", String.valueOf(adId), mCampaignVO.campaignid, isDoReplay ? "Y" : "N");
							if(mCampaignVO != null)ApiUtil.getIns().counterLauncherAD(adId, mCampaignVO.campaignid);
							super.onComplete(count);
						}});
					mADVideoLayout.setSkipAbleSeconds(mCampaignVO.skippablesecs);
					mADVideoLayout.setVideo(movieFile, movieEndImage);
					mADVideoLayout.setVideoListener(new ADVideoLayout.OnVideoListener() {
						@Override
						public void onVideoStart() {
							if(mCampaignVO != null)NClickUtil.nclick("twApp.AD.IMP", String.valueOf(adId), mCampaignVO.campaignid, isDoReplay ? "Y" : "N");
							if(mTimerCheck != null)mTimerCheck.start(1000);
							isCalledNClick1Q = false;
							isCalledNClick2Q = false;
							isCalledNClick3Q = false;
							isDidSkip = false;
						}
						@Override
						public void onVideoReplay() {
							isDoReplay = true;
						}
						@Override
						public void onVideoReady() {
							// Playback starts muted as soon as the video reports ready, with no
							// user action.
							if(mADVideoLayout != null){
								mADVideoLayout.openVideo();
								mADVideoLayout.setMute(true);
								mADVideoLayout.startVideo();
							}
						}
						@Override
						public void onVideoError() {
							// After an error the layout is hidden, destroyed and dropped, so
							// playAds, onPause, onResume and isPlayAds become no-ops.
							if(mADVideoLayout != null){
								mADVideoLayout.setVisibility(GONE);
								mADVideoLayout.destroy();
								mADVideoLayout = null;
							}
						}
						@Override
						public void onVideoComplete() {
							// A skipped playback does not send the view-through event.
							if(mCampaignVO != null && !isDidSkip)NClickUtil.nclick("twApp.AD.VT", String.valueOf(adId), mCampaignVO.campaignid, isDoReplay ? "Y" : "N");
						}
						@Override
						public void onVideoClose() {}
						@Override
						public void onVideoClick() {
							// Taps open contenturl only when it is non-empty; otherwise they are
							// ignored without an event.
							if(mCampaignVO != null && !TextUtils.isEmpty(mCampaignVO.contenturl)){
								NClickUtil.nclick("twApp.AD.CL", String.valueOf(adId), mCampaignVO.campaignid, isDoReplay ? "Y" : "N");
								ActivityUtil.startScheme(getContext(), mCampaignVO.contenturl);
							}
						}
						@Override
						public void onVideoSkip() {
							if(mCampaignVO != null)NClickUtil.nclick("twApp.AD.SK", String.valueOf(adId), mCampaignVO.campaignid, isDoReplay ? "Y" : "N");
							isDidSkip = true;
						}
						@Override
						public void onTimedText(long currentPositionMilliseconds, long durationMilliseconds){
							// The long positions are widened to float in checkPercent's
							// parameters.
							checkPercent(currentPositionMilliseconds, durationMilliseconds, adId, campaignId);
						}
					});
				}
			}
		}

		// With no campaign, the video area is hidden and the reference dropped, so later ad calls
		// return early.
		if(mCampaignVO == null && mADVideoLayout != null){
			mADVideoLayout.setVisibility(GONE);
			mADVideoLayout = null;
		}
	}

	/**
	 * Sends each quarter event once. For a duration of 10000, a position of 3000 gives 0.3 and
	 * sends 1Q; 8000 gives 0.8 and sends only 3Q, so a jump past 0.5 never sends 2Q. A position at
	 * or past the duration returns first, which also stops 0/0 when both are 0.
	 */
	private void checkPercent(float currentPosition, float duration, int adId, final String campaignId){
		if(currentPosition >= duration)return;
		double per = currentPosition / duration;
		if(per >= 0.75){
			if(!isCalledNClick3Q){
				isCalledNClick3Q = true;
				NClickUtil.nclick("twApp.AD.3Q", String.valueOf(adId), campaignId, isDoReplay ? "Y" : "N");
			}
		}else if(per >= 0.5){
			if(!isCalledNClick2Q){
				isCalledNClick2Q = true;
				NClickUtil.nclick("twApp.AD.2Q", String.valueOf(adId), campaignId, isDoReplay ? "Y" : "N");
			}
		}else if(per >= 0.25){
			if(!isCalledNClick1Q){
				isCalledNClick1Q = true;
				NClickUtil.nclick("twApp.AD.1Q", String.valueOf(adId), campaignId, isDoReplay ? "Y" : "N");
			}
		}
	}

	/**
	 * Forwards the host's pause so the video stops with the screen.
	 */
	public void onPause(){
		if(mADVideoLayout != null){
			mADVideoLayout.pause();
		}
	}

	/**
	 * Resumes the video if it still exists.
	 */
	public void onResume(){
		if(mADVideoLayout != null){
			mADVideoLayout.resume();
		}
	}

	/**
	 * Must be called when the screen is torn down, to unregister the event keys and stop image
	 * loads, the video, the timer and the recommend view.
	 */
	public void destroy(){
		if(infeedADView != null){
			infeedADView.destory();
			infeedADView = null;
		}
		EventManager.instance.removeEventListener("setfavorite", this);
		EventManager.instance.removeEventListener("login", this);
		EventManager.instance.removeEventListener("purchasecomplete", this);
		EventManager.instance.removeEventListener("cheerfreecomplete", this);
		EventManager.instance.removeEventListener("cheercoincomplete", this);

		EmptyImageLoader.getInstance().cancelDisplayTask(mBannerTieUpView);
		UserIconImageLoader.getInstance().cancelDisplayTask(mAuthorImage);

		if(mDetailRecommendView != null) mDetailRecommendView.destroy();
		if(mADVideoLayout != null) mADVideoLayout.destroy();

		if(mTimerCheck != null){
			mTimerCheck.destroy();
			mTimerCheck = null;
		}
		mCampaignVO = null;

		MemoryUtil.clear(mBannerTieUpView);
	}

	@Override
	public void onClick(View v) {
		// Every tap passes the same fast-click guard, so a rapid second tap on any control is
		// ignored.
		if(!DrasaviaUtil.enableClickFastCheck())return;
		if(v == mSupportButtonView){
			// A logged-in user with a free cheer votes for free, a logged-in user without one
			// opens the coin cheer view through an event, and anyone logged out starts login with
			// request code 4.
			if(DrasaviaState.isLogin){
				if(enableFreeSupport){
					NClickUtil.nclick("tw.Detail.OsusumeBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
					mActivity.runOnUiThread(new Runnable(){
						@Override
						public void run(){
							ApiUtil.getIns().voteGood(
									titleIndex, articleIndex, new Api.IResponseListener(){
										@Override
										public void onComplete(String result, Object extra){
											// The result is ignored if the activity has gone. On
											// success, dispatching cheerfreecomplete with 1 comes
											// back to onEventListener here, which adds 1 to both
											// counters and redraws.
											if(mActivity == null || mActivity.isFinishing())return;
											enableFreeSupport = false;
											if(isBestChallenge){
												ToastUtil.show(mActivity.getString(R.string.good_text_challenge_thanks));
											}
											EventManager.instance.dispatcher("cheerfreecomplete", 1);
										}

										@Override
										public void onError(ConnectState state, String message, String type, Object extra) {
											// FORBIDDEN is shown as an already-voted message; any
											// other error shows the server message.
											if(state == ConnectState.FORBIDDEN){
												ToastUtil.show(mActivity.getString(R.string.good_text_challenge_already));
											}else{
												ToastUtil.show(message);
											}
										}
									});
						}
					});
				}else{
					NClickUtil.nclick("tw.Detail.CheerMoreBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
					EventManager.instance.dispatcher("cheercoinviewopen");
				}
			}else{
				ActivityUtil.startActivityLoginForResult(mActivity, 4);
			}
		}else if(v == mGoodReportBtn){
			if(DrasaviaState.isLogin){
				String url = GlobalInfoPath.getURLtoBestChallengeReportWEB(titleIndex, articleIndex);
				ActivityUtil.startActivityWebview(mActivity, url, "");
			}else{
				ActivityUtil.startActivityLoginForResult(mActivity, 4);
			}
		}else if(v == mButtonFavorite){
			// The progress dialog is dismissed in the callback whether the favorite call succeeds
			// or not.
			mActivity.progressDialogShow();
			DrasaviaUtil.setStateFavorite(true, mActivity, 0, titleIndex, isBestChallenge, new DrasaviaUtil.ReturnBooleanListener() {
				@Override
				public void returnValue(boolean result) {
					if(result){
						if(result) ToastUtil.show(R.string.toast_add_favorite);
						Intent data = new Intent();
						data.putExtra("articleFav", result);
						// The result intent carries articleFav so the activity that opened this
						// screen can update its favorite state.
						mActivity.setResult(Activity.RESULT_OK, data);

						mActivity.mContentListVO.isFavorite = result;
						mButtonFavorite.setVisibility(View.GONE);

						NClickUtil.nclick("tw.Detail.FavoriteON", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
						EventManager.instance.dispatcher("setfavorite", result);
					}
					mActivity.progressDialogDismiss();
				}
			});
		}else if(v == mBannerTieUpView){
			// Only reachable while the tie-up banner is visible, which means mBannertieup was set
			// with an image.
			NClickUtil.nclick("tw.Detail.Banner", String.valueOf(articleIndex), String.valueOf(titleIndex), ""+mBannertieup.sno);
			ActivityUtil.startBannerLink(getContext(), mBannertieup);
		}else if(v == mDetailSupportBannerView){
			try{
				// A null mBannerSupport throws NullPointerException here; it is caught so the tap
				// does nothing.
				DialogActivity.startActivity(mActivity, WebViewDialogFragment.newInstance(mBannerSupport.getWebUrl(), false), false, true);
			}catch (NullPointerException e){
			}
		}else if(v == mNextButton){
			NClickUtil.nclick("tw.Detail.ThumbForwardBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
			// Loads the next episode through the activity.
			mActivity.requestContent(true);
		}else if(v == mPurchaseLayout){
			// Purchase chain: a confirm popup, then the coin balance, then either a popup to buy
			// coins or a coinUseToken request, then the rental purchase with that token, then a
			// server message popup and requestCertification.
			PopupDialog.create(getContext())
					.setEnableCancel(false, true, true)
					.setContent(getResources().getString(R.string.detail_popup_rented_buy, price))
					.setButton(R.string.detail_popup_button_buy, new OnClickListener(){
						@Override
						public void onClick(View v) {
							//有料コイン単体残高取得apiコール
							ApiUtil.getIns().getPurchasedCoinInfo(new Api.IResponseListener() {
								@Override
								public void onComplete(String result, Object object) {
									GlobalInfoUser.setCoinCnt(result);
									// The balance is refreshed just before this check. For
									// example, a price of 50 with totalCoinCnt 30 offers the coin
									// purchase page instead of buying.
									if (price > GlobalInfoUser.totalCoinCnt) {
										PopupDialog.create(getContext())
												.setEnableCancel(false, true, true)
												.setContentText(R.string.detail_popup_notice_open)
												.setButton(R.string.detail_popup_button_open, new OnClickListener() {
													@Override
													public void onClick(View v) {
														ActivityUtil.startActivityWebviewForPurchase(getContext());
													}
												}).setButtonCancle(new OnClickListener() {
													@Override
													public void onClick(View v) {

													}
												}).show();
									} else {
										ApiUtil.getIns().getPurchasePublishInfo(new Api.IResponseListener() {
											@SuppressWarnings("null")
											@Override
											public void onComplete(String result, Object object) {
												try{
													JSONObject json = new JSONObject(result);
													// If the response lacks data.coinUseToken, the chain
													// stops here with no message.
													if(json.has("data")){
														if(json.getJSONObject("data").has("coinUseToken")){
															String coinUseToken = json.getJSONObject("data").getString("coinUseToken");

															ApiUtil.getIns().getPurchaseRentedContent(
																	titleIndex,
																	articleIndex,
																	productNo,
																	price,
																	coinUseToken,
																	new Api.IResponseListener() {
																		@Override
																		public void onComplete(String result, Object object) {
																			// The purchase response also updates the stored coin
																			// count.
																			GlobalInfoUser.setCoinCnt(result);

																			// 有料レンタル購入時返り値messageを表示
																			try {
																				JSONObject resultJson = new JSONObject(result);
																				// The popup appears only when data and a non-empty
																				// data.message are present; a parse failure is
																				// printed and the flow continues.
																				if (!resultJson.isNull("data")) {
																					JSONObject dataJson = resultJson.optJSONObject("data");
																					if (!dataJson.isNull("message")) {
																						String message = dataJson.optString("message");
																						if (!message.isEmpty()) {
																							PopupDialog.create(getContext())
																									.setEnableCancel(false, true, false)
																									.setContent(message)
																									.setButton(R.string.ok, new OnClickListener() {
																										@Override
																										public void onClick(View v) {

																										}
																									}).show();
																						}
																					}
																				}
																			} catch (Exception e) {
																				e.printStackTrace();
																			}

																			// requestCertification runs after both success and
																			// failure, provided the activity is still alive.
																			if (mActivity != null && !mActivity.isFinishing()) {
																				mActivity.requestCertification();
																			}
																		}

																		@Override
																		public void onError(ConnectState state, String message, String detail, Object extra) {
																			if (mActivity != null && !mActivity.isFinishing()) {
																				mActivity.requestCertification();
																			}
																			ToastUtil.show(message);
																			DebugUtil.v("##### getPurchaseRentedContent onError", message, detail);
																		}
																	}
															);
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onError(ConnectState state, String message, String detail, Object extra) {
												if (mActivity != null && !mActivity.isFinishing()) {
													mActivity.requestCertification();
												}
												DebugUtil.v("##### getPurchasePublishInfo onError", message, detail);
											}
										});
									}
								}

								@Override
								public void onError(ConnectState state, String message, String detail, Object extra) {
									DebugUtil.v("##### getPurchasedCoinInfo onError", message, detail);
								}
							});
						}

					})
					.show();
		}
	}

	@Override
	public void onEventListener(String key, Object data) {
		switch(key){
			case "setfavorite":{
				mButtonFavorite.setVisibility(View.GONE);
			} break;
			case "cheercoincomplete":{
				// For example, supportPoint 100 with data 1 becomes 101, and userSendPoint rises
				// by the same amount before the redraw.
				supportPoint += (Integer)data;
				userSendPoint += (Integer)data;
				DebugUtil.v("[onEventListener CHEER_COIN_COMPLETE] supportPoint = ", supportPoint);
				DebugUtil.v("[onEventListener CHEER_COIN_COMPLETE] userSendPoint = ", userSendPoint);
				displayCheerLayout();
			} break;
			case "cheerfreecomplete":{
				supportPoint += (Integer)data;
				userSendPoint += (Integer)data;
				DebugUtil.v("[onEventListener CHEER_FREE_COMPLETE] supportPoint = ", supportPoint);
				DebugUtil.v("[onEventListener CHEER_FREE_COMPLETE] userSendPoint = ", userSendPoint);
				displayCheerLayout();
			} break;
		}
	}

	/**
	 * Redraws the cheer area from the shared counters; setContentListVO and both cheer events call
	 * it.
	 */
	private void displayCheerLayout(){
		mSupportBottomTextView.setVisibility(isAidValid ? View.VISIBLE : View.GONE);
		if(enableFreeSupport){
			mSupportTopTextView.setText(getResources().getString(R.string.good_text));
			mSupportTopTextView.setTextColor(getResources().getColor(R.color.yellow));
			mSupportButtonView.setEnabled(true);
			mSupportButtonView.setImageResource(R.drawable.detail_support_free);
			String text;
			// "%1$,3d" groups digits with the default locale's separator and pads to width 3: 1234
			// prints as "1,234" and 5 as "  5".
			if(userSendPoint > 0){
				text = getResources().getString(R.string.detail_support_bottom_coin,
						String.format("%1$,3d", userSendPoint));
			}else{
				text = getResources().getString(R.string.detail_support_bottom_free);
			}
			mSupportBottomTextView.setText(text);
		}else{
			mSupportTopTextView.setText(isAidValid ? R.string.detail_support_top_coin : R.string.detail_support_top_complete);
			mSupportTopTextView.setTextColor(getResources().getColor(R.color.primary));
			// With the free cheer used, the button stays enabled only while isAidValid allows coin
			// cheering.
			mSupportButtonView.setEnabled(isAidValid);
			mSupportButtonView.setImageResource(R.drawable.detail_support_more);
			mSupportBottomTextView.setText(getResources().getString(R.string.detail_support_bottom_coin,
					String.format("%1$,3d", userSendPoint)));
		}
		// The total is never shown below the user's own count; a total of 2 with userSendPoint 5
		// shows 5.
		if(supportPoint < userSendPoint) supportPoint = userSendPoint;
		mSupportCountTextView.setText(String.format("%1$,3d", supportPoint));
	}
}
