/*
 * Routes ad impressions to on-screen views in the current activity. Both show methods fetch
 * requests from the request manager and hand them to ShowCodeFragment. It either shows a finished
 * request at once, or attaches a handler and parks an in-progress one as pending, whose onFinish
 * later reaches showImpl. showImpl checks for errors, expiry and rewards, then picks the default
 * overlay for image size index 0 or a registered view, closes any view already showing the same
 * event, and shows. The singleton also listens for activity changes, moving the default overlay
 * into each new activity and dropping the tables of finishing ones.
 */
package com.veldetix.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.AFShowListener;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.request.AFActiveRequest;
import com.veldetix.sdk.request.AFImpressionRequest;
import com.veldetix.sdk.request.AFRequest;
import com.veldetix.sdk.request.AFRequestHandler;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.reward.AFRewardManager;

import java.util.Hashtable;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class AFViewManager implements AFOnChangeActivityListener {
	/**
	 * Created on the first getInstance call; the constructor registers it as an activity-change
	 * listener.
	 */
	private static AFViewManager instance = null;
	
	private ViewTable viewTable = null;
	/**
	 * Shared overlay used for image size index 0. It is null until the first activity change
	 * creates it, then moved into each later activity.
	 */
	private AFDefaultViewWrapper defaultViewWrapper = null;
	
	// Views registered per activity (keyed by activity hash code), then by image size index
	private class ViewTable {
		private class ActivityTable extends Hashtable<Integer, ViewTableImpl> {
			private static final long serialVersionUID = 6370771359989753057L;
		}
		private class ViewTableImpl extends Hashtable<Integer, AFView> {
			private static final long serialVersionUID = -7584199050440801737L;
		}
		
		private ActivityTable activityTable = null;
		
		@SuppressLint("UseSparseArrays")
		public ViewTable() {
			activityTable = new ActivityTable();
		}
		
		/**
		 * Scans the current activity's views and returns the first whose impression request
		 * carries this event index, skipping views with no request. Returns null when no activity
		 * is current or it has no table.
		 */
		public synchronized AFView findByEventIndex(int eventIndex) {
			Activity activity = AFActivityManager.getInstance().getActivity();
			if (activity == null) {
				return null;
			}
			
			ViewTableImpl table = activityTable.get(activity.hashCode());
			if (table == null)
				return null;
			
			for (AFView view : table.values()) {
				AFImpressionRequest request = view.getImpressionRequest();
				if (request == null)
					continue;
				
				if (eventIndex != request.getEventIndex())
					continue;
				
				return view;
			}
			return null;
		}
		
		public synchronized AFView findByImageSizeIndex(int imageSizeIndex) {
			Activity activity = AFActivityManager.getInstance().getActivity();
			if (activity == null) {
				return null;
			}
			
			ViewTableImpl table = activityTable.get(activity.hashCode());
			if (table == null)
				return null;
			
			return table.get(imageSizeIndex);
		}
		
		/**
		 * Stores into the current activity's table, creating that table on first use, and returns
		 * the earlier view at that key or null. When no activity is current nothing is stored and
		 * null is returned.
		 */
		public synchronized AFView put(Integer imageSizeIndex, AFView view) {
			Activity activity = AFActivityManager.getInstance().getActivity();
			if (activity == null) {
				return null;
			}
			
			ViewTableImpl table = activityTable.get(activity.hashCode());
			if (table == null) {
				table = new ViewTableImpl();
				activityTable.put(activity.hashCode(), table);
			}
			return table.put(imageSizeIndex, view);
		}
		
		@Override
		public String toString() {
			StringBuilder ret = new StringBuilder();
			ret.append(super.toString()+"\n");
			
			for (Map.Entry<Integer, ViewTableImpl> entry : this.activityTable.entrySet()) {
				ViewTableImpl value = entry.getValue();
				for (Map.Entry<Integer, AFView> entry2 : value.entrySet()) {
					// One line per view in the form activity hash, key and view, such as
					// 12345::2::view.
					ret.append(entry.getKey()+"::"+entry2.getKey()+"::"+entry2.getValue()+"\n");
				}
			}
			
			return ret.toString();
		}
	};
	
	private AFViewManager() {
		viewTable = new ViewTable();
		AFActivityManager.getInstance().addChangeActivityListener(this);
	}
	
	public static AFViewManager getInstance() {
		if (instance == null) {
			instance = new AFViewManager();
		}
		return instance;
	}
	
	/**
	 * Reports GONE until the first activity change has created the overlay.
	 */
	public int getDefaultViewVisibility() {
		return defaultViewWrapper == null 
				? View.GONE 
				: defaultViewWrapper.getVisibility();
	}
	
	public boolean isUserClickedDefaultView() {
		return defaultViewWrapper == null 
				? false 
				: defaultViewWrapper.isUserClicked();
	}
	
	public void closeDefaultView(boolean viewCloseAnimation) {
		if (defaultViewWrapper != null)
			defaultViewWrapper.close(viewCloseAnimation);
	}
	
	public void setDeviceIdVisible(boolean visible) {
		defaultViewWrapper.setDeviceIdVisible(visible);
	}
	
	private void showImpl(AFImpressionRequest request, final boolean useAnimation, final AFShowListener showListener) {
		// Unparking the request before any check means every exit below leaves it off the pending
		// list, whether it is shown or rejected.
		AFRequestManager.getInstance().removePedingRequest(request);
		// A failed request has its contents cancelled, and the listener gets a null result for its
		// event.
		if (request.isError()) {
			request.cancelContents();
			if (showListener != null) {
				showListener.onFinish(request.getEventIndex(), null);
			}
			return;
		}
		int eventId = request.getEventIndex();
		final int imageSizeTypeIndex = request.getImageSizeIndex();
		AdInfo adInfo = request.getAdInfo();
		// Index 0 selects the default overlay, which skips the expiry and reward checks here and
		// the display report at the end.
		if (imageSizeTypeIndex != 0) {
			if (adInfo.isExpired()) {
				if (showListener != null) {
					showListener.onFinish(request.getEventIndex(), null);
				}
				return;
			}
			if (adInfo.hasReward()) {
				// An incentivized reward is refused when the package named by the impression's
				// install identifier is already on the device; this is reported as
				// INVALID_REWARD_APP_INSTALLED.
				if (adInfo.reward.type == AdInfo.REWARD_TYPE.INCENTIVIZED && AFRewardManager.checkPackage(AFActivityManager.getInstance().getApplicationContext(), adInfo.impression.installIdentifier)) {
					AFGlobal.onExceptionCaught(new AFException(AFExceptionCode.INVALID_REWARD_APP_INSTALLED));
					if (showListener != null) {
						showListener.onFinish(request.getEventIndex(), null);
					}
					return;
				}
			}
		}
		AFView view = (imageSizeTypeIndex == 0) 
				? defaultViewWrapper
				: viewTable.findByImageSizeIndex(imageSizeTypeIndex);
		
		if (view == null) {
			AFGlobal.onExceptionCaught(new AFException(AFExceptionCode.NO_IMAGE_SIZE_TYPE_INDEX, imageSizeTypeIndex));
			if (showListener != null) {
				showListener.onFinish(eventId, null);
			}
			return;
		}
		
		// Closing whatever view already shows this event keeps one view per event. For example, if
		// event 7 is shown again on another size, the first view is closed before the second
		// shows.
		AFView removeableView = viewTable.findByEventIndex(eventId);
		if (removeableView != null) {
			removeableView.close();
		}
		view.show(request, useAnimation, showListener);
		if (imageSizeTypeIndex != 0) {
			// Test-mode ads are shown but not reported to the request manager.
			if (!adInfo.isTestModeEnabled()) {
				AFRequestManager.getInstance().requestDisplay(request);
			}
		}
	}
	
	/**
	 * An errored active request only notifies the listener; otherwise its inner impression request
	 * takes the full impression path.
	 */
	private void showImpl(AFActiveRequest activeRequest, final boolean useAnimation, final AFShowListener showListener) {
		if (activeRequest.isError()) {
			if (showListener != null) {
				showListener.onFinish(activeRequest.getImpressionRequest().getEventIndex(), null);
			}
		} else {
			showImpl(activeRequest.getImpressionRequest(), useAnimation, showListener);
		}
	}
	
	/**
	 * Keeps the caller's animation flag and listener until a parked impression request completes.
	 */
	public class InProgressImpressionRequestHandler extends AFRequestHandler<AFImpressionRequest> {
		private boolean useAnimation = false;
		private AFShowListener showListener = null;
		
		public InProgressImpressionRequestHandler(boolean useAnimation, AFShowListener showListener) {
			this.useAnimation = useAnimation;
			this.showListener = showListener;
		}
		
		public AFShowListener getShowListener() {
			return this.showListener;
		}
		
		@Override
		public void onFinish(AFImpressionRequest request) {
			AFViewManager.this.showImpl(request, useAnimation, showListener);
		}
	}
	
	public class InProgressActiveRequestHandler extends AFRequestHandler<AFActiveRequest> {
		private boolean useAnimation = false;
		private AFShowListener showListener = null;
		
		public InProgressActiveRequestHandler(boolean useAnimation, AFShowListener showListener) {
			this.useAnimation = useAnimation;
			this.showListener = showListener;
		}
		
		public AFShowListener getShowListener() {
			return this.showListener;
		}
		
		@Override
		public void onFinish(AFActiveRequest activeRequest) {
			AFViewManager.this.showImpl(activeRequest, useAnimation, showListener);
		}
	}
	
	public class ShowCodeFragment implements AFRequestManager.ForeachCodeFragment {
		private boolean useAnimation = false;
		private AFShowListener showListener = null;
		
		public ShowCodeFragment(boolean useAnimation, AFShowListener showListener) {
			this.useAnimation = useAnimation;
			this.showListener = showListener;
		}
		
		public AFShowListener getShowListener() {
			return this.showListener;
		}
		
		@Override
		public void run(Integer requestIndex, AFRequest request) {
			switch (request.getRequestType()) {
			case ACTIVE:
				{
					AFActiveRequest activeRequest = (AFActiveRequest) request;
					if (activeRequest.isInProgress()) {
						// Parking the request with this handler lets its later completion show it
						// with the same animation choice and listener.
						activeRequest.setRequestHandler(new InProgressActiveRequestHandler(useAnimation, showListener));
						AFRequestManager.getInstance().addPedingRequest(request);
					} else if (activeRequest.isFinished()) {
						AFViewManager.this.showImpl(activeRequest, useAnimation, showListener);
					}
				}
				break;
			case IMPRESSION:
				{
					AFImpressionRequest impressionRequest = (AFImpressionRequest) request;
					if (!impressionRequest.isCache()) { 
						if (impressionRequest.isInProgress()) {
							impressionRequest.setRequestHandler(new InProgressImpressionRequestHandler(useAnimation, showListener));
							AFRequestManager.getInstance().addPedingRequest(request);
						} else if (impressionRequest.isFinished()) {
							AFViewManager.this.showImpl(impressionRequest, useAnimation, showListener);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Handles the single request stored at this index in the request manager.
	 */
	public void show(int index, final boolean useAnimation, final AFShowListener showListener) {
		AFRequest request = AFRequestManager.getInstance().getRequest(index);
		new ShowCodeFragment(useAnimation, showListener).run(index, request);
	}

	/**
	 * Applies the same handling to every request the manager iterates, so several requests may be
	 * shown or parked in one call.
	 */
	public void show(final boolean useAnimation, final AFShowListener showListener) {
		AFRequestManager.getInstance().foreach(new ShowCodeFragment(useAnimation, showListener));
	}

	@Override
	public void onChangeActivity(final Activity from, final Activity to) {
		// A finishing activity never comes back, so the views it registered are let go.
		if (from != null && from.isFinishing())
			viewTable.activityTable.remove(from.hashCode());
		// The first activity change builds the overlay hidden, inside that activity.
		if (defaultViewWrapper == null) {
			defaultViewWrapper = new AFDefaultViewWrapper(to);
			defaultViewWrapper.setVisibility(View.GONE);
		}
		
		// Detaching from the previous parent first is required, because a view can have only one
		// parent and adding it again would throw.
		ViewGroup parent = (ViewGroup) defaultViewWrapper.getParent();
		if (parent != null)
			parent.removeView(defaultViewWrapper);
		to.addContentView(defaultViewWrapper, defaultViewWrapper.getLayoutParams());
	}
	
	public void matchView(int eventIndex, AFView view) {
		// Event indices -1 and 0 are not registered. Any other index is stored through put in the
		// current activity's table, replacing an earlier view at that key.
		if (eventIndex == -1 || eventIndex == 0)
			return;
		viewTable.put(eventIndex, view);
	}
}
