/*
 * A native ad layout: a top bar with a logo image and close button sits above a coloured frame
 * holding the ad image and optional action and close tap areas. doShowAd sizes everything from the
 * request's bitmap and the screen orientation, places the tap areas from the ad's clickable-area
 * rectangles and shows the view; doCloseAd only hides it. Every click handler asks the
 * AFDefaultViewWrapper given to setDefaultViewWrapper for the current request and reports clicks
 * and closes through it, so that wrapper must be set before any tap or show.
 */
package com.veldetix.sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veldetix.ads.AdInfo;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.request.AFImpressionRequest;
import com.veldetix.sdk.util.AFResourceUtil;
import com.veldetix.sdk.util.converter.DpToPx;

import java.util.HashMap;

public class AFDefaultNativeView extends RelativeLayout {
	private static final int barLayoutViewId;
	private static final int adImageFrameLayoutViewId;
	private static int viewIdBase = 100;
	static {
		// The counter hands out IDs 100 and 101 once at class load; the frame's BELOW rule finds
		// the bar by its ID.
		barLayoutViewId = viewIdBase++;
		adImageFrameLayoutViewId = viewIdBase++;
	}
	private static final float WIDTH_MARGIN = 40.0f;
	private static final float HEIGHT_MARGIN = 10.0f;
	private static final float FRAME_MARGIN = 5.0f;
	private static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#f6f6f6");
	private BarLayout barLayout = null;
	private AdImageFrameLayout adImageFrameLayout = null;
	/**
	 * Source of the current impression request and target of clicked and close calls; null until
	 * setDefaultViewWrapper.
	 */
	private AFDefaultViewWrapper parentView = null;

	public AFDefaultNativeView(Context context) {
		super(context);

		barLayout = new BarLayout(context);
		barLayout.setId(barLayoutViewId);
		addView(barLayout);

		adImageFrameLayout = new AdImageFrameLayout(context);
		adImageFrameLayout.setId(adImageFrameLayoutViewId);
		addView(adImageFrameLayout);
	}
	public void doCloseAd() {
		setVisibility( View.GONE );
	}
	public void doShowAd(AFImpressionRequest request) {
		AdInfo adInfo = request.getAdInfo();
		Bitmap adImage = request.getAdImage();
		// An activity must already be registered with AFActivityManager; its context is only used
		// for dp-to-px conversion.
		Context context = AFActivityManager.getInstance().getActivity().getApplicationContext();

		float adImageWidth = adImage.getWidth();
		float adImageHeight = adImage.getHeight();
		// 画面の方向を取得. 
		DeviceInfo deviceInfo = DeviceInfo.sharedDevcie();
		// 縦向きの場合
		if( deviceInfo.orientation == Configuration.ORIENTATION_PORTRAIT ) {
			// In portrait, if the side space is under twice the 40dp margin, the image shrinks to
			// screen width minus one margin, keeping its ratio. Example, if 40dp is 80px: screen
			// 720, image 700x100 gives 20 < 160, so the width becomes 640 and the height
			// 100*640/700 ≈ 91.4.
			if( deviceInfo.screenwidth - adImageWidth < 
					DpToPx.convert(WIDTH_MARGIN, context).intValue() * 2 ) {
				int _width = deviceInfo.screenwidth - DpToPx.convert(WIDTH_MARGIN, context).intValue();
				float scale = _width / adImageWidth;
				adImageWidth = _width; 
				adImageHeight *= scale;
			}
		} else if( deviceInfo.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			// Landscape checks against twice the 10dp margin but subtracts six margins. Example,
			// if 10dp is 20px: screen height 720, image height 710 gives 10 < 40, so the height
			// becomes 600 and the width is scaled by 600/710.
			if( deviceInfo.screenHeight - adImageHeight < 
					DpToPx.convert(HEIGHT_MARGIN, context).intValue() * 2 ) {
				int _height = deviceInfo.screenHeight - DpToPx.convert(HEIGHT_MARGIN, context).intValue() * 6;
				float scale = _height / adImageHeight;
				adImageHeight = _height;
				adImageWidth *= scale; 
			}
		}
		// The frame adds the 5dp margin on both sides in width but only once in height, leaving
		// space below the top-aligned image; e.g. a 640px image with a 10px margin gives a 660px
		// frame.
		int layoutWidth = (int) (adImageWidth + DpToPx.convert(FRAME_MARGIN, context).intValue() * 2);
		int layoutHeight = (int) (adImageHeight + DpToPx.convert(FRAME_MARGIN, context).intValue());

		// 上部バーレイアウトを設定.
		barLayout.setBarLayout( layoutWidth, adInfo.frame.bar.height );
		// The bar height from the ad info also sets the close button's square size.
		barLayout.setTextImageVisible( adInfo.frame.bar.title.visible );
		barLayout.setCloseButtonSize( adInfo.frame.bar.height );
		// 広告画像レイアウトを設定.
		adImageFrameLayout.setFrameLayout( layoutWidth, layoutHeight );
		adImageFrameLayout.setFrameColor( adInfo.frame.frameColor );
		adImageFrameLayout.setAdImage( request.getAdImage() );
		adImageFrameLayout.setAdInfo( request.getAdInfo() );
		// The possibly scaled size is truncated to whole pixels here.
		adImageFrameLayout.setAdImageSize((int)adImageWidth, (int)adImageHeight);
		// アクションボタン設定
		boolean visible = adInfo.viewData.clickableArea.containsKey( "action" );
		adImageFrameLayout.setActionVisible( visible );
		if( visible ) {
			HashMap<String, Integer> rect = adInfo.viewData.clickableArea.get( "action" );
			int x = rect.get( "x" ); 
			int y = rect.get( "y" );
			int w = rect.get( "w" ); 
			int h = rect.get( "h" );
			adImageFrameLayout.setActionArea( x, y, w, h );
		}
		// 閉じるボタン設定
		visible = adInfo.viewData.clickableArea.containsKey( "close" );
		adImageFrameLayout.setCloseVisible( visible );
		if( visible ) {
			HashMap<String, Integer> rect = adInfo.viewData.clickableArea.get( "close" );
			int x = rect.get( "x" ); 
			int y = rect.get( "y" );
			int w = rect.get( "w" ); 
			int h = rect.get( "h" );
			adImageFrameLayout.setCloseArea( x, y, w, h );
		}
		// 表示
		setVisibility( View.VISIBLE );
		// 通常通りViewを表示します.
		super.bringToFront();
		bringToFront();
	}
	public void setDefaultViewWrapper( AFDefaultViewWrapper parentView ) {
		this.parentView = parentView;
	}
	private class AdImageFrameLayout extends RelativeLayout {
		private AFAdImageView adImageView = null;
		private ImageView actionView = null;
		private ImageView closeView = null;

