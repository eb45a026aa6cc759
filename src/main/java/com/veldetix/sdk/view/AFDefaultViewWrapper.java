/*
 * Presents an impression request's sequence of ad contents, native or web, in a full-screen dimmed
 * overlay, stepping through them one view index at a time. Showing goes through showImpl, which
 * validates the current AdInfo, swaps which child view is active and reports a display. Closing
 * goes through close, an optional fade-out, then closeImpl. closeImpl either ends the whole
 * overlay when findNextViewIndex finds no later usable content, or hides the current child, shows
 * the progress bar and arms the content timeout and delay timers. Those timers and the global
 * content-request listener each call showImpl only while the progress bar is visible, and showImpl
 * hides it.
 */
package com.veldetix.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.veldetix.ads.AdInfo;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFContentRequestListener;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.request.AFActiveRequest;
import com.veldetix.sdk.request.AFImpressionRequest;
import com.veldetix.sdk.request.AFRequest;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.AFTimer;

import java.util.TimerTask;

class AFDefaultViewWrapper extends AFView {
	private AFDefaultNativeView nativeView = null;
	private AFDefaultWebView webView = null;
	private DeviceIdView deviceIdView = null;
	private ProgressBar progressBar = null;
	/**
	 * Restarted by startContentTimmer with the content timeout interval; it decides what happens
	 * if the next content is not ready in time.
	 */
	private AFTimer contentTimer = new AFTimer();
	/**
	 * Restarted by startContentDeloayTimmer with the delay animation duration; it shows the next
	 * content early if it is already DONE.
	 */
	private AFTimer contentDelayTimer = new AFTimer();
	private Animation showAnimation = null;
	private Animation closeAnimation = null;

