package com.pridalio.android.iap;

import android.app.Activity;

import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONObject;

/** In-app purchase of the store's items for the registered user. */
public interface InAppPurchase {

	interface PurchaseCallback {
		/** The purchase (paymentSeq, purchaseToken, itemSeq, currency, price), or the exception. */
		void onCallback(JSONObject purchase, InAppPurchaseException e);
	}

	interface PurchaseListCallback {
		/** The purchases paid at the store and not yet consumed, or the exception. */
		void onCallback(JSONArray purchases, InAppPurchaseException e);
	}

	/** Connects to the store with the app's key. */
	void initialize(Activity activity, String appKey);

	/** The user the purchases are made for; taken only once the store is connected. */
	void registerUserId(String userId);

	String getUserId();

	void requestPurchase(Activity activity, Long itemSeq, PurchaseCallback callback);

	void queryPurchases(Activity activity, PurchaseListCallback callback);
}
