/*
 * Runs the launcher movie ad through the activity and fragment lifecycle: bringInOnCreate keeps
 * the app container, bringInFragmentOfCreateView attaches the first page's video and opens it, and
 * setPosition and the app bar callback pause or resume it. Playback needs a video, no completion
 * yet and position 0. Completion or a playback error hides the video, calls
 * DrasaviaUtil.setBehaviorAppBar on the kept container and dispatches launcheradcomplete, after
 * which nothing plays again.
 */
package jp.drasavia.plus.ad.launcher;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.ad.views.ADVideoView;
import jp.drasavia.plus.ad.views.LauncherADFragmentLayout;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.manager.MovieFileCacheManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.main.fragment.home.AdAppBarController;
import jp.drasavia.plus.ui.main.view.GlobalMenuView;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.DebugUtil;

/**
 * Motion launcher ad: the campaign movie plays in the ad area of the home card page while the
 * home page is shown. When it ends (or fails) the launcher ad is complete.
 */
public class MotionVideoAdController {
	private static final String TAG = "##LauncherAD## MotionVideoAdController";

	private MovieFileCacheManager.CampaignVO mCampaignData;
	private ADVideoView mVideo = null;
	private LauncherADFragmentLayout mFragmentLayout = null;
	private ViewGroup mAppContainer = null;
	/**
	 * Starts at 0, so the movie can start before any setPosition call.
	 */
	private int mPosition = 0;
	/**
	 * Set once by complete() and never cleared, so later pages and resumes stay idle.
	 */
	private boolean isComplete = false;

	public MotionVideoAdController(MovieFileCacheManager.CampaignVO data){
		mCampaignData = data;
	}

	public void bringInOnCreate(Window window, Activity act, RelativeLayout layoutLogo, ViewGroup appContainer, View btnMenu, View btnHelp, GlobalMenuView layoutGlobalMenu){
		// Kept only for complete(); if this has not run by then, the app bar step is skipped.
		mAppContainer = appContainer;
		if(layoutLogo != null){
			layoutLogo.setVisibility(View.GONE);
		}
	}

	public void bringInMainFragmentOfCreateView(TabLayout tabs, ViewPager viewPager){
		try{
			// A layout that is not a RelativeLayout makes the cast fail; the exception is printed
			// and the pager is left as it was.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, tabs.getId());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/** Only the first page (index 0) plays the movie. */
	public void bringInFragmentOfCreateView(LauncherADFragmentLayout fragment, ADVideoView video, int index, boolean isActive){
		if(index != 0 || isComplete || mCampaignData == null){
			return;
		}
		mFragmentLayout = fragment;
		mVideo = video;
		mVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps with no content URL do nothing and send no click record.
				if(mCampaignData != null && mCampaignData.contenturl != null && !mCampaignData.contenturl.isEmpty()){
					ActivityUtil.startUrlScheme(v.getContext(), mCampaignData.contenturl);
					NClickUtil.nclick("twApp.AD.CL", String.valueOf(Constant.launcherAdId), mCampaignData.campaignid, "N");
				}
			}
		});
		mVideo.setVideo(mCampaignData.localmovie, 0, new ADVideoView.ADVideoListener() {
			@Override
			public void onLoaded() {
				// Both records use Constant.launcherAdId and the campaign id, and run when the
				// player reports the movie prepared.
				NClickUtil.nclick("twApp.AD.IMP", String.valueOf(Constant.launcherAdId), mCampaignData.campaignid, "N");
				ApiUtil.getIns().counterLauncherAD(Constant.launcherAdId, mCampaignData.campaignid);
			}

			@Override
			public void onComplete() {
				NClickUtil.nclick("twApp.AD.VT", String.valueOf(Constant.launcherAdId), mCampaignData.campaignid, "N");
				complete();
			}

			@Override
			public void onError() {
				// An error ends the ad the same way as completion, without the nclick record.
				complete();
			}
		});
		mVideo.openVideo();
		// VideoView holds this start until the movie is prepared.
		start();
	}

	public void homeAdPlayController(AdAppBarController appBar){
		appBar.setCallback(new AdAppBarController.AdPlayCallback() {
			@Override
			public void adResume() {
				start();
			}

			@Override
			public void adPause() {
				onPause();
			}
		});
	}

	/** The movie plays only while the first page is selected. */
	public void setPosition(int p){
		mPosition = p;
		if(p == 0){
			start();
		}else{
			onPause();
		}
	}

	public void start(){
		// Skips a second start while already playing, and does nothing after completion or on
		// another page.
		if(mVideo != null && !isComplete && mPosition == 0 && !mVideo.isPlaying()){
			mVideo.start();
		}
	}

	public void onPause(){
		if(mVideo != null && mVideo.isPlaying()){
			mVideo.pause();
		}
	}

	private void complete(){
		DebugUtil.v(TAG, "complete");
		isComplete = true;
		if(mVideo != null){
			mVideo.setVisibility(View.GONE);
		}
		if(mAppContainer != null){
			DrasaviaUtil.setBehaviorAppBar(mAppContainer);
		}
		EventManager.instance.dispatcher("launcheradcomplete", true);
	}

	public void destory(){
		// Drops the click listener, and through ADVideoView.destroy() the video's listeners and
		// ticks; afterwards start() and onPause() do nothing.
		if(mVideo != null){
			mVideo.setOnClickListener(null);
			mVideo.destroy();
			mVideo = null;
		}
		mFragmentLayout = null;
		mAppContainer = null;
		mCampaignData = null;
	}
}
