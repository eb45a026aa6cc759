/*
 * Holds one ad as delivered to the SDK, split into nested parts for impression data, loaded
 * content, frame decoration, view layout, reward, sales-promotion action and A/B test data, all
 * created together by the constructor. Flags record whether the ad is cached, active, displayed
 * and clicked, and isActive combines them with the frame expiry date. implClickAction turns a user
 * click into either a promotion callback or an opened URL, then reports the click once through
 * AFRequestManager. The parts are inner, non-static classes, so each one needs an enclosing AdInfo
 * to be created.
 */
package com.veldetix.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.webkit.WebView;

import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.iap.AFPurchase;
import com.veldetix.sdk.iap.AFPurchaseManager;
import com.veldetix.sdk.iap.AFTestPurchaseQueue;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.reward.AFRewardActivity;
import com.veldetix.sdk.reward.AFRewardItem;
import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.view.AFActivityManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AdInfo
	implements Cloneable
{
	public class Content {
		public int imageLoadingTimeSeconds;
		public CONTET_STATUS status;
		public WebView webView;
		public int viewIndex;
		
		public Content() {
			imageLoadingTimeSeconds = 0;
			webView = null;
		}
		
	}
	
	public class Frame {
		public class Badge {
			public String imagePath;
			public Bitmap image;
		}
		
		public class Bar {
			public class Title {
				public boolean visible;
				public String imagePath;
				public Bitmap image;
				public String align;
			}
			public class Background {
				public String imagePath;
				public Bitmap image;
			}
			public int height;
			public Title title;
			public Background bg;
			
			public Bar() {
				title = new Title();
				bg = new Background();
			}
		}
		
		public Date expireDate;
		public String frameColor;
		public Bar bar;
		public Badge badge;
		
		public Frame() {
			bar = new Bar();
			badge = new Badge();
		}
		
	}
	
	public class ViewData {
		public AFGlobal.DEFAULT_VIEW_TYPE viewType;
		/**
		 * Keyed by area name; "action" and "close" are the names that hasAcitonButton and
		 * hasCloseButton test for.
		 */
		public HashMap<String, HashMap<String, Integer>> clickableArea;
		public int contentSizeTypeIndex;
		public int autoCloseTimeoutInterval;  //0 means never close
		public boolean isOverridingCloseMode;
		public boolean canCloseWhenClickedBg;
		public boolean displayCloseButton;
		/** Where a web ad is laid out: the whole screen. */
		public Rect rect;
		
		public ViewData() {
			viewType = AFGlobal.DEFAULT_VIEW_TYPE.INVALID;
			clickableArea = new HashMap<String, HashMap<String, Integer>>();
			DeviceInfo device = DeviceInfo.sharedDevcie();
			// Reads the shared DeviceInfo, so the rect is 0 by 0 unless DeviceInfo.fetchData has
			// filled in the screen size before this ad is built.
			rect = new Rect(0, 0, device.screenwidth, device.screenHeight);
		}
	}
	
	public enum REWARD_TYPE {
		NONE, INCENTIVIZED, REWARD
	}
	
	public enum REWARD_CHECK_PHASE {
		NONE, INCOMPLETED, INSTALL_CHECK_COMPLETED, COMPLETED, ARCHIVED
	}
	
	public enum REWARD_LOGIC_TYPE {
		LOGIC_NONE, LOGIC_INSTALL_CHECK, LOGIC_NO_CHECK, LOGIC_ACTION_CHECK
	}
	
	public class Reward {
		public boolean valid;
		public REWARD_TYPE type;
		public REWARD_CHECK_PHASE status;
		public REWARD_LOGIC_TYPE logicType;
		public List<AFRewardItem> items;
		public String token;
		public String rewardIdentifier;
		public long expireSeconds;
		
		public Reward() {
			valid = false;
			items = new ArrayList<AFRewardItem>();
		}
		
		/**
		 * Only the item count decides this; the valid flag is not consulted.
		 */
		public boolean hasReward() {
			return items.size() > 0;
		}
		
	}
	
	public class Action {
		public String type;
		public AFPurchase targetPurchase;
		public String token;
	}
	
	public class Impression {
		public boolean disableCache;
		public String adImpressionId;
		public String adType;
		public String clickUrl;
		public String htmlCode;
		public String adImagePath;
		public Bitmap adImage;
		public String installIdentifier;
		public String accessToken;
		public boolean isLogicUsed;
	}
	
	public class Test {
		public int testGroupType;	//1:control  2:test
		public String testToken;
		public Date expireDate;
	}
	
	private boolean isTestModeEnabled; // 有効化されているかどうか.
	private boolean isCached;
	private boolean isActive;
	private boolean isDisplayed;
	
	public boolean disableCache() {
		return impression.disableCache;
	}
	
	public static final String ACTION_TYPE_ACTUAL_ITEM_PROMOTION = "actual_item_promotion";
	public static final String ACTION_TYPE_VIRTUAL_ITEM_PROMOTION = "virtual_item_promotion";
	
	
	public static final int TEST_CONTROL_GROUP = 1;
	public static final int TEST_TEST_GROUP = 2;
	
	/**
	 * Kept as the text "null" rather than Java null, which matches how AFUserProfile stores a
	 * signed-out id; setUserId keeps that form.
	 */
	private String userId = "null";

	public enum CONTET_STATUS {
		NONE, LOADING, DONE, ERROR, CANCELED
	}

	public Impression impression;
	public Content content;
	public Frame frame;
	public ViewData viewData;
	public Reward reward;
	public Action action;
	public Test test;
	private boolean isClicked;
	public String sessionId;
	

	public AdInfo() {
		impression = new Impression();
		content = new Content();
		frame = new Frame();
		viewData = new ViewData();
		reward = new Reward();
		action = new Action();
		test = new Test();
	}

	@Override
	protected void finalize() {
	}

	@Override
	public Object clone() {
		Object cloned = null;
		try {
			// Object.clone makes a shallow copy, so the clone shares the same Impression, Frame,
			// Reward and other part objects, and a change to a part through one is seen by both.
			// The catch cannot run while the class implements Cloneable.
			cloned = super.clone();			
		} catch (CloneNotSupportedException e) {
		}
		
		return cloned;
	}
	
	public int getAutoCloseTimeoutInterval() {
		return viewData.autoCloseTimeoutInterval;
	}


	public String getClickUrl() {
		return impression.clickUrl;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public boolean hasAcitonButton() {
		return viewData.clickableArea.containsKey("action");
	}
	
	public boolean hasClickUrl() {
		return (impression.clickUrl != null && impression.clickUrl.length() > 0);
	}
	
	public boolean hasClickableArea() {
		return viewData.clickableArea.size() > 0;
	}
	
	public boolean hasCloseButton() {
		return viewData.clickableArea.containsKey("close");
	}
	
	public boolean hasReward() {
		return reward != null && reward.hasReward();
	}
	
	public boolean hasSalesPromotion() {
		return  action.type != null
				&& (action.type.equals(ACTION_TYPE_ACTUAL_ITEM_PROMOTION) || action.type.equals(ACTION_TYPE_VIRTUAL_ITEM_PROMOTION));
	}
	
	/**
	 * A sales promotion takes priority over a click URL, and with neither the click does nothing.
	 * In both branches failures are reported through AFGlobal.onExceptionCaught instead of thrown,
	 * and the click request still follows.
	 */
	public void implClickAction() {
		AFRequestManager requestManager = AFRequestManager.getInstance();
		final AFActivityManager activityManger = AFActivityManager.getInstance();
		Activity activity = activityManger.getActivity();
		if (hasSalesPromotion()) {
			try {
				// Without a listener the promotion cannot be delivered, so this exception skips
				// the tracking and queue steps and goes straight to the catch.
				if (AFGlobal.getPromotionListener() == null) {
					throw new Exception("AFSalesPromotionListener is not implemented");
				}
				
				AFPurchase purchase = action.targetPurchase;
				// The item is registered with the action token and queued with the test group,
				// token and expiry before the listener is called.
				AFPurchaseManager.getInstance().addActionTrackingItemId(purchase.getItemId(), action.token);
				AFTestPurchaseQueue.getInstance().add(action.targetPurchase.getItemId(), test.testGroupType, test.testToken, test.expireDate);
				AFGlobal.getPromotionListener().onPromotion(purchase);

			} catch (Exception e) {
				AFGlobal.onExceptionCaught(new AFException(e));
			}
			
			// The click is reported at most once per AdInfo, guarded by isClicked, and never in
			// test mode.
			if (!isTestModeEnabled() && !isClicked()) {
      	requestManager.requestClick(this);
      	setClicked(true);
      }
		} else if (hasClickUrl()) {
			try {
				Intent intent = null;
				// An incentivized reward registers this ad with the reward manager and opens
				// AFRewardActivity with the URL as an extra; any other URL opens with ACTION_VIEW
				// in whatever app handles it.
				if (hasReward() && reward.type == REWARD_TYPE.INCENTIVIZED){
         	Context context = activityManger.getApplicationContext();
         	AFRewardManager.addRewardImpressionAdInfo(context, this);
         	intent = new Intent(context, AFRewardActivity.class);
         	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	intent.putExtra("ad_fresca_click_url", impression.clickUrl);
				} else {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getClickUrl()));
				}
				
      	// Uses the current activity from AFActivityManager; if it is null, the resulting exception
      	// is caught and reported like any launch failure.
      	activity.startActivity(intent);
			} catch (Exception e) {
				AFGlobal.onExceptionCaught(new AFException(e));
			}
			
			if (!isTestModeEnabled() && !isClicked()) {
      	requestManager.requestClick(this);
      	setClicked(true);
      }
		}
	}
	
	public boolean isActive() {
		// An ad that is not cached always counts as active; a cached one also needs
		// setActive(true) and an unexpired frame. Example: cached, active and expireDate yesterday
		// gives false.
		return !isCached || (isActive && !isExpired());
	}
	
	public boolean isCached() {
		return isCached;
	}
	
	public boolean isClicked() {
		return isClicked;
	}
	
	public boolean isDisplayed() {
		return isDisplayed;
	}
	
	public boolean isExpired() {
		// With no expiry date the ad never expires.
		if (frame.expireDate != null) {
			return new Date().after(frame.expireDate);
		}
		return false;
	}
	
	public boolean isLogicUsed() {
		return this.impression != null && this.impression.isLogicUsed;
	}
	
	public boolean isRewardCampaign() {
		return hasReward() && reward.type == REWARD_TYPE.REWARD;
	}
	
	public boolean isTestModeEnabled() {
		return isTestModeEnabled;
	}
	
	public boolean isValied() {
		
		// Native ads need both an image path and a loaded bitmap; every other view type needs HTML
		// containing "action/back". Example: a web ad whose HTML lacks that text is invalid even
		// if every other field is filled.
		boolean valied = true;
		
		if (viewData.viewType == AFGlobal.DEFAULT_VIEW_TYPE.NATIVE) {
			if ((impression.adImagePath == null || impression.adImagePath.length() == 0) || (impression.adImage == null)) {
				valied = false;
			}
		} else {
			if (impression.htmlCode == null || impression.htmlCode.contains("action/back") == false) {
				valied = false;
			}
		}
		
		return valied;
	}
	
	
	public void reset() {
		
		isDisplayed = false;
		isCached = false;
		isTestModeEnabled = false;
		
		isCached = false;
		isActive = false;
		
		// The impression bitmap is not recycled here, and its reference is dropped only once it
		// has already been recycled; the three frame bitmaps below are recycled and released.
		if (impression.adImage != null && impression.adImage.isRecycled()) {
			impression.adImage = null;
		}
		
		if (frame.bar.bg.image != null) {
			frame.bar.bg.image.recycle();
			frame.bar.bg.image = null;
		}
		
		if (frame.bar.title.image != null) {
			frame.bar.title.image.recycle();
			frame.bar.title.image = null;
		}
		
		if(frame.badge.image != null) {
			frame.badge.image.recycle();
			frame.badge.image = null;
		}
	}
	
	public void setActive(boolean active) {
		isActive = active;
	}
	
	public void setAutoCloseTimeoutInterval(int interval) {
		viewData.autoCloseTimeoutInterval = interval;
	}
	
	public void setCached(boolean cached) {
		this.isCached = cached;
	}
	
	public void setClicked(boolean clicked) {
		isClicked = clicked;
	}
	
	public void setDisplayed(boolean displayed) {
		isDisplayed = displayed;
		
	}
	
	public void setTestModeEnabled(boolean testModeEnabled) {
		this.isTestModeEnabled = testModeEnabled;
	}
	
	public void setUserId(String userId) {
		if (userId == null)
			this.userId = "null";
		else
			this.userId = userId;
	}
	
	public boolean useAutoClose() {
		// Negative intervals also turn auto-close off, not only 0.
		return viewData.autoCloseTimeoutInterval > 0;
	}

}