	public AFDefaultViewWrapper(final Context context) {
		super(context);
		
		this.nativeView = new AFDefaultNativeView(context);
		this.nativeView.setDefaultViewWrapper(this);
		RelativeLayout.LayoutParams nativeViewLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nativeViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The native view is centered at its own size, while the web view added next fills the
		// whole overlay.
		this.addView(this.nativeView, nativeViewLayout);

		this.webView = new AFDefaultWebView(context);
		this.webView.setDefaultViewWrapper(this);
		this.addView(this.webView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		this.deviceIdView = new DeviceIdView(context);
		// Hidden by default; only setDeviceIdVisible makes it visible, pinned to the bottom edge.
		deviceIdView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams deviceIdViewLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		deviceIdViewLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.addView(this.deviceIdView, deviceIdViewLayout);
		
		this.showAnimation = new AlphaAnimation(0.0F, 1.0F);
		this.closeAnimation = new AlphaAnimation(1.0F, 0.0F);
		
		this.progressBar = new ProgressBar(context);
		RelativeLayout.LayoutParams progressBarLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBarLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Added after the other children, so it is drawn above them until some child is brought to
		// front.
		this.addView(progressBar, progressBarLayout);
		this.progressBar.setVisibility(View.GONE);
		
		// Registered through AFGlobal at construction, so content-load callbacks are routed back
		// to this wrapper.
		configureAFContentRequestListener();

		this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Black at alpha 100 of 255 dims whatever lies behind the overlay.
		this.setBackgroundColor(Color.argb(100, 0, 0, 0));
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AFImpressionRequest impressionRequest = getImpressionRequest();
				// Background taps close only when the current ad's viewData has
				// canCloseWhenClickedBg set.
				if(impressionRequest != null && impressionRequest.getAdInfo().viewData.canCloseWhenClickedBg) {
					close();
				}
			}
		});
	}

	private void configureAFContentRequestListener() {
		AFGlobal.setContentRequestListener(new AFContentRequestListener() {
			@Override
			public void onLoadContent(AFRequest _request, final AdInfo adInfo) {
				final AFImpressionRequest impressionRequest;
				// Compares exact classes rather than using instanceof: an AFActiveRequest yields
				// its wrapped impression request, and any other request is cast directly.
				if(_request.getClass().equals(AFActiveRequest.class)) {
					impressionRequest = ((AFActiveRequest)_request).getImpressionRequest();
				}
				else {
					impressionRequest = (AFImpressionRequest)_request;
				}
				
				// Loads for cached requests are ignored here.
				if(!impressionRequest.isCache()) {
					AFLogger.d("requestContents DONE! index = " + adInfo.content.viewIndex + ", id = " + adInfo.impression.adImpressionId);
					// Content at index 0 only finishes its request; this listener advances only to
					// later contents.
					if(adInfo.content.viewIndex == 0) {
						_request.finish();
						return;
					}
					// Only loads belonging to the impression request currently on screen are acted
					// on.
					if(adInfo.content.viewIndex > 0 && impressionRequest == getImpressionRequest()) {
						// Acts only while waiting on the loading UI and before the content timer
						// has marked the request as timed out.
						if(isLoadingUIShowing() && !impressionRequest.isContentTimedout()) {
							int nextIndex = findNextViewIndex();
							
							// check if there is no further content to show
							if(nextIndex < 0) {
								AFLogger.d("didLoadContent! closeImpl at index = " + adInfo.content.viewIndex);
								// View changes are posted to the UI thread; if no activity is
								// tracked, nothing is done.
								if(AFActivityManager.getInstance().getActivity() != null) {
									AFActivityManager.getInstance().getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											closeImpl();
										}
									});
								}
							}
							// check if current content is ready
							else if(nextIndex == adInfo.content.viewIndex && adInfo.content.status == AdInfo.CONTET_STATUS.DONE) {
								AFLogger.d("didLoadContent! showImpl at index = " + adInfo.content.viewIndex);
								if(AFActivityManager.getInstance().getActivity() != null) {
									AFActivityManager.getInstance().getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Checked again because a timer may already have shown
											// content or closed the overlay before this runnable
											// ran.
											if(isLoadingUIShowing()) {
												showImpl(impressionRequest, adInfo);
											}
										}
									});
								}
							}
							else {
								AFLogger.d("didLoadContent! ignored at index = " + adInfo.content.viewIndex);
							}
						}
						else {
							AFLogger.d("didLoadContent! but loading at index = " + adInfo.content.viewIndex);
						}
					}
					else {
						AFLogger.d("didLoadContent! ignored at index = " + adInfo.content.viewIndex);
					}
				}
			}
		});
	}
	
	/**
	 * Returns the first index after the current one whose status is neither ERROR nor CANCELED, so
	 * content still loading counts as next. Example: current 0, four impressions with statuses
	 * ERROR, loading and DONE after it, gives 2. Returns -1 with no request or when the current
	 * index is the last.
	 */
	private int findNextViewIndex() {
		AFImpressionRequest impressionRequest = getImpressionRequest();
		if(impressionRequest == null) {
			return -1;
		}

		if(impressionRequest.getCurrentViewIndex() < impressionRequest.getImpressions().size() - 1) {
			for(int index=(impressionRequest.getCurrentViewIndex()+1); index<impressionRequest.getImpressions().size(); ++index) {
				AdInfo adInfo = impressionRequest.getImpressions().get(index);
				if(adInfo.content.status != AdInfo.CONTET_STATUS.ERROR && adInfo.content.status != AdInfo.CONTET_STATUS.CANCELED) {
					return index;
				}
			}
		}
		
		return -1;
	}
	
	private void forceToClose() {
		// Re-enables first, because close(boolean) does nothing while the view is disabled.
		this.setEnabled(true);
		this.hideLoadingUI();
		this.close(this.useAnimation());
	}
	
	private void hideLoadingUI() {
		AFLogger.d("hideLoadingUI()");
		if(this.progressBar != null) {
			this.progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Also treats a missing AdInfo as the end, after reporting UNKNOWN_ERROR.
	 */
	private boolean isEnd() {
		AFImpressionRequest impressionRequest = this.getImpressionRequest();
		if(impressionRequest == null) {
			return true;
		}

		if(impressionRequest.getAdInfo() == null) {
			AFGlobal.onExceptionCaught(new AFException(AFExceptionCode.UNKNOWN_ERROR));
			return true;
		}
		
		int nextIndex = findNextViewIndex();
		if(nextIndex < 0) {
			return true;
		}
		return false;
	}
	
	private boolean isLoadingUIShowing() {
		if(this.progressBar != null && this.progressBar.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	private void showLoadingUI() {
		AFLogger.d("showLoadingUI()");
		this.progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * When it fires, an empty next index forces a close. A DONE next content is shown. Anything
	 * else is left to the listener or the content timer.
	 */
	private void startContentDeloayTimmer() {
		contentDelayTimer.stop();
		contentDelayTimer.start(AFConfig.getDelayAnimationDuration(), new TimerTask() {
			@Override
			public void run() {
				final int nextIndex = findNextViewIndex();
				final boolean isEnd = (nextIndex < 0);
				AFLogger.d("Delay Done - nextIndex =" + nextIndex + ", getDelayAnimationDuration() = " + AFConfig.getDelayAnimationDuration());
				if(isEnd) {
					// Runs on the timer's callback, so all view work is posted to the UI thread.
					AFActivityManager.getInstance().getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							forceToClose();
						}
					});
				}
				else {
					final AdInfo adInfo = getImpressionRequest().getAdInfoAtIndex(nextIndex);
					if(adInfo.content.status == AdInfo.CONTET_STATUS.DONE) {
						AFActivityManager.getInstance().getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(isLoadingUIShowing()) {
									showImpl(getImpressionRequest(), adInfo);
								}
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * When it fires, there are three outcomes: no next index marks the request as timed out and
	 * closes; a DONE next content is shown; otherwise the request is marked as timed out, its
	 * remaining contents are cancelled and the overlay closes.
	 */
	private void startContentTimmer() {
		contentTimer.stop();
		contentTimer.start(AFConfig.getContentTimeoutInterval(), new TimerTask() {
			@Override
			public void run() {
				final int nextIndex = findNextViewIndex();
				final boolean isEnd = (nextIndex < 0);
				AFLogger.d("didContentTimeout - nextIndex = " + nextIndex);
				if(isEnd) {
					// The timed-out flag makes the content listener ignore any later load for this
					// request.
					getImpressionRequest().setContentTimedout(true);
					AFActivityManager.getInstance().getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							forceToClose();
						}
					});
				}
				else {
					final AdInfo adInfo = getImpressionRequest().getAdInfoAtIndex(nextIndex);
					if(adInfo.content.status == AdInfo.CONTET_STATUS.DONE) {
						AFActivityManager.getInstance().getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(isLoadingUIShowing()) {
									showImpl(getImpressionRequest(), adInfo);
								}
							}
						});
					}
					else {
						getImpressionRequest().setContentTimedout(true);
						getImpressionRequest().cancelContents();
						AFActivityManager.getInstance().getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								forceToClose();
							}
						});
					}
				}
			}
		});
	}
	
	private void stopContentDelayTimmer() {
		contentDelayTimer.stop();
	}
	
	private void stopContentTimmer() {
		contentTimer.stop();
	}
	
	/**
	 * Lets child views record a click on the inherited statuses.
	 */
	public void clicked() {
		this.statuses.clicked();
	}
	
	@Override
	protected void close() {
		this.close(this.useAnimation());
	}
	
	@Override
	protected void close(boolean useAnimation) {
		// The enabled flag works as a latch: the first call disables the view, so repeated taps
		// are ignored until the show animation ends or forceToClose re-enables it.
		if(this.isEnabled()) {
			this.setEnabled(false);
			AFLogger.d("view.close()");
			
			if(this.phase.isClosed()) {
				return;
			}
			if(this.phase.isClosing()) {
				return;
			}
			this.setUseAnimation(useAnimation);
			this.autoCloseTimer.stop();
			if(this.useAnimation()) {
				// The phase moves to closing or closed only for the last content; closing an
				// intermediate content leaves the overlay's phase as it is so it can go on to the
				// next one.
				if(this.isEnd()) {
					this.phase.closing();
				}
				this.startCloseAnimation();
			}
			else {
				if(this.isEnd()) {
					this.phase.closed();
				}
				this.closeImpl();
			}
		}
	}

	@Override
	protected void closeImpl() {
		// Both timers stop first so a pending one cannot act on the content being closed.
		this.stopContentTimmer();
		this.stopContentDelayTimmer();
		
		AFImpressionRequest impressionRequest = this.getImpressionRequest();
		if(impressionRequest == null) {
			AFGlobal.onExceptionCaught(new AFException(AFExceptionCode.UNKNOWN_ERROR));
			return;
		}
		AdInfo adInfo = impressionRequest.getAdInfo();
		if(adInfo == null) {
			AFGlobal.onExceptionCaught(new AFException(AFExceptionCode.UNKNOWN_ERROR));
			return;
		}
		
		// Example: current index 2 of impressions 0 to 2 gives -1, so the overlay ends; at index 1
		// with content 2 loading, it waits instead.
		boolean isEnd = (findNextViewIndex() < 0);
		AFLogger.d("closeImpl() at index = " + adInfo.content.viewIndex + " / " + (impressionRequest.getImpressions().size() - 1) + ", isEnd = " + isEnd);
		// At the end, the child for the current view type runs doCloseAd, the overlay is hidden
		// and onPostCloseImpl runs.
		if(isEnd) {
			switch(adInfo.viewData.viewType) {
				case NATIVE:
					this.nativeView.doCloseAd();
					break;
				case WEB:
					this.webView.doCloseAd();
					break;
				default:
					AFGlobal.onExceptionCaught(new AFException(AFExceptionCode.UNKNOWN_VIEW_TYPE));
					break;
			}
			this.setVisibility(View.GONE);
			this.onPostCloseImpl();
		}
		else {
			// Otherwise only the current child is hidden, both timers are armed and the progress
			// bar appears, which lets the next showImpl happen.
			switch(adInfo.viewData.viewType) {
				case NATIVE:
					this.nativeView.setVisibility(View.GONE);
					break;
				case WEB:
					this.webView.setVisibility(View.GONE);
					break;
				default:
					AFGlobal.onExceptionCaught(new AFException(AFExceptionCode.UNKNOWN_VIEW_TYPE));
					break;
			}
			this.startContentTimmer();
			this.startContentDeloayTimmer();
			this.showLoadingUI();
		}
	}

	@Override
	protected Animation getCloseAnimation() {
		// The same animation object is reused; its duration and listener are set again on each
		// call.
		this.closeAnimation.setDuration(AFConfig.getCloseAnimationDuration());
		this.closeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Mirrors the non-animated branch of close: the phase becomes closed only at the
				// end, then closeImpl runs.
				if(isEnd()) {
					phase.closed();
				}
				closeImpl();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		return this.closeAnimation;
	}

	@Override
	protected Animation getShowAnimation() {
		this.showAnimation.setDuration(AFConfig.getShowAnimationDuration());
		this.showAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// After fading in, the phase becomes shown, autoClose is started and the view is
				// re-enabled so close is accepted again.
				phase.shown();
				autoClose();
				setEnabled(true);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		return this.showAnimation;
	}

	@Override
	public boolean isDefaultView() {
		return true;
	}
	
	public void setDeviceIdVisible(boolean isVisible) {
		final int visible = (isVisible ? View.VISIBLE : View.GONE);
		this.deviceIdView.setVisibility(visible);
	}

	public void showImpl(AFImpressionRequest impressionRequest, AdInfo adInfo) {
		AFLogger.d("showImpl(impressionRequest, adInfo)");
		// The current index is set before the one-argument showImpl reads the request's AdInfo;
		// the fade-in runs only if that call succeeds.
		impressionRequest.setCurrentViewIndex(adInfo.content.viewIndex);
		boolean isSuccess = showImpl(impressionRequest);
		if(isSuccess) {
			startShowAnimation();
		}
	}
	
	@Override
	protected boolean showImpl(AFImpressionRequest impressionRequest) {
		// Checks expiry, an incentivized reward whose AFRewardManager.checkPackage check on the
		// install identifier passes, and isValied; any failed check force-closes and returns
		// false.
		AdInfo adInfo = impressionRequest.getAdInfo();
		AFLogger.d("showImpl() at index = " + adInfo.content.viewIndex + " / " + (impressionRequest.getImpressions().size() - 1));

		this.stopContentTimmer();
		this.stopContentDelayTimmer();
		
		if(adInfo.isExpired()) {
			this.forceToClose();
			return false;
		}
		if(adInfo.hasReward()
				&& adInfo.reward.type == AdInfo.REWARD_TYPE.INCENTIVIZED
				&& AFRewardManager.checkPackage(AFActivityManager.getInstance().getApplicationContext(), adInfo.impression.installIdentifier)){
			this.forceToClose();
			return false;
		}
		if(!adInfo.isValied()) {
			this.forceToClose();
			return false;
		}
		
		if(this.isLoadingUIShowing()) {
			this.hideLoadingUI();
		}
		
		// Only one child is active: the other view type's child is closed before the matching one
		// is shown.
		switch(adInfo.viewData.viewType) {
			case NATIVE:
				this.webView.doCloseAd();
				this.nativeView.doShowAd(impressionRequest);
				break;
			case WEB:
				this.nativeView.doCloseAd();
				this.webView.doShowAd(impressionRequest);
				break;
			default:
				AFGlobal.onExceptionCaught(new AFException(AFExceptionCode.UNKNOWN_VIEW_TYPE));
				break;
		}
		
		DeviceInfo deviceInfo = DeviceInfo.sharedDevcie();
		// The device id text is refreshed on every show, whether or not its view is visible.
		this.deviceIdView.setDeviceId(deviceInfo.uniqueId);
		this.setVisibility(View.VISIBLE);
		this.bringToFront();
		// A display is reported to the request manager unless the ad is in test mode.
		if(!adInfo.isTestModeEnabled()) {
			AFRequestManager.getInstance().requestDisplay(impressionRequest);
		}
		return true;
	}

	@Override
	protected void startCloseAnimation() {
		AFLogger.d("startCloseAnimation()");
		this.startAnimation(this.getCloseAnimation());
	}

	@Override
	protected void startShowAnimation() {
		AFLogger.d("startShowAnimation()");
		this.startAnimation(this.getShowAnimation());
	}
}
