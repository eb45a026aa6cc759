/*
 * Shows a full-screen launcher ad with a cached video, or a cached image when the movie is not
 * valid, behind the logo, then fades it out. bringInOnCreate wires the views, a one-shot
 * impression timer and two tweens. The logo fade starts the video halfway; when it ends it hides
 * the logo, starts the timer for images and starts the layout fade. After guaranteeviewable
 * seconds the layout fade dispatches "launcheradcomplete" and calls destory. Video progress feeds
 * checkPercent for quartile NClicks, and clicks open the campaign's content URL.
 */
package jp.drasavia.plus.ad.launcher;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import java.io.File;

import jp.drasavia.library.display.ImageView;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.plus.ad.views.ADVideoView;
import jp.drasavia.plus.ad.views.LauncherADLayout;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.manager.MovieFileCacheManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DebugUtil;

public class FadeAdController {
	private static final String TAG = "##LauncherAD## FadeAdController";
	/**
	 * Sent as the replay flag with every quartile NClick.
	 */
	private static final String IS_DO_REPLAY = "N";

	private MovieFileCacheManager.CampaignVO mCampaignData = null;

	private Window mWindow = null;
	private ViewGroup mContainer = null;
	private RelativeLayout mImgLogo = null;

	private ADVideoView mVideoView = null;
	private ImageView mImageView = null;

	private RelativeLayout mLayout = null;

	private TweenManager.TweenObject mLogoFadeIn = null;
	private TweenManager.TweenObject mLayoutFadeOut = null;
	private TimerManager.TimerObject mTimerCheck = null;

	private float playedRatio = 0f;
	/**
	 * Each quartile flag allows one send per play; destory resets all three.
	 */
	private boolean isCalledNClick1Q = false;
	private boolean isCalledNClick2Q = false;
	private boolean isCalledNClick3Q = false;

	public FadeAdController(MovieFileCacheManager.CampaignVO data){
		mCampaignData = data;
	}

