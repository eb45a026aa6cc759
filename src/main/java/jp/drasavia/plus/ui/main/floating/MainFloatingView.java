/*
 * Decides whether the floating gift button appears, from LoginEventManager's enabled flag and ad
 * data and from whether the ad check has finished. goStart is the entry point: when the wanted
 * visibility changes, or a check is forced, it calls show or hide. show starts checkLoginReward
 * until a check has completed, then asks the gift view to show itself. The check finishes at once
 * when the data is known; otherwise it polls once after one second, or waits for onADReady. The
 * flags isCheckingAD and isCheckedAd keep checks from overlapping and move show from checking to
 * displaying.
 */
package jp.drasavia.plus.ui.main.floating;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import jp.drasavia.manager.TimerManager;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ad.reward.VideoRewardUtil;
import jp.drasavia.plus.manager.LoginEventManager;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

public class MainFloatingView extends RelativeLayout{

	private FloatingGiftView mFloatingGift = null;
	
	private boolean isVisibleFloating = false;
	private boolean isCheckedAd = false;
	private boolean isCheckingAD = false;
	private TimerManager.TimerObject objTimer = null;
	
	private boolean isReadyAD = false;
	private boolean isAllowPlayAD = false; 

	public MainFloatingView(final Context context) {
		super(context);
		init();
	}

	public MainFloatingView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MainFloatingView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private Activity getActivity(){
		// Returns null when the view's context is not an Activity.
		return (this.getContext() instanceof Activity ? (Activity)this.getContext() : null);  
	}
	
	private void init(){
		DebugUtil.v("##LOGINBONUS## MainFloatingView init()");
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		final View view = inflater.inflate(R.layout.floating_view, this);
		mFloatingGift = (FloatingGiftView) view.findViewById(R.id.floating_gift);
		mFloatingGift.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				// When the fast-click check passes and the network is up, a tap hides the button
				// and opens the login event; offline it only shows an error toast.
				if(DrasaviaUtil.enableClickFastCheck(800)){
					if(NetworkState.getIns().isNetworkConnected()){
						hide();
						LoginEventManager.getIns().showLoginEvent();
					}
					else{
						ToastUtil.show(R.string.network_connect_err_msg);
					}
				}
			}
		});
		isVisibleFloating = false;
		isCheckedAd = false;
		isCheckingAD = false;
		isReadyAD = false;
		isAllowPlayAD = false;
	}
	public void onADReady(final boolean isReady){
		DebugUtil.v("##LOGINBONUS## MainFloatingView onADReady(" + isReady + ")");
		// only the first ready notification is passed on
		final boolean isTmpReady = isReadyAD ? false : isReady; 
		// Marks the check as finished and ready. With isTmpReady false, convertMode only clears
		// the visibility flag and does not call show.
		isCheckedAd = true;
		isReadyAD = true;
		convertMode(true, isTmpReady);
	}
	
	public void goStart(final boolean visible, final boolean isForceCheck){
				
		// Acts only while the login event is enabled, and only when the requested visibility
		// differs from the stored flag or a check is forced.
		if((isVisibleFloating != visible || isForceCheck) && LoginEventManager.getIns().getIsEnable()){
			isVisibleFloating = visible;
			if(isVisibleFloating) show();
			else{
				isVisibleFloating = false;
				hide();
			}
		}
	}
	
	private void show(){
		isVisibleFloating = true;
		DebugUtil.v("##LOGINBONUS## MainFloatingView show()");
		// The first show runs the check; convertMode or the poll timer later calls show again, and
		// then the display branch runs.
		if(!isCheckedAd){ 
			checkLoginReward();
		}
		else{
			if(LoginEventManager.getIns().isDataAD()){
				if(mFloatingGift != null){
					DebugUtil.v("##LOGINBONUS## MainFloatingView mFloatingGift.show()");
					if(!mFloatingGift.show()){
						convertMode(false);
					}
				}
			}
			else{
				// Clearing the flag without hiding lets the next goStart(true) act again.
				isVisibleFloating = false;
			}
		}
	}
	public void hide(){
		DebugUtil.v("##LOGINBONUS## MainFloatingView hide()");
		if(mFloatingGift != null){
        	  mFloatingGift.hide();
        }
	}
	
	private void convertMode(final boolean result){
		// A plain result still passes isAD true, so show runs again whenever the login event is
		// enabled.
		convertMode(result, true);
	}
	
	private void convertMode(final boolean result, final boolean isAD){
		DebugUtil.v("##LOGINBONUS## MainFloatingView convertMode(" + result + ", " + isAD + ")");
        // Clearing the in-progress flag and marking the check done sends the next show down the
        // display path.
        isCheckingAD = false;	
		isCheckedAd = true;	
		 if(isAD && LoginEventManager.getIns().getIsEnable()){
			 show();
		 }
		 else{
			 isVisibleFloating = false;
		 }
	}
	
	private void repeatCheckLoginReward(){
		DebugUtil.v("##LOGINBONUS## MainFloatingView repeatCheckLoginReward()");
		// Stops any earlier poll so only one one-second wait is pending.
		if(objTimer != null)objTimer.stop(false);
		objTimer = TimerManager.instance.create()
		 	.setDuration(1000)
		 	.setListener(new TimerManager.TimerListener(){
		 		@Override
		 		public void onComplete(final int count) {
		 			// If the manager has finished loading, show reruns the check, which now
		 			// resolves. Otherwise the check is ended and show runs in display mode.
		 			if(LoginEventManager.getIns().isCheckedData){
		        		isCheckingAD = false;
		        		show();
		        	}
		        	else{
						convertMode(false);
		        	}	        			
		 			super.onComplete(count);
		 		}
		})
		.start();
	}
	private void checkLoginReward(){
		DebugUtil.v("##LOGINBONUS## MainFloatingView checkLoginReward() isCheckingAD = " + isCheckingAD);
		// Guards against a second check starting while one is waiting on the timer or on
		// onADReady.
		if(isCheckingAD) return;
		isCheckingAD = true;
		// With no ad data, the check either ends now when the data is already loaded or waits one
		// second for it.
		if(!LoginEventManager.getIns().isDataAD()){
        	if(LoginEventManager.getIns().isCheckedData){
        		convertMode(false);
        	}
        	else{
        		repeatCheckLoginReward();
        	}
        	return;
        }
		// If the ad is already reported ready, the check ends now; otherwise isCheckingAD stays
		// set until onADReady calls convertMode.
		if(isReadyAD){
			DebugUtil.v("##LOGINBONUS## MainFloatingView checkLoginReward() isReadyAD = true");
			convertMode(VideoRewardUtil.isPreparedLogin(false));
		}
		isAllowPlayAD = true;
	}
	
	/**
	 * Releases the gift view's tween and the poll timer; after this the gift reference is null,
	 * and show and hide skip it.
	 */
	public void destory(){
		DebugUtil.v("##LOGINBONUS## MainFloatingView destory()");
		if(mFloatingGift != null){
          	mFloatingGift.destory();
          	mFloatingGift = null;
        }
		if(objTimer != null){
			objTimer.destroy();
			objTimer = null;
		}
	}

}
