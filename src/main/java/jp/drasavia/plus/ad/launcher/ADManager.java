/*
 * Decides, once per launch, which launcher ad (if any) runs, then routes the main screen's
 * creation and lifecycle calls to the matching controller. setData loads the cached campaign and
 * drops it for joker ads, a pending tutorial or non-smartphones. setType then checks the cached
 * media, and setData builds a fade or motion controller. The bring-in methods, setPosition,
 * onResume and onPause all branch on mType, while the keep-video controller made in the
 * constructor also gets the bring-in calls. Two events clear the active flag or reset the type,
 * and destory releases everything and clears the singleton.
 */
package jp.drasavia.plus.ad.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.ad.views.LauncherADFragmentLayout;
import jp.drasavia.plus.ad.views.LauncherADLayout;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.manager.MovieFileCacheManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.main.view.GlobalMenuView;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.DebugUtil;

public class ADManager implements EventManager.IEventListener{
	private static final String TAG = "##LauncherAD## Manager";
	/**
	 * Cleared by destoryInstant, so a getIns after destory builds a new manager that registers its
	 * listeners again and creates a new keep-video controller.
	 */
	private static ADManager instant;

	public static final int TYPE_FADE_VIDEO = 0;
	public static final int TYPE_MOTION_VIDEO = 1;
	public static final int TYPE_NO_ANIMATION_HOME_VIDEO = 2;
	public static final int TYPE_NONE = -1;

	private int mType = -1;
	/**
	 * Raised only in setType for fade or motion types; lowered only by the "launcheradcomplete"
	 * event, not by setType(TYPE_NONE).
	 */
	private boolean isActivie = false;

	private MovieFileCacheManager.CampaignVO mCampaignData = null;

	private FadeAdController controllerFadeAd = null;
	private MotionVideoAdController controllerMotionVideo = null;
	private KeepVideoAdController controllerKeepVideo = null;

	private LauncherADLayout layoutLauncherAD = null;

	public static ADManager getIns(){
		if(instant == null){
			instant = new ADManager();
		}
		return instant;
	}

	/**
	 * These registrations pair with the removals in destoryInstant.
	 */
	private ADManager(){
		EventManager.instance.addEventListener("launcheradcomplete", this);
		EventManager.instance.addEventListener("launchscreendestory", this);
		controllerKeepVideo = new KeepVideoAdController();
	}

	/**
	 * Chooses the ad type for a campaign id. Example: a campaign with type 1 whose movie passes
	 * isCorrectMovieFile, with the tutorial flag false on a smartphone, gives mType 1 and a new
	 * MotionVideoAdController.
	 */
	public void setData(String campatinId){
		DebugUtil.v(TAG, "setData campatinId = " + campatinId);
		mCampaignData = MovieFileCacheManager.getIns().getCampaignVOFromFile(campatinId);

		// 캠페인 데이터가 없으면 시작하지 않음
		if(mCampaignData == null){
			setType(TYPE_NONE);
			return;
		}
		PreferenceManager.PreferenceObject infoPref = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "tutorial.dat");
		// Defaults to true when the key is absent, so no launcher ad shows until the tutorial
		// preference is stored as false.
		boolean isTotorialAlive 	= infoPref.getBoolean("viewTotorial321", true);

		// 조커 광고는 조건 없이 NClick 및 카운터후 영상 없음으로 처리
		if(processJokerAD(mCampaignData)){
			// Nulling the campaign forces TYPE_NONE below, so a joker campaign is counted but
			// never displayed.
			mCampaignData = null;
		}

