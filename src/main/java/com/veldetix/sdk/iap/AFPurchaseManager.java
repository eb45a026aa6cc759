/*
 * Records in-app purchases and delivers them to the server in order through a persistent queue.
 * logPurchase validates a purchase, attaches any action or test token saved for its item id,
 * stores it in AFPurchaseQueue and calls startRequest. startRequest fetches device data on the UI
 * thread and then hands an AFPurchaseWorker to a one-thread executor. The worker gets a purchase
 * index from the server when none is stored, then sends queued purchases oldest first, each tagged
 * with the last index plus one. Failures schedule a later startRequest through the shared retry
 * timer, with at most five retries until a fully drained queue resets the count.
 */
package com.veldetix.sdk.iap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.packet.AFImpressionPacket;
import com.veldetix.sdk.request.AFPurchaseIndexReqeust;
import com.veldetix.sdk.request.AFPurchaseReqeust;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.AFTimer;
import com.veldetix.sdk.view.AFActivityManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("SimpleDateFormat") 
public class AFPurchaseManager {
	private static AFPurchaseManager instance = null;
	private AFTimer retryTimer = new AFTimer();
	/**
	 * Counts retries scheduled by startRequestAfter; once it reaches maxRetryCount, both
	 * startRequestAfter and startRequest do nothing until resetRetry sets it back to zero.
	 */
	private int retryCount = 0;
	private final int maxRetryCount = 5;
	/**
	 * A single-thread pool runs workers one after another, so two workers never send purchases at
	 * the same time and queue order is kept.
	 */
	private ExecutorService executorService = null;

	/**
	 * Maps an item id to the action token for the next logged purchase of that item; each entry is
	 * used once by logPurchase and then removed.
	 */
	private HashMap<String, String> actionTrackingMap = new HashMap<String, String>();
	
	private AFPurchaseManager() {
		executorService = Executors.newFixedThreadPool(1);
	}

	private boolean checkRetry() {
		if (retryCount >= maxRetryCount) {
			AFLogger.d("[AFPurchaseManager.start] Max retryCount reached :: " + maxRetryCount);
			return false;
		} else {
			return true;
		}
	}

	public static AFPurchaseManager getInstance() {
		if(instance == null)
			instance = new AFPurchaseManager();
		return instance;
	}

	/**
	 * Cancels any pending retry, then schedules one startRequest after the given milliseconds. A
	 * delay below 1, such as 0, schedules nothing. Each accepted call counts toward the limit of
	 * five, so the sixth call before resetRetry is refused.
	 */
	private void startRequestAfter(long after) {
		retryTimer.stop();

		if(after < 1) {
			AFLogger.d("[AFPurchaseManager.startAfter] DO NOT RETRY :: " + after);
			return;
		}

		if(!checkRetry()) return;

		retryCount++;
		AFLogger.d("[AFPurchaseManager.startAfter] :: after = " + after + "ms" + ", retryCount = " + retryCount);

		retryTimer.start(after, new TimerTask() {
			public void run() {
				startRequest();
			}
		});
	}

	/**
	 * Throws INVALID_AFPURCHASE on the first failed check, in this order: null purchase, missing
	 * currency type, empty item id, empty currency code, then a price not above zero, so a price
	 * of 0 fails.
	 */
	private void validatePurchase(AFPurchase purchase) throws AFException {
		if (purchase == null) {
			throw new AFException(AFExceptionCode.INVALID_AFPURCHASE, "purchase is null");
		}
		if (purchase.getCurrencyType() == null) {
			throw new AFException(AFExceptionCode.INVALID_AFPURCHASE, "AFPurchase.Type is null");
		}
		if (purchase.getItemId() == null || purchase.getItemId().length() == 0) {
			throw new AFException(AFExceptionCode.INVALID_AFPURCHASE, "ItemId is null or empty");
		}
		if (purchase.getCurrencyCode() == null || purchase.getCurrencyCode().length() == 0) {
			throw new AFException(AFExceptionCode.INVALID_AFPURCHASE, "CurrencyCode is null");
		}
		if (purchase.getPrice() <= 0) {
			throw new AFException(AFExceptionCode.INVALID_AFPURCHASE, "Price must be greater than zero");
		}
	}