		public AdImageFrameLayout(Context context) {
			super(context);

			adImageView = new AFAdImageView(context);
			// Runs only through AFAdImageView's gate, so the ad's click action has already run.
			// The tap counts only for ads without clickable areas: it reports a click, then closes
			// unless the ad overrides close mode.
			adImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 直接タッチされた場合の処理
					AFImpressionRequest request = parentView.getImpressionRequest();
					if( request != null ) {
						AdInfo adInfo = request.getAdInfo();
						if( ! adInfo.hasClickableArea() ) {
							// 直接タップされた場合
							parentView.clicked();
							if( !adInfo.viewData.isOverridingCloseMode  ) {
								parentView.close();
							}	
						}
					}
				}
			});
			addView(adImageView);
			// Fixed ID 990 lets both tap areas line up their left edge with the image through
			// ALIGN_LEFT.
			adImageView.setId(990);

			actionView = new ImageView(context);
			actionView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// アクションボタンがクリックされた場合の処理
					AFImpressionRequest request = parentView.getImpressionRequest();
					if( request != null ) {
						AdInfo adInfo = request.getAdInfo();
						// The action area runs the click action itself, because the image view's
						// handler skips ads that have an action button.
						if( adInfo.hasAcitonButton() ) {
							adInfo.implClickAction();
							parentView.clicked();
							if( !adInfo.viewData.isOverridingCloseMode  ) {
								parentView.close();
							}
						}			
					}
				}
			});
			// Both tap areas start hidden until doShowAd finds their rectangles.
			setActionVisible(false);
			addView(actionView);

			closeView = new ImageView(context);
			closeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 閉じるボタンがクリックされた場合の処理
					AFImpressionRequest request = parentView.getImpressionRequest();
					if( request != null ) {
						AdInfo adInfo = request.getAdInfo();
						// The close area only closes; no click is reported.
						if( adInfo.hasCloseButton() ) {
							parentView.close();
						}
					}
				}
			});
			setCloseVisible(false);
			addView(closeView);
		}
		public void setActionArea(int x, int y, int width, int height) {
			LayoutParams layoutParams = new LayoutParams( width, height );
			layoutParams.addRule( RelativeLayout.ALIGN_LEFT, adImageView.getId() );
			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;
			actionView.setLayoutParams( layoutParams );
		}
		public void setActionVisible( boolean visible ) {
			if( visible ) {
				actionView.setVisibility( View.VISIBLE );
			} else {
				actionView.setVisibility( View.GONE );
			}
		}
		public void setAdImage(Bitmap adImage) {
			adImageView.setAdImage(adImage);
		}
		public void setAdImageSize( int width, int height ) {
			LayoutParams layoutParams = new LayoutParams(width, height);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adImageView.setLayoutParams(layoutParams);
		}
		public void setAdInfo(AdInfo adInfo) {
			adImageView.setAdInfo(adInfo);
		}
		public void setCloseArea(int x, int y, int width, int height) {
			LayoutParams layoutParams = new LayoutParams( width, height );
			layoutParams.addRule( RelativeLayout.ALIGN_LEFT, adImageView.getId() );
			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;
			closeView.setLayoutParams( layoutParams );
		}
		public void setCloseVisible( boolean visible ) {
			if( visible ) {
				closeView.setVisibility( View.VISIBLE );
			} else {
				closeView.setVisibility( View.GONE );
			}
		}
		public void setFrameColor( String colorString ) {
			// Any string parseColor rejects, null included, leaves the #f6f6f6 default.
			int color = DEFAULT_BACKGROUND_COLOR;
			try {
				color = Color.parseColor( colorString );
			} catch( Exception e ) {
				// 設定されたカラーコードが不正な場合はデフォルト色を使用.
			}
			setBackgroundColor(color);
		}
		public void setFrameLayout( int width, int height ) {
			LayoutParams layoutParams = new LayoutParams(width, height);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			layoutParams.addRule(RelativeLayout.BELOW, barLayout.getId());
			setLayoutParams(layoutParams);
		}
	}
	private class BarLayout extends RelativeLayout {
		private ImageView backgroundImageView = null;
		private ImageView textImageView = null;
		private CloseButton closeButton = null;
		public BarLayout(Context context) {
			super(context);

			// 背景Viewを初期化
			backgroundImageView = new ImageView(context);
			addView(backgroundImageView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			backgroundImageView.setImageBitmap( AFResourceUtil.getBitmapFromAsset(context, "fresca_top.png") );
			backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The whole bar background is also a close target, gated by the same check as the
			// close button.
			backgroundImageView.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					if( canCloseView() ) {
						parentView.close();
					} 
				}
			});

			// テキストImageViewを初期化
			textImageView = new ImageView(context);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			addView(textImageView, layoutParams);
			textImageView.setAdjustViewBounds(true);
			textImageView.setImageBitmap( AFResourceUtil.getBitmapFromAsset(context, "fresca_logo.png") );

			// 閉じるボタンを初期化
			closeButton = new CloseButton(context);
			addView(closeButton);
			closeButton.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					if( canCloseView() ) {
						parentView.close();
					}
				}
			});
		}
		/**
		 * With no current request, closing is always allowed; otherwise the ad's
		 * displayCloseButton decides both the close taps and the button's visibility.
		 */
		private boolean canCloseView() {
			AFImpressionRequest request = parentView.getImpressionRequest();
			// リクエストが持っているAdInfoにより、閉じるボタンを表示するかを返却.
			return request == null ? true : request.getAdInfo().viewData.displayCloseButton;
		}
		public void setBarLayout(int width, int height ) {
			LayoutParams layoutParams = new LayoutParams( width, height );
			layoutParams.addRule( RelativeLayout.CENTER_HORIZONTAL );
			setLayoutParams( layoutParams );

			// Visibility depends on the wrapper's request at this moment, so that request must
			// already be current when doShowAd runs.
			if( canCloseView() ) {
				closeButton.setVisibility( View.VISIBLE );
			} else {
				closeButton.setVisibility( View.INVISIBLE );
			}
		}
		public void setCloseButtonSize( int size ) {
			LayoutParams layoutParams = new LayoutParams( size, size );
			layoutParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
			layoutParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
			closeButton.setLayoutParams( layoutParams );
		}
		public void setTextImageVisible( boolean visible ) {
			// GONE removes the logo from the layout rather than leaving a blank gap.
			int visibility = visible ? View.VISIBLE : View.GONE;
			textImageView.setVisibility(visibility);
		}
	}
}
