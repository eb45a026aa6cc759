/*
 * Builds the header shown above an article list. It shows a key count with a recharge gauge, a
 * per-title push toggle icon, a sort toggle, a text banner, an image banner, and an ad that is
 * added when neither banner exists. setData stores the two value objects that nearly every other
 * method reads, then lays out each area in turn. A 10-second timer keeps restarting itself while a
 * recharge time is pending, refreshing the gauge on each tick. Once that time passes, the timer
 * switches the header to the full state and animates the count. destroy releases the timer and the
 * running tween.
 */
package jp.drasavia.plus.ui.article;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ad.InfeedADView;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.LocalPushReceive;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.ArticlePermissionListVO;
import jp.drasavia.plus.data.BannerVO;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.setting.SettingActivity;
import jp.drasavia.plus.ui.views.BarGaugeView;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.type.EnumContentType;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.ToastUtil;

/**
 * The constructor requires the hosting Context to be an ArticleListMainActivity; any other Context
 * fails the cast.
 */
public class ArticleListFragmentHeaderView extends RelativeLayout{

	ArticleListMainActivity mActivity;
	RelativeLayout		mOfficialTicketArea;
	ImageView		mTicketImage;
	TextView		mTicketCnt;
	RelativeLayout 		mGaugeArea;
	BarGaugeView	mBarGaugeView;
	TextView		mGaugeFullView;
	ImageView		mBanner;
	TextView		mChallengeSortText;
	ImageView		mSortButton;
	FrameLayout mSortButtonLayout;
	RelativeLayout mAdImobileLayout;
	ArticlePermissionListVO	mArticlePermissionListVO;
	ArticleListVO mArticleListVO;

	/**
	 * Created once in initView and only started from enableRechargeTime, so it runs only while a
	 * recharge is being tracked.
	 */
	private TimerManager.TimerObject timerLeftTime = null;
	private TweenManager.TweenObject tweenTicketNumBounceAnimation = null;

	/**
	 * Absolute time in epoch milliseconds when the next key recharges; 0 means no recharge is
	 * pending.
	 */
	private long rechargeDate = 0;
	String imbltag = "";

	/**
	 * On each tick, a cleared rechargeDate means the countdown ended, so the full state and the
	 * count animation are shown. Otherwise the gauge is refreshed and the timer is started again.
	 */
	private TimerManager.TimerListener timerListener = new TimerManager.TimerListener() {
		
		@Override
		public void onComplete(int id) {
			if(rechargeDate == 0){
				setFull();
				countUp();
			}else{
				enableRechargeTime();
			}
		}
	};

	public ArticleListFragmentHeaderView(Context context) {
		super(context);
		mActivity = (ArticleListMainActivity)context;
		initView();
	}
	
	/**
	 * Converts the remaining milliseconds to whole seconds. For example, a rechargeDate 25,000 ms
	 * ahead gives timeLeft 25 and setCharge(25). At zero or below, rechargeDate is reset to 0 but
	 * the timer still restarts, so the next tick takes the full path in the listener.
	 */
	private void enableRechargeTime(){
		Date nowDate = new Date();
		int timeLeft = (int)((rechargeDate - nowDate.getTime())/1000);
		if(rechargeDate > 0 && timeLeft >= 0){
			setCharge((long)timeLeft);
		}
		if(timeLeft <= 0){
			rechargeDate = 0;
		}
		if(timerLeftTime != null) timerLeftTime.start();
	}

	public void initView(){
		View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_article_list_header, this);

