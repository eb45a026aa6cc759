/*
 * Purchase payload that adds an app key and a payment sequence to the base user id and access
 * token. It can be built from values, from a JSONObject, or from Base64 (NO_WRAP) text holding
 * JSON, and toJson writes both extra keys back.
 */
package com.pridalio.android.iap.google;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

class ReservedPurchasePayload extends PurchasePayload {

    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_PAYMENT_SEQ = "paymentSeq";

    private final String appKey;
    private final String paymentSeq;

    ReservedPurchasePayload(String appKey, String userId, String paymentSeq, String accessToken) {
        super(userId, accessToken);
        this.appKey = appKey;
        this.paymentSeq = paymentSeq;
    }

    ReservedPurchasePayload(JSONObject json) throws JSONException {
        super(json);
        // getString throws JSONException when either key is absent, so a payload missing them
        // fails to parse.
        appKey = json.getString(KEY_APP_KEY);
        paymentSeq = json.getString(KEY_PAYMENT_SEQ);
    }

    ReservedPurchasePayload(String encoded) throws JSONException {
        // Decoding uses NO_WRAP, and the decoded bytes are turned into a String with the platform
        // default charset.
        this(new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP))));
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        // putOpt leaves out a key whose value is null.
        return super.toJson()
                .putOpt(KEY_APP_KEY, appKey)
                .putOpt(KEY_PAYMENT_SEQ, paymentSeq);
    }

    @Override
    public String toString() {
        return "ReservedPurchasePayload: " + describe();
    }

}
