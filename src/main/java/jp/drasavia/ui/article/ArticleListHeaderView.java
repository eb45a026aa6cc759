/*
 * Header for the article list screen, inflated from article_header into itself. Both constructors
 * cast the Context to ArticleListActivity, and the view reads and writes that host's headerOffset,
 * readHistory, titleInfo and articleList. setInfo is the entry point once data arrives: it stores
 * the ArticleList, hides the download button when flagged, sizes the header around an optional
 * banner and refreshes the continue button. A single onClick sends taps on the info, sort,
 * continue, download and favorite buttons to tracking logs, dialogs, activities or AccountApi
 * calls. loadTooltip and showTooltip work as a pair to fade a tooltip image in, hold it, then fade
 * it out.
 */
package jp.drasavia.ui.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.drasavia.helper.AnimationBuilder;
import jp.drasavia.helper.DelayedTask;
import jp.drasavia.helper.Refresher;
import jp.drasavia.core.AppConfig;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.core.ApiCallback;
import jp.drasavia.data.ArticleList;
import jp.drasavia.data.BannerInfo;
import jp.drasavia.data.animation.interpolator.HideInterpolator;
import jp.drasavia.data.animation.interpolator.ShowInterpolator;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.DisplayUtil;
import jp.drasavia.util.DisplayUtil2;
import jp.drasavia.util.Logger;
import jp.drasavia.util.Navigator;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.util.TrackingLogger;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.common.view.ImageButtonView;
import jp.drasavia.ui.detailview.loader.ImageLoader;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.plus.ui.detail.DetailMainActivity;

import tw.drasavia.R;

@SuppressLint("NewApi")
public class ArticleListHeaderView extends LinearLayout implements View.OnClickListener{
	/**
	 * Host activity set from the constructor's Context; inflating this view under any other
	 * Context type throws ClassCastException at the cast.
	 */
	private ArticleListActivity		activity;
	private ImageView downloadButton;		// ダウンロードボタン
	private ImageView continueButton;		// つづきからボタン
	private ImageView sortButton;			// ソートボタン
	private ImageButtonView favButton;		// お気に入りボタン
	private ImageView infoButton;
	private ImageView tooltipImage;
	private ImageView bannerImage;
	private View bannerLine;
	private RelativeLayout bannerTopMargin;
	private RelativeLayout tooltipLayout;

	/**
	 * Null until setInfo runs, which is why onClick checks it before reading titleNo from it.
	 */
	private ArticleList articleInfo;
	/**
	 * Set to true when a tooltip load starts and never reset in this class, so loadTooltip fetches
	 * at most one tooltip per header instance.
	 */
	private boolean tooltipLoading = false;
	/**
	 * favorited mirrors the favorite button state; favoritePending blocks a second add or remove
	 * while a request or the remove-confirm dialog is still open.
	 */
	private boolean
		favorited = false,
		favoritePending = false;
	/**
	 * Tracks which sort image is showing; toggleSortOrder flips it after updating the image.
	 */
	private boolean sortNewest = true;