		mOfficialTicketArea = (RelativeLayout)view.findViewById(R.id.articlelist_ticket_area_official);
		mTicketImage = (ImageView)view.findViewById(R.id.articlelist_ticket_image);
		mTicketImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click handler here returns early when DrasaviaUtil.enableClickFastCheck()
				// is false.
				if(!DrasaviaUtil.enableClickFastCheck()) return;
				NClickUtil.nclick("tw.EPList.PushSettingBT", "", mActivity.mTitleNo + "", "");
				setTitlePushToggle();
			}
		});
		mTicketCnt = (TextView)view.findViewById(R.id.articlelist_ticket_count);
		mGaugeArea = (RelativeLayout)view.findViewById(R.id.articlelist_gauge_area);
		mBarGaugeView = (BarGaugeView)view.findViewById(R.id.articlelist_bargauge);
		mGaugeFullView = (TextView)view.findViewById(R.id.articlelist_gauge_full);
		mBanner = (ImageView)view.findViewById(R.id.articlelist_banner);

		mChallengeSortText = (TextView)view.findViewById(R.id.articlelist_ticket_area_challenge_sort);

		mSortButton = (ImageView)view.findViewById(R.id.articlelist_sort_button);
		mSortButtonLayout = (FrameLayout)view.findViewById(R.id.articlelist_sort_button_layout);
		mAdImobileLayout = (RelativeLayout)view.findViewById(R.id.articlelist_ad_movie_layout);
		// The ad container starts hidden; setData decides whether to fill it.
		mAdImobileLayout.setVisibility(View.GONE);
		mSortButtonLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!DrasaviaUtil.enableClickFastCheck()) return;
				if(!NetworkState.getIns().isNetworkConnected()){
					ToastUtil.show(R.string.network_connect_err_msg);
					return;
				}
				// Both the saved preference and the toast read isDesc before
				// mActivity.sortToggle() runs, so they use the value held at tap time. The
				// preference is keyed per title ID.
				if(mArticleListVO == null) return;

				// ソート切替情報書き換え
				PreferenceManager.instance.pref("articlelist.dat")
				.setBoolean("articlelistsortorder_" + mArticleListVO.titleVO.titleID, mArticleListVO.isDesc)
				.save();

				int stringNo = (mArticleListVO.isDesc ? R.string.articlelist_challenge_sort_desc_toast : R.string.articlelist_challenge_sort_asc_toast);
				ToastUtil.showShort(stringNo);
				toggleSortImage();
				mActivity.sortToggle();
				NClickUtil.nclick(mActivity.isStore() ? "tw.storeApp.EPList.OrderBT" : "tw.EPList.OrderBT", "", mArticleListVO.titleVO.titleID + "", "");

			}
		});
		// Ten-second duration; the same timer object is reused for every tick.
		timerLeftTime = TimerManager.instance.create().setDuration(1000L * 10).setListener(timerListener);

		mTextBannerArea = (RelativeLayout) view.findViewById(R.id.article_list_textbanner_area);
		mTextBannerIcon = (ImageView) view.findViewById(R.id.article_list_textbanner_icon);
		mTextBannerText = (TextView) view.findViewById(R.id.article_list_textbanner_text);
	}

	ImageView mTextBannerIcon;
	TextView mTextBannerText;
	RelativeLayout mTextBannerArea;

	/**
	 * The areas are filled in a fixed order: text banner, key area, image banner. After that, the
	 * ad and the push icon are set.
	 */
	public void setData(ArticleListVO articleListVO, ArticlePermissionListVO articlePermissionListVO){
		mArticleListVO = articleListVO;
		mArticlePermissionListVO = articlePermissionListVO;

		setTextBanner();
		setKeyAreaView();
		setBanner();

		mAdImobileLayout.setVisibility(View.GONE);
		BannerVO banner = null;
		// Unlike setBanner, this picks the permission banner whenever it is non-null, even if its
		// imageUrl is empty.
		if(mArticlePermissionListVO.banner != null){
			banner = mArticlePermissionListVO.banner;
		}else{
			banner = mArticleListVO.banner;
		}
		// An ad is created only when there is no text banner object and no banner object from
		// either source.
		if(mArticleListVO.textBanner == null && banner == null){
			createAdApplovin();
		}

		// The push icon reflects this title's registration, under STORE or MANGA depending on
		// isStore().
		setTicketImage(LocalPushReceive.enableRegistered(mArticleListVO.titleVO.titleID, mActivity.isStore() ? EnumContentType.STORE : EnumContentType.MANGA));
	}

	private void createAdApplovin(){
		InfeedADView adView = new InfeedADView(getContext());
			adView.setApplovin(InfeedADView.TYPE_ARTICLE_BANNER_APPLOVIN, "", mAdImobileLayout);
			mAdImobileLayout.removeAllViews();
			mAdImobileLayout.addView(adView);
	}

	/**
	 * The icon is always the off image while rental push is disabled globally, whatever enable
	 * says.
	 */
	public void setTicketImage(boolean enable){
		if(!DrasaviaState.isEnableRentalPush){
			mTicketImage.setImageResource(R.drawable.articlelist_icon_ticket_push_off);
		}else if(enable){
			mTicketImage.setImageResource(R.drawable.articlelist_icon_ticket_push_on);
		}else{
			mTicketImage.setImageResource(R.drawable.articlelist_icon_ticket_push_off);
		}

	}

	/**
	 * タイトルプッシュのトグル
	 */
	public void setTitlePushToggle(){
		// With rental push enabled, this flips the title's registration, saves it, and updates the
		// icon and toast to match. Otherwise a popup offers to open SettingActivity with request
		// code 101.
		if(DrasaviaState.isEnableRentalPush){
			boolean enable = !LocalPushReceive.enableRegistered(mArticleListVO.titleVO.titleID, mActivity.isStore() ? EnumContentType.STORE : EnumContentType.MANGA);
			LocalPushReceive.setEnablePush(enable, mArticleListVO.titleVO.titleID, mActivity.isStore() ? EnumContentType.STORE : EnumContentType.MANGA);
			setTicketImage(enable);
			ToastUtil.show(enable ? R.string.articlelist_header_push_on : R.string.articlelist_header_push_off);
		}else{
			PopupDialog.create(mActivity).setContentText(R.string.articlelist_popup_rental_push_notice)
			.setButton(R.string.articlelist_popup_rental_push_ok, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, SettingActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mActivity.startActivityForResult(intent, 101);
				}
			}).show();
		}
	}

	public void setTextBanner(){
		// The text banner is shown only when it exists and has a non-empty title; tapping it opens
		// its banner link.
		if(mArticleListVO.textBanner != null && !TextUtils.isEmpty(mArticleListVO.textBanner.title)){
			mTextBannerArea.setVisibility(View.VISIBLE);
			mTextBannerText.setText(mArticleListVO.textBanner.title);
			DefaultImageLoader.getInstance().displayImage(mArticleListVO.textBanner.imageUrl, mTextBannerIcon);
			mTextBannerArea.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!DrasaviaUtil.enableClickFastCheck()) return;
					ActivityUtil.startBannerLink(getContext(), mArticleListVO.textBanner);
				}
			});
		}else{
			mTextBannerArea.setVisibility(View.GONE);
		}
	}

	/**
	 * チケットエリアの表示
	 */
	public void setKeyAreaView(){
		// Challenge lists, and lists with no rental-target article, show the sort text instead of
		// the key area.
		if(mArticleListVO.isChallenge || !mActivity.isRentalTargetArticleExists){
			mChallengeSortText.setVisibility(View.VISIBLE);
			mOfficialTicketArea.setVisibility(View.GONE);
		}else{
			mChallengeSortText.setVisibility(View.GONE);
			mOfficialTicketArea.setVisibility(View.VISIBLE);

			// チケットが最大数の場合
			if(mArticlePermissionListVO.maxKeyCnt == mArticlePermissionListVO.keyCnt){
				setFull();
			// 最大数 > もっているチケット枚数の場合
			}else if(mArticlePermissionListVO.maxKeyCnt > mArticlePermissionListVO.keyCnt){
				// タイマー設定
				Date date = new Date();
				// timeLeft is in seconds. For example, timeLeft 90 sets rechargeDate 90,000 ms
				// from now.
				rechargeDate = date.getTime() + (mArticlePermissionListVO.timeLeft * 1000L);
				enableRechargeTime();

			}
			// The displayed count includes event keys on top of regular keys.
			mTicketCnt.setText((mArticlePermissionListVO.keyCnt + mArticlePermissionListVO.eventKeyCnt) + "");
		}
		
		
	}

	/**
	 * コンテンツバナーの表示
	 */
	public void setBanner(){
		BannerVO banner = null;
		// The permission banner is used only if it has an image URL; otherwise the article list
		// banner is used, which may be null.
		if(mArticlePermissionListVO.banner != null && !TextUtils.isEmpty(mArticlePermissionListVO.banner.imageUrl)){
			banner = mArticlePermissionListVO.banner;
		}else{
			banner = mArticleListVO.banner;
		}

		if(banner != null && !TextUtils.isEmpty(banner.imageUrl)){
			final BannerVO vo = banner;
			DefaultImageLoader.getInstance().displayImage(banner.imageUrl, mBanner, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The banner becomes visible only after its image finishes loading. Failure or
					// cancellation leaves the visibility as it was.
					setBannerVisible(true);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			
	        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
			Display d = wm.getDefaultDisplay();
			// The height is scaled to the display width. For example, a 1080-wide display and a
			// 720×200 banner give sc 1.5 and a height of 300.
			float sc = (float)d.getWidth() / (float)banner.width;
			int height = (int)((float)banner.height * sc);
	
			ViewGroup.LayoutParams params = mBanner.getLayoutParams();
			params.width = d.getWidth();
			params.height = height;
			
			// A click listener is attached only when the banner has a web URL; the click logs the
			// title ID and the banner's sno.
			if(!TextUtils.isEmpty(banner.getWebUrl())){
				mBanner.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NClickUtil.nclick(mActivity.isStore() ? "tw.storeApp.EPList.Banner" : "tw.EPList.Banner", "", mArticleListVO.getTitleVO().titleID + "", vo.sno + "");
						ActivityUtil.startBannerLink(getContext(), vo);
					}
				});
			}
		}else{
			setBannerVisible(false);
		}
	}

	public void setBannerVisible(boolean isVisible){
		if(mBanner == null){
			return;
		}
		mBanner.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * チケットのMAX状態
	 */
	private void setFull(){
		mGaugeFullView.setVisibility(View.VISIBLE);
		mGaugeArea.setVisibility(View.GONE);
		mBarGaugeView.setGaugeLayout(1, 1, "");
	}

	private void countUp(){
		// After recharge completes, the shown count becomes eventKeyCnt plus maxKeyCnt, not keyCnt
		// plus eventKeyCnt.
		int count = (mArticlePermissionListVO.eventKeyCnt + mArticlePermissionListVO.maxKeyCnt);
		ticketNumBounceAnimation(count);
	}

	private void setCharge(long leftTime){
		mGaugeFullView.setVisibility(View.GONE);
		mGaugeArea.setVisibility(View.VISIBLE);
		// The gauge total is recoveryTime and its progress is the elapsed part. For example,
		// recoveryTime 3600 with leftTime 900 gives 2700 of 3600, labelled as 16 minutes.
		mBarGaugeView.setGaugeLayout(mArticlePermissionListVO.recoveryTime, mArticlePermissionListVO.recoveryTime - leftTime, getTimeFormat(leftTime) + getContext().getString(R.string.articlelist_header_keyarea_gauge_sufix));
	}
	
	/**
	 * Only the largest nonzero unit is shown, with one added to it. For example, 900 s gives
	 * minute 15 and shows 16 minutes, and 3,700 s gives hours 1 and shows 2 hours. Anything under
	 * a minute shows 1 minute.
	 */
	private String getTimeFormat(long secondsLeft) {

		long day = TimeUnit.SECONDS.toDays(secondsLeft);        
		long hours = TimeUnit.SECONDS.toHours(secondsLeft) - TimeUnit.DAYS.toHours(TimeUnit.SECONDS.toDays(secondsLeft));
		long minute = TimeUnit.SECONDS.toMinutes(secondsLeft) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(secondsLeft));
		long second = TimeUnit.SECONDS.toSeconds(secondsLeft) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(secondsLeft));

		StringBuilder timeString = new StringBuilder();

		if(day > 0){
			timeString.append(getResources().getString(R.string.detail_popup_left_date_day, day + 1));
		}else if(hours > 0){
			timeString.append(getResources().getString(R.string.detail_popup_left_date_hour, hours + 1));
		}else if(minute > 0){
			timeString.append(getResources().getString(R.string.detail_popup_left_date_min, minute + 1));
		}else{
			timeString.append(getResources().getString(R.string.detail_popup_left_date_min, 1));
		}
	return timeString.toString();

	}

	/**
	 * Adds one only to days; hours are shown as is. When under a minute but above zero, it shows 1
	 * minute; 0 seconds shows 0 minutes.
	 */
	@Deprecated
	private String getTimerString(long secondsLeft){
		long day = TimeUnit.SECONDS.toDays(secondsLeft);        
		long hours = TimeUnit.SECONDS.toHours(secondsLeft) - TimeUnit.DAYS.toHours(TimeUnit.SECONDS.toDays(secondsLeft));
		long minute = TimeUnit.SECONDS.toMinutes(secondsLeft) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(secondsLeft));

		StringBuilder timeString = new StringBuilder();
		if(day > 0){
			timeString.append(getContext().getString(R.string.articlelist_header_keyarea_gauge_day, day+1));
			return timeString.toString();
		}

		if(hours> 0){
			timeString.append(getContext().getString(R.string.articlelist_header_keyarea_gauge_hour,hours));
			return timeString.toString();
		}

		if(secondsLeft > 0  && (day == 0 && hours == 0 && minute == 0)) minute = 1;
		timeString.append(getContext().getString(R.string.articlelist_header_keyarea_gauge_min,minute));
		return timeString.toString();

	}

	/**
	 * ソート切り替え表示
	 */
	public void toggleSortImage(){
		// Also makes the sort button visible, and sets both the icon and the challenge sort label
		// from the current isDesc.
		mSortButtonLayout.setVisibility(View.VISIBLE);
		mSortButton.setImageResource(mArticleListVO.isDesc ? R.drawable.articlelist_sort_new : R.drawable.articlelist_sort_old);
		mChallengeSortText.setText(getContext().getString(mArticleListVO.isDesc ? R.string.articlelist_challenge_sort_desc : R.string.articlelist_challenge_sort_asc));
	}

	/**
	 * チケット枚数取得アニメ
	 */
	public void ticketNumBounceAnimation(int cnt){
		// The count scales from 1.4 back to 1.0 over 800 ms with a bounce. The tween is kept so
		// destroy can release it, and the text changes right away rather than after the animation.
		tweenTicketNumBounceAnimation = TweenManager.instance
				.create(true)
				.setTarget(mTicketCnt)
				.setScaleX(1.4f, 1.0f)
				.setScaleY(1.4f, 1.0f)
				.setDelay(0L)
				.setDuration(800L)
				.setInterpolator(new Tween.BounceInterpolator())
				.start();
		mTicketCnt.setText(String.valueOf(cnt));
	}

	/**
	 * Nulling the timer makes the null check in enableRechargeTime skip any later restart.
	 */
	public void destroy(){
		if(timerLeftTime != null){
			timerLeftTime.destroy();
			timerLeftTime = null;
		}
		if(tweenTicketNumBounceAnimation != null){
			tweenTicketNumBounceAnimation.destroy();
			tweenTicketNumBounceAnimation = null;
		}
	}

}