	/**
	 * Also empties the in-memory test-group map of AFTestPurchaseQueue; sandbox entries stored per
	 * user in preferences are kept.
	 */
	public void clearActionTracking() {
		AFLogger.d("[AFPurchase] clearActionTracking :: ");
		actionTrackingMap.clear();
		AFTestPurchaseQueue.getInstance().clearTestGroupMap();
	}

	/**
	 * A second call for the same item id replaces the earlier token.
	 */
	public void addActionTrackingItemId(String itemId, String actionToken) {
		actionTrackingMap.put(itemId, actionToken);
	}

	public void removeActionTrackingItemId(String itemId) {
		if(actionTrackingMap.containsKey(itemId)) actionTrackingMap.remove(itemId);
	}

	/**
	 * An invalid purchase goes to the listener when one is given, or is logged only in test mode;
	 * either way it is never queued.
	 */
	public void logPurchase(AFPurchase purchase, AFPurchaseExceptionListener exceptionListener) {
		try {
			validatePurchase(purchase);
		} catch (AFException e) {
			AFLogger.d("[AFPurchaseWorker] validatePurchase.Error :: " + e);
			if (exceptionListener != null) {
				exceptionListener.onException(purchase, e);
			} else {
				if(AFConfig.isTestMode()) {
					AFLogger.e_ex("logPurchase() Error with reason = " + e.getMessage() + ", purchase = " + purchase);
				}
			}
			return;
		}

		// Locks the class while tokens are looked up and consumed, so two concurrent logPurchase
		// calls cannot both take the same saved token.
		synchronized (AFPurchaseManager.class) {
			/* Action Tracking */
			if(actionTrackingMap.containsKey(purchase.getItemId())){
				purchase.setActionToken(actionTrackingMap.get(purchase.getItemId()));
				actionTrackingMap.remove(purchase.getItemId());
			}

			/* Test Group Tracking */
			Map<String, String> userGroupMap = AFTestPurchaseQueue.getInstance().get(purchase.getItemId(), 2);
			// A test-group token takes priority. The sandbox entry for the item is read only when
			// no test-group entry exists, and whichever entry is read is removed.
			if(userGroupMap != null) {
				purchase.setTestToken(userGroupMap.get("testToken"));
				AFTestPurchaseQueue.getInstance().remove(purchase.getItemId(), 2);
			} else {
				/* Sandbox Test Tracking */
				userGroupMap = AFTestPurchaseQueue.getInstance().get(purchase.getItemId(), 1);
				if(userGroupMap != null) {
					Date expireDate = null;
					String expireDateStr = userGroupMap.get("expireDate");
					if(expireDateStr != null) {
						try {
							// A date that fails to parse is treated the same as no date, so the
							// token is still attached.
							expireDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(expireDateStr);
						} catch (Exception expdateex) {
							expireDate = null;
						}
					}
					if(expireDate != null) {
						// An expired sandbox entry is discarded without attaching its token; for
						// example, an expireDate an hour in the past leaves the purchase without a
						// test token.
						if(expireDate.before(new Date())) {
							// Remove Expired
							AFTestPurchaseQueue.getInstance().remove(purchase.getItemId(), 1);
						} else {
							purchase.setTestToken(userGroupMap.get("testToken"));
							AFTestPurchaseQueue.getInstance().remove(purchase.getItemId(), 1);
						}
					} else {
						purchase.setTestToken(userGroupMap.get("testToken"));
						AFTestPurchaseQueue.getInstance().remove(purchase.getItemId(), 1);
					}
				}
			}
		}

		if (AFConfig.isTestMode()) {
			AFLogger.i_ex("logPurchase() with " + purchase.toString());
		} else {
			AFLogger.d("[AFPurchaseManager.logPurchase] :: " + purchase.toString());
		}
		
		// Without an application context, the purchase is dropped rather than queued.
		Context context = AFActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			AFPurchaseQueue.getInstance(context).add(purchase);
			startRequest();
		}
	}

	public void resetRetry() {
		retryCount = 0;
	}

	/**
	 * Does not count a retry itself, but still refuses to run once the retry limit is reached. It
	 * needs a current Activity: with none, nothing is scheduled and the queue waits for a later
	 * call.
	 */
	public void startRequest() {

		retryTimer.stop();

		if (!checkRetry()) return;

		Activity activity = AFActivityManager.getInstance().getActivity();
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Context context = AFActivityManager.getInstance().getApplicationContext();
					if (context != null) {
						try {
							// If device data cannot be fetched, the worker is not started and no
							// retry is scheduled.
							DeviceInfo.sharedDevcie().fetchData(context);
						} catch (Exception fetchex) {
							return;
						}
						executorService.execute(new AFPurchaseWorker());
					}
				}
			});
		}
	}
	
	/**
	 * Reports true when no context is available, since the queue cannot be read then.
	 */
	public boolean isEmpty() {
		Context context = AFActivityManager.getInstance().getApplicationContext();
		if (context == null || AFPurchaseQueue.getInstance(context).size() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Builds a purchase from a promotion impression but does not log it; action types other than
	 * the two handled here return null.
	 */
	public AFPurchase generatePromotionPurchase(AFImpressionPacket.ImpressionJson.Impression impression) {
		AFPurchase purchase = null;
		if (impression.action_data.action_type.equals("actual_item_promotion")) {
			purchase = new AFPurchase.Builder(AFPurchase.Type.HARD_ITEM)
					.setItemId(impression.action_data.action_target_purchase.unique_value)
					.setItemName(impression.action_data.action_target_purchase.name).build();
		} else if (impression.action_data.action_type.equals("virtual_item_promotion")) {
			double price = 0;
			double discountRate = 0;
			// Only one of price and discountRate is filled from discount_value. A price-type
			// discount of 500 gives price 500 and rate 0, a rate-type discount of 500 gives price
			// 0 and rate 500, and any other type leaves both at 0.
			AFPurchase.DiscountType discountType = AFPurchase.DiscountType.fromInteger(impression.action_data.action_target_purchase.discount_type_id);
			if (discountType == AFPurchase.DiscountType.DISCOUNTED_TYPE_PRICE) {
				price = impression.action_data.action_target_purchase.discount_value;
			} else if (discountType == AFPurchase.DiscountType.DISCOUNT_TYPE_RATE) {
				discountRate = impression.action_data.action_target_purchase.discount_value;
			}
			purchase = new AFPurchase.Builder(AFPurchase.Type.SOFT_ITEM)
					.setItemId(impression.action_data.action_target_purchase.unique_value)
					.setItemName(impression.action_data.action_target_purchase.name).setPrice(price)
					.setCurrencyCode(impression.action_data.action_target_purchase.currency_code).build();
			purchase.setDiscountType(discountType);
			purchase.setDiscountRate(discountRate);
		}
		return purchase;
	}

	/**
	 * Runs on the executor thread. On a failure it schedules a retry where the server allows one,
	 * then returns early.
	 */
	private class AFPurchaseWorker implements Runnable {
		@Override
		public void run() {
			Context context = AFActivityManager.getInstance().getApplicationContext();
			// With no context, the whole run is retried in 10 seconds.
			if (context == null) {
				startRequestAfter(10000);
				return;
			}
			AFPurchaseQueue purchaseQueue = AFPurchaseQueue.getInstance(context);
			int purchaseIndex = purchaseQueue.getPurhcaseIndex();
			AFLogger.d("[AFPurchaseWorker] current purchaseIndex :: " + purchaseIndex);
			// An index of -1 means none is stored, so one is fetched from the server and saved
			// before any purchase is sent.
			if (purchaseIndex == AFPurchaseQueue.PURCHASE_DEFAULT_INDEX) {
				AFPurchaseIndexReqeust request = AFRequestManager.getInstance().requestPurchaseIndex();
				if (request.isError()) { // Error
					AFLogger.d("[AFPurchaseWorker] AFPurchaseIndexReqeust.Error :: purchaseIndex = " + purchaseIndex 
							+ ", getRetryTimerMilliseconds = " + request.getRetryTimerMilliseconds());
					// A retry time of -1 or below means no retry, and 0 means the 10-second
					// default. A positive value is used as the delay in milliseconds.
					if (request.getRetryTimerMilliseconds() != AFPurchaseQueue.RETRY_TIMER_NONE 
							&& request.getRetryTimerMilliseconds() >= 0) {
						if (request.getRetryTimerMilliseconds() == AFPurchaseQueue.RETRY_TIMER_NULL) {
							startRequestAfter(AFPurchaseQueue.RETRY_DEFAULT_TIMER);
							return;
						} else {
							startRequestAfter(request.getRetryTimerMilliseconds());
						}
					}
					return;
				} else { // Success
					AFLogger.d("[AFPurchaseWorker] AFPurchaseIndexReqeust.OK" + " getPurchaseIndex :: " + request.getPurchaseIndex());
					purchaseIndex = request.getPurchaseIndex();
					purchaseQueue.setPurhcaseIndex(purchaseIndex);
				}
			}
			
			AFLogger.d("[AFPurchaseWorker] purchaseQueue.size :: " + purchaseQueue.size());
			while (purchaseQueue.size() > 0) {
				AFPurchase purchase = purchaseQueue.getFirst();
				long delayOffset = 0;
				Date validPurchasedDate = null;
				// A purchase time set by the caller is sent as a date. Otherwise the age in whole
				// seconds is sent; for example, a purchase queued 90.5 seconds ago gives
				// delayOffset 90.
				if (purchase.isUserSetPurchaseTime) {
					validPurchasedDate = purchase.getPurchaseDate();
				} else {
					java.util.Date now = new java.util.Date();
					java.util.Date purchaseDate = purchase.getPurchaseDate();
					delayOffset = (now.getTime() - purchaseDate.getTime()) / 1000;
				}
				
				AFLogger.d("[AFPurchaseWorker] current AFPurchase :: " + purchase.toString() + " :: purchaseIndex+1 = " + (purchaseIndex + 1)
							+ ", validPurchasedDate = " + validPurchasedDate + ", delayOffset = " + delayOffset);
				// Each purchase carries the last confirmed index plus one; for example, a stored
				// index of 7 sends 8.
				AFPurchaseReqeust request = AFRequestManager.getInstance().requestPurchase(purchase, purchaseIndex + 1, validPurchasedDate, delayOffset);
				if (request.isError()) { // Error
					AFLogger.d("[AFPurchaseWorker] AFPurchaseReqeust.Error :: purchaseIndex = " + purchaseIndex
							+ ", getRetryTimerMilliseconds = " + request.getRetryTimerMilliseconds());
					if (request.getRetryTimerMilliseconds() != AFPurchaseQueue.RETRY_TIMER_NONE
							&& request.getRetryTimerMilliseconds() >= 0) {
						if (request.getRetryTimerMilliseconds() == AFPurchaseQueue.RETRY_TIMER_NULL) {
							startRequestAfter(AFPurchaseQueue.RETRY_DEFAULT_TIMER);
							return;
						} else {
							startRequestAfter(request.getRetryTimerMilliseconds());
						}
						return;
					} else {
						// When the server allows no retry, the purchase is dropped and the index
						// is reset, so the next run fetches a fresh one; a run is then scheduled
						// in 10 seconds.
						purchaseQueue.setPurhcaseIndex(AFPurchaseQueue.PURCHASE_DEFAULT_INDEX);
						purchaseQueue.remove(purchase);
						startRequestAfter(AFPurchaseQueue.RETRY_DEFAULT_TIMER);
						return;
					}
				} else { // Success
					AFLogger.d("[AFPurchaseWorker] AFPurchaseReqeust.OK" + " getPurchaseIndex :: " + request.getPurchaseIndex());
					// The index returned by the server, not purchaseIndex + 1, becomes the base
					// for the next purchase. The purchase leaves the queue only after this
					// success.
					purchaseIndex = request.getPurchaseIndex();
					purchaseQueue.setPurhcaseIndex(purchaseIndex);
					purchaseQueue.remove(purchase);
				}
			}
			
			// Only a run that empties the queue restores the full retry budget.
			resetRetry();
			AFLogger.d("[AFPurchaseWorker] is DONE w/o errors!");
		}
	}
}