	public ArticleListHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (ArticleListActivity) context;
		initViews();
	}
	public ArticleListHeaderView(Context context) {
		super(context);
		this.activity = (ArticleListActivity) context;
		initViews();
	}
	/**
	 * Inflates with this as the root, so lookups on the returned view and on this reach the same
	 * children; every button is wired to this class's onClick.
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.article_header, this);
		infoButton = (ImageView)view.findViewById(R.id.article_list_header_button);
		infoButton.setOnClickListener(this);

		bannerImage = (ImageView) view.findViewById(R.id.article_header_button_aria_banner);
		bannerLine = (View) findViewById(R.id.article_header_button_aria_banner_line);
		bannerTopMargin = (RelativeLayout) view.findViewById(R.id.article_header_button_aria_top_margin);
		// Returning false leaves each touch unconsumed by this listener, so the view's normal
		// touch handling still runs.
		bannerTopMargin.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

		sortButton = (ImageView)view.findViewById(R.id.article_list_header_sort_button);
		sortButton.setOnClickListener(this);
		favButton = (ImageButtonView)view.findViewById(R.id.article_list_header_fav_button_image);
		favButton.setOnClickListener(this);
		downloadButton = (ImageView)view.findViewById(R.id.article_list_header_download_button);
		downloadButton.setOnClickListener(this);
		continueButton = (ImageView)view.findViewById(R.id.article_list_header_continue_button);
		continueButton.setOnClickListener(this);
		tooltipImage = (ImageView)view.findViewById(R.id.article_header_tooltip);
		tooltipLayout = (RelativeLayout) view.findViewById(R.id.article_header_tooltip_layout);

		if(AppConfig.isLowSDK){
			//Androidのバージョンが低い場合にはダウンロードボタンを処理しない
			downloadButton.setVisibility(View.GONE);
		}
	}


	/**
	 * A banner is shown only when it has a non-empty imageUrl; the header height then grows by the
	 * banner's scaled height, otherwise it uses headerOffset alone.
	 */
	private void setBanner(final BannerInfo banner){
		if((banner != null) && !TextUtils.isEmpty(banner.imageUrl)){
			setBannerVisible(true);
			final  ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(banner.imageUrl, bannerImage);

			Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Scales the banner to the display width while keeping its aspect ratio, e.g. display
			// 1080, banner 720x200 gives 1080/720*200 = 300.
			int height = (int)(((float)display.getWidth()/(float)banner.width) * banner.height);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(display.getWidth(), height);
			bannerImage.setLayoutParams(lp);

			// setSize adds the fixed 56 dp on top, so the header ends up 56 dp + headerOffset +
			// 300 in the example above.
			setSize(activity.headerOffset + height);
			bannerImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TrackingLogger.sendLog("tw.EPList.Banner", "", activity.titleInfo.titleNo+"", banner.bannerNo+"", "");
					Navigator.openUrl(getContext(), banner.linkUrl);
				}
			});
		}
		else{
			setSize(activity.headerOffset);
			setBannerVisible(false);
		}
	}
	private void setBannerVisible(boolean visible){
		int v = visible ? VISIBLE : GONE;
		bannerImage.setVisibility(v);
		bannerLine.setVisibility(v);
	}
	/**
	 * Fades the tooltip out and shrinks it to 0.4 scale over 500 ms. tooltipLayout is set to
	 * GONE once the 500 ms have passed.
	 */
	public void showTooltip(){
		// The DelayedTask below waits exactly as long as the 500 ms animation, so the layout goes
		// GONE only after the fade ends; change the two durations together.
		if(tooltipImage != null){
			AnimationBuilder.instance.create(true).target(tooltipImage)
			.alpha(1.0f,0.0f)
			.scaleX(1.0f, 0.4f)
			.scaleY(1.0f, 0.4f)
			.interpolator(new HideInterpolator())
			.duration(500L)
			.listener(new AnimationBuilder.AnimatorListener(){
				@Override
				public boolean onUpdate(String propertyName, float value) {
					return super.onUpdate(propertyName, value);
				}
			})
			.start();

			DelayedTask.instance.create()
			.delay(500L)
			.listener(new DelayedTask.CompleteListener(){
				@Override
				public void onComplete(int id) {
					tooltipLayout.setVisibility(View.GONE);
				}
			})
			.start();
		}
	}
	/**
	 * Starts only when no load has begun and the tooltip layout is not already visible; countY is
	 * stored as the image tag and is not read elsewhere in this class.
	 */
	public void loadTooltip(int countY,String url){
		if(!tooltipLoading && tooltipLayout.getVisibility() != View.VISIBLE){
			tooltipImage.setTag(countY);
			tooltipLoading = true;
			ListImageLoader.getInstance().displayImage(url, tooltipImage, new com.b.a.b.f.a_2(){
				@Override
				public void a(String uri,View view,Bitmap bitmap) {
					// Alpha is zeroed before the layout becomes visible so the image does not
					// appear at full opacity during the 400 ms wait before the fade-in.
					tooltipImage.setAlpha(0.0f);
					tooltipLayout.setVisibility(View.VISIBLE);
					AnimationBuilder.instance.create(true).target(tooltipImage)
					.alpha(0.0f,1.0f)
					.scaleX(1.4f, 1.0f)
					.scaleY(1.4f, 1.0f)
					.delay(400L)
					.duration(800L)
					.interpolator(new ShowInterpolator())
					.start();

					// Timeline after the image loads: 400 ms wait, fade-in ends at 1200 ms, image
					// holds until 3000 ms, showTooltip fades it out by 3500 ms and then hides the
					// layout.
					DelayedTask.instance.create()
					.delay(3000L)
					.listener(new DelayedTask.CompleteListener(){
						@Override
						public void onComplete(int id) {
							showTooltip();
						}
					})
					.start();
				}
				@Override
				public void a(String uri,View view,com.b.a.b.a.b failReason) {
				}
				@Override
				public void a(String uri, View view) {
				}
				@Override
				public void b(String uri, View view) {}
			});
		}
	}
	/**
	 * The image is set from the negated flag before the flag flips, so starting from true the
	 * first call shows the pub image and leaves sortNewest false.
	 */
	public void toggleSortOrder(){
		setSortImage(!sortNewest);
		sortNewest = !sortNewest;
	}
	/**
	 * The image reflects whether the host has a readHistory; onClick likewise does nothing for the
	 * continue button when it is null.
	 */
	public void updateContinueButton(){
		if(activity.readHistory == null)
			continueButton.setImageResource(R.drawable.article_list_header_continue_off);
		else
			continueButton.setImageResource(R.drawable.article_list_header_continue);
	}
	@Override
	public void onClick(View v) {
		// Taps are ignored unless DisplayUtil.canClick() allows them. titleNo falls back to
		// AppConfig.titleNo until setInfo supplies articleInfo, and it only feeds the tracking
		// logs.
		if (DisplayUtil.canClick()){
			String titleNo = String.valueOf(AppConfig.titleNo);
			if(articleInfo != null) titleNo = String.valueOf(articleInfo.getTitleInfo().titleNo);
			if(v == infoButton){

				// When offline only an OK dialog appears and the info dialog is not opened.
				if (!AppConfig.isNetworkConnected()) {
					DialogBuilder.create(getContext()).setOptions(true, true, false)
						.setMessage(DrasaviaApplication.instance.getResources().getString(R.string.popup_network_not_available))
						.setSingleButton(R.string.ok)
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
							}
						}).show();
				} else {
					try{
						TrackingLogger.sendLog("tw.EPList.Info", "", titleNo, "");
						Intent intent = new Intent(getContext(),ArticleListInfoDialogActivity.class);
						// Each extra dereferences articleInfo, so a tap before setInfo raises a
						// NullPointerException that the catch swallows, and nothing opens.
						intent.putExtra("title", articleInfo.getTitleInfo().title);
						intent.putExtra("artistName", articleInfo.getTitleInfo().artistName);
						intent.putExtra("synopsis", articleInfo.getTitleInfo().synopsis);
						// ArticleListInfoDialogActivity reads these two keys with getIntArrayExtra
						// and getStringArrayExtra, so they must stay parallel arrays.
						intent.putExtra("genreNo", articleInfo.getTitleInfo().genreNos);
						intent.putExtra("genreName", articleInfo.getTitleInfo().genreNames);
						intent.putExtra("publishDayText", articleInfo.getTitleInfo().publishDayText);
						intent.putExtra("pathThumbnailArtist", articleInfo.getArtistThumbnailPath());
						activity.startActivity(intent);
					}
					catch (NullPointerException e) {
					}
				}
			}
			else if(v == sortButton){
				try{
					TrackingLogger.sendLog("tw.EPList.OrderBT", "", titleNo, "");
					// The activity re-sorts first; if that throws, toggleSortOrder is skipped and
					// the image stays unchanged.
					activity.changeSortOrder();
					toggleSortOrder();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			else if(v == continueButton){
				try{
					if(activity.readHistory != null){
						TrackingLogger.sendLog("tw.EPList.ContinueArticleBT", "", titleNo, "");
						Intent intent = new Intent(activity,DetailMainActivity.class);
						intent.putExtra("titleNo", articleInfo.getTitleInfo().titleNo);
						intent.putExtra("articleNo", activity.readHistory.getArticleNo());
						// The stored percent is divided by 10000 before being passed on, e.g. 2500
						// becomes 0.25.
						intent.putExtra("detailpsition", activity.readHistory.getPercent()/10000f);
						activity.startActivity(intent);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			else if(v == downloadButton){
				if (!AppConfig.isNetworkConnected()) {
					DialogBuilder.create(getContext()).setOptions(true, true, false)
							.setMessage(DrasaviaApplication.instance.getResources().getString(R.string.popup_network_not_available))
							.setSingleButton(R.string.ok)
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
								}
							}).show();
				} else {
					TrackingLogger.sendLog("tw.EPList.DownloadBT", "", titleNo, "");
					if(AppConfig.isLowSDK){
						//lowSdkの場合
						DialogBuilder.create((Context)activity)
								.setButton(getResources().getString(R.string.download_list_popup_confirm_text),
										new OnClickListener() {
											public void onClick(View v) {
												DialogBuilder.dismissCurrent();
											}
										})
								.setMessage(getResources().getString(R.string.download_cannot_lowsdk))
								.setOptions(false, false, false).show();;
					}
					else{
						activity.openDownloadList();
					}
				}
			}
			else if(v == favButton){
				// Logged-out users are sent to login instead; no request is made and
				// favoritePending is left untouched.
				if(!AppConfig.isLogin){
					Navigator.startLogin(activity, 2);
				}else if(!favoritePending){
					// Set before either request, so repeated taps are ignored until setFavority,
					// an onError callback or the dialog's dismissal clears it.
					favoritePending = true;

					if(!favorited){
						// Uses AppConfig.titleNo, not the titleNo computed above from
						// articleInfo.
						AccountApi.addFavorite(AppConfig.titleNo, new ApiCallback() {
							@Override
							public void onSuccess() {
								TrackingLogger.sendLog("tw.EPList.FavOnBT", "", String.valueOf(AppConfig.titleNo), "");
								setFavority(true);
							}
							@Override
							public void onError(String webViewError) {
								Logger.error("Fovorite ADD Error ", webViewError);
								favoritePending = false;
							}
						});
					}else{
						DialogBuilder.create((Context)activity)
							.setMessage(R.string.popup_remove_favorite)
							.setButton(R.string.ok, new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Removal runs only after OK in the confirm dialog; on success
									// it also shows a toast and calls
									// Refresher.instance.refresh().
									AccountApi.removeFavorites(new int[]{AppConfig.titleNo},new ApiCallback() {
													@Override
													public void onSuccess() {
														TrackingLogger.sendLog("tw.EPList.FavOffBT", "", String.valueOf(AppConfig.titleNo), "");
														setFavority(false);
														ToastUtil.show(R.string.toast_remove_favorite);
														Refresher.instance.refresh();
													}
													@Override
													public void onError(String webViewError) {
														Logger.error("Fovorite Remove Error ", webViewError);
														favoritePending = false;
													}
												});
								}
							})
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(
										DialogInterface dialog) {
									// Dismissal clears the flag whether or not OK was pressed, so
									// cancelling the dialog re-enables the button.
									favoritePending = false;
								}
							})
						.show();
					}
				}
			}
		}
	}

	/**
	 * Updates the button, the local flag and the host's articleList.isFavorite together and
	 * releases the pending lock; both API success paths end here.
	 */
	public void setFavority(boolean newVal){
		favButton.setState(newVal);
		favorited = newVal;
		favoritePending = false;
		activity.articleList.isFavorite = newVal;
	}

	/**
	 * Requires a non-null info with title info, since noDownloadFlag is dereferenced before
	 * anything else.
	 */
	public void setInfo(ArticleList info){
		articleInfo = info;
		// Nothing in this class makes the download button visible again once a flagged title hides
		// it.
		if(articleInfo.getTitleInfo().noDownloadFlag.equals("Y")) downloadButton.setVisibility(View.GONE);
		setBanner(info.banner);
		updateContinueButton();
	}
	/**
	 * Height is the given pixels plus 56 dp converted by DisplayUtil2.dpToPx;
	 * AbsListView.LayoutParams is the type a list view expects for its header children.
	 */
	public void setSize(int height){
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) DisplayUtil2.dpToPx(56, getContext()) + height));
	}

	public void setSortImage(boolean isNewest){
		sortButton.setImageResource(isNewest ? R.drawable.article_list_header_sort_new : R.drawable.article_list_header_sort_pub);
	}

}