	/**
	 * context is used only to open the content URL on click; layout is later cast to
	 * LauncherADLayout inside a try.
	 */
	public void bringInOnCreate(final Context context, Window window, RelativeLayout tagImgLogo, ViewGroup container, final ImageView imageview, final ADVideoView video, RelativeLayout layout){
		DebugUtil.v(TAG, "setView()");
		try{
			mImgLogo = tagImgLogo;
			mWindow = window;
			mContainer = container;
			DrasaviaUtil.setBehaviorAppBar(mContainer);// 스크롤 기능을 살리기 위한 처리
			MovieFileCacheManager cmm = MovieFileCacheManager.getIns();

			View viewTouch = null;

			// The video takes priority; if the file is missing at its path, no video is loaded but
			// the view is still used as the touch target.
			if(cmm.isCorrectMovieFile(mCampaignData)){
				DebugUtil.v(TAG, "setView() isCorrectMovieFile true");
				mVideoView = video;
				mVideoView.setVisibility(View.VISIBLE);
				String path = mCampaignData.localmovie;
				File file = new File(path);
				if(file.exists()){
					mVideoView.setOnTimeTextListener(new ADVideoView.IVideoTimedText() {
						@Override
						public void onTimedText(long currentTime, long totalTime) {
							checkPercent(currentTime, totalTime);
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onComplete() {
						}
					});
					// Plays from position 0; a playback error tears down the whole ad.
					mVideoView.setVideo(path, 0, new ADVideoView.ADVideoListener() {
						@Override
						public void onLoaded() {
						}

						@Override
						public void onComplete() {
							DebugUtil.v(TAG, "setView() mVideoView onComplete");
							NClickUtil.nclick("twApp.AD.VT", String.valueOf(Constant.launcherAdId), mCampaignData.campaignid, "N");
						}

						@Override
						public void onError() {
							destory();
						}
					});
				}
				viewTouch = mVideoView;

				mVideoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mCampaignData != null && !TextUtils.isEmpty(mCampaignData.contenturl)){
							ActivityUtil.startUrlScheme(context, mCampaignData.contenturl);
							NClickUtil.nclick("twApp.AD.CL", String.valueOf(Constant.launcherAdId), mCampaignData.campaignid, "N");
						}
					}
				});

			}else if(cmm.isExistImageFile(mCampaignData)){
				DebugUtil.v(TAG, "setView() isExistImageFile true");
				mImageView = imageview;
				mImageView.setVisibility(View.VISIBLE);

				File file = new File(mCampaignData.localimage);
				if(file.exists()){
					// The file is turned into a file URI string and percent-decoded before
					// loading.
					String url = Uri.fromFile(file).toString();
					url = Uri.decode(url);
					DefaultImageLoader.getInstance().displayImage(url, mImageView);
				}

				mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mCampaignData != null && !TextUtils.isEmpty(mCampaignData.contenturl)){
							ActivityUtil.startUrlScheme(context, mCampaignData.contenturl);
							NClickUtil.nclick("twApp.AD.CL", String.valueOf(Constant.launcherAdId), mCampaignData.campaignid, "N");
						}
					}
				});

				viewTouch = mImageView;
			}
			// With neither media usable nothing is shown, and destory restores the window and app
			// bar.
			if(viewTouch == null){
				// 둘다 안된거
				destory();
				return;
			}

			// Sends the visible-impression NClick and the server counter when it fires. It is
			// started either when the video starts or, for an image, when the logo fade ends.
			mTimerCheck = TimerManager.instance.create()
				.setListener(new TimerManager.TimerListener() {
					@Override
					public void onComplete(int id) {
						if(mCampaignData != null){
							NClickUtil.nclick("twApp.AD.VIMP", String.valueOf(Constant.launcherAdId), mCampaignData.campaignid, "N");
							ApiUtil.getIns().counterLauncherAD(Constant.launcherAdId, mCampaignData.campaignid);
						}
						super.onComplete(id);
					}
				});

			DrasaviaUtil.setFullScreenWindow(mWindow, true);
			mLayout = layout;

			// 다른화면 터치로 이벤트 전파되서 영상 비활성화 되는거 막음
			mLayout.setOnTouchListener((v, event) -> true);

			if(mLayout != null){
				try{
					// The campaign colour is hex without '#': "FF0000" gives red, white keeps the
					// default background, and a malformed value throws and is caught.
					int color = Color.parseColor("#" + mCampaignData.color);
					if(color != Color.WHITE && mLayout != null)
						((LauncherADLayout) mLayout).setCustomBackgroundColor(color);
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			// The logo goes from alpha 1 to 0 over 500 after a 1000 delay; once value reaches 0.5,
			// halfway through, the video is opened and started.
			mLogoFadeIn = TweenManager.instance.create(true)
				.setListener(new TweenManager.TweenListener() {
					// Keeps the video from being opened again on later updates.
					boolean isOpenedViedo = false;
					@Override
					public boolean onUpdate(String type, float value) {
						if(value <= 0.5 && !isOpenedViedo){
							isOpenedViedo = true;
							if(mVideoView != null){
								mVideoView.openVideo();
								mVideoView.start();
								if(mTimerCheck != null){
									mTimerCheck.start(1000);
								}
								DebugUtil.v(TAG, "setView() mLogoFadeIn onUpdate mVideoView.start()");
							}
						}
						return super.onUpdate(type, value);
					}
					@Override
					public boolean onComplete(String type, float value) {
						DebugUtil.v(TAG, "setView() mLogoFadeIn onComplete");
						if(mImgLogo != null){
							mImgLogo.setVisibility(View.GONE);
						}

						// 이미지는 움직임이 없으므로 타이머 설정
						if(mImageView != null && mTimerCheck != null){
							mTimerCheck.start(1000);
						}

						// mLayoutFadeOut is assigned after mLogoFadeIn.start(), and the logo
						// tween's delay lets that assignment happen before this runs.
						if(mLayoutFadeOut != null){
							mLayoutFadeOut.start();
						}
						return super.onComplete(type, value);
					}
				})
				.setTarget(mImgLogo)
				.setDelay(1000)
				.setAlpha(1, 0)
				.setDuration(500);
			mLogoFadeIn.start();

			mLayoutFadeOut = TweenManager.instance.create(true)
				.setListener(new TweenManager.TweenListener() {
					@Override
					public boolean onComplete(String type, float value) {
						DebugUtil.v(TAG, "setView() mLayoutFadeOut onComplete");
						try{
							// This event clears ADManager's active flag.
							EventManager.instance.dispatcher("launcheradcomplete", true);

							// 영상이 안나와도 여기까지 온거면 완료로 처리
							if(mImageView != null){
								NClickUtil.nclick("twApp.AD.VT", String.valueOf(Constant.launcherAdId), mCampaignData.campaignid, "N");
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					destory();
					return super.onComplete(type, value);
					}
				})
				.setTarget(mLayout)
				.setAlpha(1, 0)
				.setDelay(mCampaignData.guaranteeviewable * 1000)
				.setDuration(400);

		}catch(Exception e){
			e.printStackTrace();
			destory();
		}
	}

	/**
	 * Each release step has its own try, so one failure does not skip the rest; nulled fields make
	 * a second call do little beyond resetting the flags.
	 */
	public void destory(){
		DebugUtil.v(TAG, "destory()");

		// NClick
		isCalledNClick3Q = false;
		isCalledNClick2Q = false;
		isCalledNClick1Q = false;

		try{
			if(mWindow != null){
				DrasaviaUtil.setFullScreenWindow(mWindow, false);
				mWindow = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(mImgLogo != null){
				mImgLogo.setVisibility(View.GONE);
				mImgLogo = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(mContainer != null){
				DrasaviaUtil.setBehaviorAppBar(mContainer);// 스크롤 기능을 살리기 위한 처리
				mContainer = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(mLayout != null){
				mLayout.setVisibility(View.GONE);
				mLayout = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(mImageView != null){
				mImageView.setOnClickListener(null);
				mImageView.setVisibility(View.GONE);
				mImageView = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(mVideoView != null){
				mVideoView.setOnClickListener(null);
				mVideoView.destroy();
				mVideoView.setVisibility(View.GONE);
				mVideoView = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(mLogoFadeIn != null){
				mLogoFadeIn.destroy();
				mLogoFadeIn = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(mLayoutFadeOut != null){
				mLayoutFadeOut.destroy();
				mLayoutFadeOut = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(mTimerCheck != null){
				mTimerCheck.destroy();
				mTimerCheck = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Sends at most one quartile per call, the highest reached: 30 of 40 gives 0.75 and sends 3Q.
	 * Because of the else-if chain, a jump from 20% straight to 55% sends 2Q and never 1Q.
	 */
	private void checkPercent(float currentTime, float totalTime){
		// Returning here also covers a total time of zero, avoiding a division by zero.
		if(currentTime >= totalTime)
			return;
		playedRatio = currentTime/totalTime;

		// 75%
		if(playedRatio >= 0.75){
			if(!isCalledNClick3Q){
				isCalledNClick3Q = true;
				if(mCampaignData != null){
					NClickUtil.nclick("twApp.AD.3Q", String.valueOf(Constant.launcherAdId), mCampaignData.campaignid, IS_DO_REPLAY);
				}
			}
		}// 50%
		else if(playedRatio >= 0.5){
			if(!isCalledNClick2Q){
				isCalledNClick2Q = true;
				if(mCampaignData != null){
					NClickUtil.nclick("twApp.AD.2Q", String.valueOf(Constant.launcherAdId), mCampaignData.campaignid, IS_DO_REPLAY);
				}
			}
		}// 25%
		else if(playedRatio >= 0.25){
			if(!isCalledNClick1Q){
				isCalledNClick1Q = true;
				if(mCampaignData != null){
					NClickUtil.nclick("twApp.AD.1Q", String.valueOf(Constant.launcherAdId), mCampaignData.campaignid, IS_DO_REPLAY);
				}
			}
		}
	}
}
