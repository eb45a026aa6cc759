/*
 * Stand-in for Google Play's billing service (the store on the device), which a JVM run cannot
 * reach; the in-app purchase library (com.pridalio.android.iap.InAppPurchases) talks to it. It
 * takes no payment: a buy answers RESPONSE_CODE 1 (not paid). Only code among the tests sets
 * paid; then a buy hands out a purchase that the store keeps as owned until it is consumed.
 */
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayBillingService {
	public static final int RESULT_OK = 0, RESULT_NOT_PAID = 1;

	/** For tests only: the store takes the payment. */
	public static boolean paid;

	private static PlayBillingService device;
	private final Map<String, String> owned = new LinkedHashMap<>();
	private int orders;

	public static synchronized PlayBillingService bind(Context context) {
		if (device == null) device = new PlayBillingService();
		return device;
	}

	/** RESPONSE_CODE, and when paid INAPP_PURCHASE_DATA (orderId, productId, purchaseToken, developerPayload). */
	public synchronized Bundle getBuyIntent(String packageName, String sku, String developerPayload) throws JSONException {
		Bundle out = new Bundle();
		out.putInt("RESPONSE_CODE", paid ? RESULT_OK : RESULT_NOT_PAID);
		if (paid) {
			String token = UUID.randomUUID().toString();
			String data = new JSONObject().put("orderId", "GPA." + (++orders)).put("packageName", packageName).put("productId", sku)
					.put("purchaseToken", token).put("developerPayload", developerPayload).put("purchaseTime", System.currentTimeMillis()).toString();
			owned.put(token, data);
			out.putString("INAPP_PURCHASE_DATA", data);
		}
		return out;
	}

	/** The purchases owned and not consumed, as INAPP_PURCHASE_DATA_LIST. */
	public synchronized Bundle getPurchases(String packageName) {
		Bundle out = new Bundle();
		out.putInt("RESPONSE_CODE", RESULT_OK);
		out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
		return out;
	}

	public synchronized int consumePurchase(String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? RESULT_OK : 8;
	}
}