		// 시작안해야함
		if(mCampaignData == null || isTotorialAlive || !DrasaviaState.isSmartphone){
			setType(TYPE_NONE);
		}else{
			// setType can still downgrade to TYPE_NONE when media is missing, which is why the
			// switch reads mType rather than the campaign type.
			setType(mCampaignData.type);

			// 데이터는 시작할 조건이라 생각됨
			switch(mType){
				case TYPE_NONE: break;
				case TYPE_FADE_VIDEO://
					controllerFadeAd = new FadeAdController(mCampaignData);
					break;
				case TYPE_MOTION_VIDEO://
					controllerMotionVideo = new MotionVideoAdController(mCampaignData);
					break;
			}
		}
	}

	/**
	 * Fade accepts a valid movie or an existing image, motion needs a valid movie, and the
	 * no-animation type always becomes TYPE_NONE; any other value is stored unchanged. Example:
	 * type 0 with only an image file stays 0.
	 */
	public void setType(int type){
		// 비디오 또는 이미지 파일이 없는경우 처리하지 않음
		switch (type){
			case TYPE_FADE_VIDEO :
				if(!(MovieFileCacheManager.getIns().isCorrectMovieFile(mCampaignData)
						|| MovieFileCacheManager.getIns().isExistImageFile(mCampaignData)))
					type = TYPE_NONE;
				break;
			case TYPE_MOTION_VIDEO :
				if(!MovieFileCacheManager.getIns().isCorrectMovieFile(mCampaignData))
					type = TYPE_NONE;
				break;
			case TYPE_NO_ANIMATION_HOME_VIDEO :
				type = TYPE_NONE;
				break;
		}
		if(type == TYPE_FADE_VIDEO || type == TYPE_MOTION_VIDEO){
			isActivie = true;
		}
		DebugUtil.v(TAG, "setType type = " + type);

		mType = type;
	}
	public int getType(){
		return mType;
	}
	public boolean isTypeMotionVideo(){
		return mType == TYPE_MOTION_VIDEO;
	}

	public boolean isTypeNone(){
		return mType == TYPE_NONE;
	}

	public boolean isActive(){
		return isActivie;
	}

	/**
	 * Expects a non-null campaign, which setData guarantees. Example: localmovie set with
	 * movieratio 0 sends the impression NClick and server counter and returns true.
	 */
	public boolean processJokerAD(MovieFileCacheManager.CampaignVO info){
		if( (!TextUtils.isEmpty(info.localmovie) && info.movieratio <= 0) ||
			(!TextUtils.isEmpty(info.localimage) && info.imageratio <= 0) ){
			DebugUtil.v(TAG, "processJokerAD");
			NClickUtil.nclick("twApp.AD.IMP", String.valueOf(Constant.launcherAdId), info.campaignid, "N");
			ApiUtil.getIns().counterLauncherAD(Constant.launcherAdId, info.campaignid);
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void onEventListener(String eventType, Object data) {
		switch(eventType){
			case "launcheradcomplete" :
				isActivie = false;
				break;
			case "launchscreendestory" :
				setType(TYPE_NONE);
				break;
		}
	}

	/**
	 * Must follow setData: the fade and motion branches dereference the controller built there.
	 * The layout is kept so destory can release it.
	 */
	public void bringInMainOfCreate(Activity act, LauncherADLayout layoutLauncher, ViewGroup appContainer, View btnMenu, View btnHelp, GlobalMenuView layoutGlobalMenu){
		layoutLauncherAD = layoutLauncher;
		switch (mType) {
			case TYPE_NONE:
				layoutLauncher.setVisibility(View.GONE);
				DrasaviaUtil.setBehaviorAppBar(appContainer);// 스크롤 기능을 살리기 위한 처리, mType == TYPE_NONE이면 비디오 처리가 안되기 때문에 여기서 스크롤 기능을 살림
				break;
			case TYPE_FADE_VIDEO:
				controllerFadeAd.bringInOnCreate(act, act.getWindow(), layoutLauncherAD.mLayoutLogo, appContainer, layoutLauncherAD.mImageView, layoutLauncherAD.mAdVideoView, layoutLauncherAD);
				break;
			case TYPE_MOTION_VIDEO:
				controllerMotionVideo.bringInOnCreate(act.getWindow(), act, layoutLauncherAD.mLayoutLogo, appContainer, btnMenu, btnHelp, layoutGlobalMenu);
				break;
		}
		controllerKeepVideo.bringInMainOfCreate(layoutGlobalMenu);
	}

	public void bringInMainFragmentOfCreate(TabLayout tabs, ViewPager viewPager){
		// For none and fade, the pager is placed below the tabs here; a cast failure on
		// non-RelativeLayout params is caught and printed.
		if(mType == TYPE_NONE || mType == TYPE_FADE_VIDEO){
			try{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
				params.addRule(RelativeLayout.BELOW, tabs.getId());
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(mType == TYPE_MOTION_VIDEO){
			if(controllerMotionVideo != null)
				controllerMotionVideo.bringInMainFragmentOfCreateView(tabs, viewPager);
		}
		controllerKeepVideo.bringInMainFragmentOfCreateView(tabs, viewPager);
	}

	public void setPosition(int p){
		if(mType == TYPE_MOTION_VIDEO){
			if(controllerMotionVideo != null)
				controllerMotionVideo.setPosition(p);
		}
	}

	/**
	 * If the motion controller is already gone, the whole manager is torn down and the keep-video
	 * bring-in is skipped.
	 */
	public void bringInFragmentOfCreate(Activity actMain, Context context, LauncherADFragmentLayout fragment, int index, boolean isActive){
		if(mType == TYPE_MOTION_VIDEO){
			fragment.createVideoView();
			if(controllerMotionVideo != null){
				controllerMotionVideo.bringInFragmentOfCreateView(fragment, fragment.mVideo, index, isActive);
			}else{
				destory();
				return;
			}
			
		}
		controllerKeepVideo.bringInFragment(actMain, context, fragment.mVideoLayout);
	}

	/**
	 * Only the motion ad needs lifecycle forwarding; the fade ad runs on its own tweens.
	 */
	public void onResume(){
		if(mType == TYPE_MOTION_VIDEO){
			if(controllerMotionVideo != null)
				controllerMotionVideo.start();
		}
	}

	public void onPause(){
		if(mType == TYPE_MOTION_VIDEO){
			if(controllerMotionVideo != null)
				controllerMotionVideo.onPause();
		}
	}

	// ################### 여기서 부터 자동광고 영역 #######################

	public void setDataKeepVideo(String campaignId, int tapDepth){
		// The null check covers calls on an instance that destory has already released.
		if(controllerKeepVideo != null){
			controllerKeepVideo.setData(campaignId, tapDepth);
		}
	}

	public boolean showKeepVideo(){
		return controllerKeepVideo != null && controllerKeepVideo.check();
	}

	public boolean showKeepVideo(int viewID){
		return controllerKeepVideo != null && controllerKeepVideo.check(viewID);
	}

	public boolean isActiveVideo(){
		return controllerKeepVideo != null && controllerKeepVideo.getIsActive();
	}

	public KeepVideoAdController getKeepVideoAdController(){
		return controllerKeepVideo;
	}

	public MotionVideoAdController getMotionVideoAdController(){
		return controllerMotionVideo;
	}

	/**
	 * Each part is released once and nulled so a repeated call skips it; then the listeners are
	 * removed and the singleton is dropped.
	 */
	public void destory(){
		if(controllerFadeAd != null){
			controllerFadeAd.destory();
			controllerFadeAd = null;
		}
		if(controllerMotionVideo != null){
			controllerMotionVideo.destory();
			controllerMotionVideo = null;
		}
		if(controllerKeepVideo != null){
			controllerKeepVideo.destory();
			controllerKeepVideo = null;
		}
		if(layoutLauncherAD != null){
			layoutLauncherAD.destory();
			layoutLauncherAD = null;
		}
		destoryInstant();
	}

	private void destoryInstant(){
		EventManager.instance.removeEventListener("launcheradcomplete", this);
		EventManager.instance.removeEventListener("launchscreendestory", this);
		mCampaignData = null;
		// Callers still holding this reference keep an object whose mType is unchanged.
		instant = null;
	}

}
