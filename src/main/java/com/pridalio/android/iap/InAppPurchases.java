package com.pridalio.android.iap;

import android.app.Activity;

import com.android.vending.billing.PlayBillingService;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONObject;

/** The in-app purchase of this app, through Google Play's billing service. */
public final class InAppPurchases {

	public static final InAppPurchase InAppPurchase = new GooglePlay();

	private InAppPurchases() {}

	/** The codes of IapErrorCodeEnum's table that the store's answers map to. */
	static final int UNSUPPORTED_MARKET = 103, INAPP_INITIALIZED_ERROR = 108, INAPP_PURCHASE_ERROR = 109;

	static class GooglePlay implements InAppPurchase {
		private PlayBillingService store;
		private String packageName;
		private String userId;

		@Override
		public synchronized void initialize(Activity activity, String appKey) {
			store = appKey == null || appKey.isEmpty() ? null : PlayBillingService.bind(activity);
			packageName = activity.getPackageName();
		}

		@Override
		public synchronized void registerUserId(String userId) {
			if (store != null) this.userId = userId;
		}

		@Override
		public synchronized String getUserId() {
			return userId;
		}

		/** Buys the item at the store for the registered user; the user id goes with it as the payload. */
		@Override
		public void requestPurchase(Activity activity, Long itemSeq, PurchaseCallback callback) {
			try {
				if (store == null || userId == null) throw new InAppPurchaseException(INAPP_INITIALIZED_ERROR, "The store is not connected.");
				android.os.Bundle answer = store.getBuyIntent(packageName, String.valueOf(itemSeq), userId);
				if (answer.getInt("RESPONSE_CODE") != PlayBillingService.RESULT_OK) throw new InAppPurchaseException(INAPP_PURCHASE_ERROR, "Not paid.");
				callback.onCallback(purchase(answer.getString("INAPP_PURCHASE_DATA")), null);
			} catch (InAppPurchaseException e) {
				callback.onCallback(null, e);
			} catch (Exception e) {
				callback.onCallback(null, new InAppPurchaseException(UNSUPPORTED_MARKET, e.getMessage()));
			}
		}

		/** The registered user's purchases that the store still holds unconsumed. */
		@Override
		public void queryPurchases(Activity activity, PurchaseListCallback callback) {
			try {
				if (store == null || userId == null) throw new InAppPurchaseException(INAPP_INITIALIZED_ERROR, "The store is not connected.");
				JSONArray list = new JSONArray();
				for (String data : store.getPurchases(packageName).getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
					if (userId.equals(new JSONObject(data).optString("developerPayload"))) list.put(purchase(data));
				}
				callback.onCallback(list, null);
			} catch (InAppPurchaseException e) {
				callback.onCallback(null, e);
			} catch (Exception e) {
				callback.onCallback(null, new InAppPurchaseException(UNSUPPORTED_MARKET, e.getMessage()));
			}
		}

		/** The store's purchase data in the form the app's consume request sends. */
		private static JSONObject purchase(String data) throws org.json.JSONException {
			JSONObject p = new JSONObject(data);
			return new JSONObject().put("paymentSeq", p.getString("orderId")).put("purchaseToken", p.getString("purchaseToken"))
					.put("itemSeq", Long.parseLong(p.getString("productId"))).put("currency", "JPY").put("price", 0);
		}
	}
}
