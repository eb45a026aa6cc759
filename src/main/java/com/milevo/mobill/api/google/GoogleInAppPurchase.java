/*
 * Drives Google Play in-app billing through an IabHelper, taking one payment from inventory check
 * to server-confirmed consumption and also recovering purchases left unfinished. A normal purchase
 * runs queryInventory, then launchPurchaseFlow, then the purchase-finished listener, then
 * verifySignature, then consumePurchase, then the consume-finished listener, and ends in
 * verifyReceipt. The class does not call the next step itself: it hands each one to statusCallback
 * through a needs* method, and reports any failure to callback with an InAppExceptionType error
 * code. All steps share the mIabHelper instance and the inherited payment, whose status, currency
 * and price are filled in as the flow moves on. initializeInappHelper must finish setup before any
 * other billing call, and onDestroy disposes the helper.
 */
package com.milevo.mobill.api.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.core.AbstractInAppPurchase;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.core.InAppResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.google.model.Purchase;
import com.milevo.mobill.api.google.model.SkuDetails;
import com.milevo.mobill.api.google.service.IabHelper;
import com.milevo.mobill.api.google.service.IabResult;
import com.milevo.mobill.api.google.service.Inventory;
import com.milevo.mobill.api.google.util.IabException;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.Payment;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.JsonHelper;
import com.milevo.mobill.util.Logger;
import com.milevo.mobill.util.ObjectUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play variant of AbstractInAppPurchase. Each branch either moves the flow forward through
 * a statusCallback needs* method or ends it with callback.onCallback(result, null). The async
 * listeners work on the inherited requester, payment, callback and statusCallback fields, so those
 * must be set before any helper call returns.
 */
final class GoogleInAppPurchase extends AbstractInAppPurchase {

    private static final String TAG = "[GoogleInAppPurchase]";

    /**
     * Request code handed to launchPurchaseFlow for the purchase screen. onActivityResult passes
     * every activity result to the helper, and the helper's boolean return says whether it
     * consumed this one.
     */
    private static final int GOOGLE_INAPP_REQUEST = 109001;
    /**
     * Google reports prices in micro-units, and getPrice divides by this value. For example,
     * 3,300,000,000 micros gives 3300 and 1,990,000 gives 1.99.
     */
    private static final BigDecimal DEVIDE_PRICE_MICRO_VALUE = new BigDecimal(1000 * 1000);
    private static final int RESPONSE_RESULT_ALREADY_OWN_CODE = 7;

    /**
     * for google playstore
     */
    private IabHelper mIabHelper;

    /**
     * Receives the result of the purchase screen started by launchPurchaseFlow. It ends in one of
     * three ways: an initialization error if the helper was disposed, a purchase or cancel error,
     * or a request for signature verification.
     */
    private IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            requester.log(Log.INFO, payment, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mIabHelper == null) {
                InAppResult inappResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), result.toString());
                requester.log(Log.ERROR, payment, inappResult.toString());
                callback.onCallback(inappResult, null);
                return;
            }

            // A null purchase counts as a failure even when the result reports success, so the
            // code after this never dereferences a missing purchase.
            if (result.isFailure() || purchase == null) {
                int errorCode = InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode();
                // -1005: user cancelled
                if (result.getResponse() == -1005) {
                    errorCode = InAppExceptionType.USER_CANCEL.getErrorCode();
                }

                InAppResult inappResult = new InAppResult(errorCode, result.toString());
                requester.log(Log.ERROR, payment, inappResult.toString());
                callback.onCallback(inappResult, null);
            } else {
                // The developer payload is the encoded Payload that launchPurchaseFlow attached,
                // so it carries this payment's paymentSeq, user session and the price the store
                // reported at launch.
                Payload payload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
                requester.log(Log.INFO, "Purchase is " + purchase.getSku() + ". Starting Google Iab Consumption.");
                requester.log(Log.INFO, String.format("Payload is %s", payload));

                String currency = payload.getCurrency();
                long priceMicros = payload.getPriceMicros();
                
                // A payload built without SKU details (the else branch in queryInventory) has an
                // empty currency and 0 micros. In that case the price is fetched again with a
                // blocking inventory query for this one SKU. If the item is still unknown, the
                // empty values are kept.
                if (TextUtils.isEmpty(currency) || priceMicros == 0) {
                    Inventory inventory;
                    try {
                        // This query runs on the listener's own thread and blocks it. A query
                        // failure ends the flow with INAPP_PURCHASE_ERROR before payment is
                        // changed.
                        inventory = mIabHelper.queryInventory(true, Collections.singletonList(purchase.getSku()));
                    } catch (IabException e) {
                        InAppResult inappResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), e.getMessage());
                        requester.log(Log.ERROR, payment, e);
                        callback.onCallback(inappResult, null);
                        return;
                    }
                    if (inventory != null) {
                        SkuDetails skuDetails = inventory.getSkuDetails(purchase.getSku());
                        if (skuDetails != null) {
                            priceMicros = skuDetails.getPriceMicros();
                            currency = skuDetails.getCurrency();
                        }
                    }
                }
                
                // Currency and price are written to payment before verification, because
                // verifySignature reads them from payment first and only falls back to the
                // receipt's payload when they are missing.
                payment.setStatus(Payment.PaymentStatus.PURCHASED);
                payment.setCurrency(currency);
                payment.setPrice(getPrice(priceMicros));
                requester.log(Log.INFO, payment, String.format(Locale.KOREAN, "onIabPurchaseFinished::sku: %s", payment.getMarketAppId()));
                requester.log(Log.INFO, payment, "onIabPurchaseFinished:: verify signature start");
                // The receipt and signature come straight from Play. statusCallback decides when
                // verifySignature runs with them.
                statusCallback.needsVerificationSignature(payload, purchase.getOriginalJson(), purchase.getSignature());
            }
        }
    };

    /**
     * Receives the result of the single consumeAsync started by consumePurchase. On success it
     * marks the payment CONSUMED and asks for server receipt verification; otherwise it reports
     * INAPP_CONSUME_ERROR.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            requester.log(Log.INFO, payment, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (mIabHelper == null) {
                Logger.d("mIabHelper is null");
                InAppResult inappResult = new InAppResult(InAppExceptionType.INAPP_CONSUME_ERROR.getErrorCode(), "mIabHelper is null::" + result.toString());
                requester.log(Log.ERROR, payment, inappResult.toString());
                callback.onCallback(inappResult, null);
                return;
            }

            // An item that is not owned still passes as long as the result counts as a consume
            // success. It is only logged at debug level and then follows the normal path.
            if (result.isConsumeSuccess()) {
                if (result.isNotOwnedItem()) {
                    requester.log(Log.DEBUG, payment, "Item not owned: " + result);
                }
                payment.setStatus(Payment.PaymentStatus.CONSUMED);
                requester.log(Log.INFO, payment, "mConsumeFinishedListener:: verify receipt start");
                // The payload is decoded again from the consumed purchase rather than taken from
                // payment, so receipt verification uses the paymentSeq and user that were stored
                // with the purchase itself.
                Payload payload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
                statusCallback.needsVerificationReceipt(payload, purchase.getOriginalJson());
            } else {
                requester.log(Log.ERROR, payment, "Consume flow has been failed: " + result);
                InAppResult inappResult = new InAppResult(InAppExceptionType.INAPP_CONSUME_ERROR.getErrorCode(), result.toString());
                callback.onCallback(inappResult, null);
            }
        }
    };

    /**
     * constructor
     */
    public GoogleInAppPurchase(AbstractInAppRequester requester) {
        super(requester);
    }

    /**
     * {@link AbstractInAppPurchase#initializeInappHelper()}
     */
    @Override
    public void initializeInappHelper() {
        // When an earlier helper has already finished setup, it is reused and only the post-setup
        // routing in initialize runs. That routing is posted to the UI thread.
        if (mIabHelper != null && mIabHelper.isSetupDone()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initialize();
                }
            });
            return;
        }

        // A fresh helper is created whenever there is none or its setup never completed. Any
        // previous instance is replaced without being disposed.
        mIabHelper = new IabHelper(activity);

        if (Logger.isEnable()) {
            mIabHelper.enableDebugLogging(true);
        }

        requester.log(Log.INFO, payment, "mIabHelper setup start");
        try {
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    requester.log(Log.INFO, payment, "mIabHelper setup result: " + result);
                    if (!result.isSuccess()) {
                        InAppResult inappResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), result.toString());
                        requester.log(Log.ERROR, payment, inappResult.toString());
                        callback.onCallback(inappResult, null);
                        // The helper is cleared after a failed setup, so inProgress reports busy
                        // and the next initializeInappHelper call builds a new one.
                        mIabHelper = null;
                    } else {
                        requester.log(Log.INFO, payment, "mIabHelper setup done");
                        initialize();
                    }
                }
            });
        } catch (IllegalStateException e) {
            requester.log(Log.ERROR, payment, e);
            mIabHelper = null;
            InAppResult inappResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), e.getMessage());
            callback.onCallback(inappResult, null);
        }
    }

    /**
     * Runs once setup has succeeded. If purchaseInInitialize is set, it signals statusCallback so
     * the purchase flow continues. Otherwise it answers apiCallback with success code 0, or only
     * logs when there is no apiCallback.
     */
    private void initialize() {
        if (purchaseInInitialize) {
            statusCallback.onInitializeInappHelper();
        } else {
            if (apiCallback != null) {
                requester.log(Log.INFO, payment, "purchaseInInitialize is " + purchaseInInitialize + ", call apiCallback");
                apiCallback.onCallback(new InAppResult(true, 0, "success"), null);
            } else {
                requester.log(Log.ERROR, payment, "purchaseInInitialize is " + purchaseInInitialize + ", apiCallback is null");
            }
        }
    }

    /**
     * {@link AbstractInAppPurchase#queryInventory()}
     */
    @Override
    public void queryInventory() {
        // Checks whether Play already holds a purchase of payment's market item. If not, a new
        // purchase flow is requested. If it is held by the current user, the purchase resumes at
        // verifySignature. If it is held under another account, the call fails.
        Logger.v("query Inventory");

        // inProgress may sleep for up to about two seconds waiting for a running async helper
        // call. It also returns true when the helper is null, so the null case is reported here as
        // an in-progress error.
        if (inProgress()) {
            InAppResult inappResult = new InAppResult(InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getErrorCode(), InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getMessage());
            requester.log(Log.ERROR, payment, inappResult.toString());
            callback.onCallback(inappResult, null);
            return;
        }

        requester.log(Log.INFO, payment, "queryInventory::queryInventoryAsync start");
        // Only payment's own SKU is queried, with details enabled, so the inventory can supply
        // both ownership and price. The empty-id check happens inside the callback, after the
        // query returns.
        mIabHelper.queryInventoryAsync(true, Collections.singletonList(payment.getMarketItemId()), new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                requester.log(Log.INFO, payment, "queryInventory::queryInventoryAsync.onQueryInventoryFinished");
                if (ObjectUtils.isEmpty(payment.getMarketItemId())) {
                    InAppResult inappResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "purchase: market item id is NULL.");
                    requester.log(Log.ERROR, payment, inappResult.toString());
                    callback.onCallback(inappResult, null);

                } else {
                    if (!result.isFailure() && inventory != null) {
                        List<Purchase> allPurchases = inventory.getAllPurchases();
                        // This first match ignores who made the purchase. Any owned copy of the
                        // SKU blocks a new purchase flow and leads to the per-user check below.
                        Purchase purchaseOwned = getMatchedInventoryItem(allPurchases, payment.getMarketItemId());
                        if (ObjectUtils.isEmpty(purchaseOwned)) {
                            requester.log(Log.INFO, payment, "Inventory is empty and then launch purchase flow.");
                            Payload payload;
                            // When Play returns details, price, micros and currency go into the
                            // payload. Otherwise only paymentSeq and the session are sent, and
                            // later steps fill in the price from SKU details.
                            if (inventory != null && inventory.hasDetails(payment.getMarketItemId())){
                                SkuDetails skuDetails = inventory.getSkuDetails(payment.getMarketItemId());
                                payload = new Payload(payment.getPaymentSeq(), skuDetails.getPrice(),
                                        skuDetails.getPriceMicros(), skuDetails.getCurrency(),
                                        InAppConfigurationManager.getInstance().getUserSession());
                            } else { // 조회할 아이템이 없는 경우 가격/통화는 비워서 전송
                                payload = new Payload(payment.getPaymentSeq(), InAppConfigurationManager.getInstance().getUserSession());
                            }
                            statusCallback.needsLaunchPurchaseFlow(payload);

                        } else {
                            // The SKU is owned, but it only counts for this user if a purchase's
                            // decoded payload carries the current session's userId. If none does,
                            // the call fails with the already-purchased-at-other-account error.
                            Purchase purchase = getMatchedInventoryItemByMarketItemIdAndUserID(allPurchases, payment.getMarketItemId(), InAppConfigurationManager.getInstance().getUserSession().getUserId());
                            if (ObjectUtils.isEmpty(purchase)) {
                                InAppResult inappResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR_ALREADY_PURCHASED_AT_OTHER_ACCOUNT.getErrorCode(), InAppExceptionType.INAPP_PURCHASE_ERROR_ALREADY_PURCHASED_AT_OTHER_ACCOUNT.getMessage());
                                requester.log(Log.ERROR, payment, inappResult.toString());
                                callback.onCallback(inappResult, null);
                            } else {
                                Payload payload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
                                String currency = payload.getCurrency();
                                String price = payload.getPrice();
                                long priceMicros = payload.getPriceMicros();
                                // Payloads from older or detail-less launches may lack price data.
                                // The owned SKU's details fill all three values together, and only
                                // when details exist.
                                if (TextUtils.isEmpty(currency) || TextUtils.isEmpty(price) || priceMicros == 0) {
                                    SkuDetails skuDetails = inventory.getSkuDetails(purchase.getSku());
                                    if (skuDetails != null) {
                                        price = skuDetails.getPrice();
                                        priceMicros = skuDetails.getPriceMicros();
                                        currency = skuDetails.getCurrency();
                                    }
                                }
                                requester.log(Log.INFO, payment, String.format(Locale.KOREAN, "found existed purchaseOwned, sku: %s, price: %s, paymentSeq: %s, userID: %s", purchase.getSku(), price, payload.getPaymentSeq(), payload.getUserSession().getUserId()));
                                payment.setCurrency(currency);
                                payment.setPrice(getPrice(priceMicros));
                                // An owned but unconsumed purchase skips the purchase screen and
                                // re-enters the chain at signature verification, carrying its
                                // original payload and paymentSeq.
                                verifySignature(payload, purchase.getOriginalJson(), purchase.getSignature());
                            }
                        }
                    } else {
                        InAppResult inappResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), result.toString());
                        requester.log(Log.ERROR, payment, inappResult.toString());
                        callback.onCallback(inappResult, null);
                    }
                }
            }
        });
    }

    /**
     * Returns the first purchase whose SKU equals marketItemId. It returns null for a null or
     * empty list and when nothing matches; a null marketItemId never matches.
     */
    private Purchase getMatchedInventoryItem(List<Purchase> skuList, String marketItemId) {

        if (!ObjectUtils.isEmpty(skuList)) {
            Logger.d("Inventory has purchases! list count = %d, purchases = %s", skuList.size(), skuList);
            for (Purchase purchase : skuList) {
                if (purchase.getSku().equals(marketItemId)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /**
     * Like getMatchedInventoryItem, but the purchase's decoded developer payload must also hold a
     * user session whose userId equals userId. Purchases whose payload has no session or no userId
     * are skipped, not matched.
     */
    private Purchase getMatchedInventoryItemByMarketItemIdAndUserID(List<Purchase> skuList, String marketItemId, String userId) {

        if (!ObjectUtils.isEmpty(skuList)) {
            Logger.d("Inventory has purchases! list count = %d, purchases = %s, userId: %s", skuList.size(), skuList, userId);
            for (Purchase purchase : skuList) {
                Payload developerPayload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
                if (!ObjectUtils.isEmpty(developerPayload) && !ObjectUtils.isEmpty(developerPayload.getUserSession()) && !ObjectUtils.isEmpty(developerPayload.getUserSession().getUserId())) {
                    if (purchase.getSku().equals(marketItemId) && developerPayload.getUserSession().getUserId().equals(userId)) {
                        Logger.d("found purchases! developerPayload.getUserSession().getUserId(): %s", developerPayload.getUserSession().getUserId());
                        return purchase;
                    }
                }
            }
        }
        return null;
    }

    /**
     * {@link AbstractInAppPurchase#launchPurchaseFlow(Payload)}
     */
    @Override
    public void launchPurchaseFlow(Payload payload) {
        // The payload is encoded with getEncodedPayloadString and stored by Play as the developer
        // payload. getPayloadByEncodedValue reads it back in every later step and in
        // incomplete-purchase recovery.
        requester.log(Log.INFO, payment, String.format("Google IAB LaunchPurchaseFlow, Developer Payload = %s", payload));
        mIabHelper.launchPurchaseFlow(activity, payment.getMarketItemId(), GOOGLE_INAPP_REQUEST, mIabPurchaseFinishedListener, getEncodedPayloadString(payload));
    }

    /**
     * {@link AbstractInAppPurchase#consumePurchase(Payload, Object...)}
     */
    @Override
    public void consumePurchase(Payload payload, Object... args) {
        // This method expects at least two String arguments, receipt then signature, in the order
        // verifySignature passes them to needsConsumePurchase. Other types or fewer arguments
        // throw at these casts.
        final String receipt = (String) args[0];
        final String signature = (String) args[1];

        Purchase purch = null;
        try {
            // The receipt JSON and signature are rebuilt into a Purchase of item type "inapp". A
            // parse error is only logged, which leaves mPurchase null.
            purch = new Purchase("inapp", receipt, signature);
        } catch (JSONException e) {
            Logger.e(e);
            requester.log(Log.ERROR, payment, e);
        }

        // The anonymous Runnable can only capture a final local, so the purchase is copied into
        // one.
        final Purchase mPurchase = purch;

        requester.log(Log.INFO, payment, "mIabHelper consumeAsync start");
        // The consumption starts from the UI thread. Its result arrives in
        // mConsumeFinishedListener.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mIabHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
            }
        });
    }

    /**
     * {@link AbstractInAppPurchase#onActivityResult(int, int, Intent)}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity must forward its results here so the helper can finish a purchase flow.
        // After onDestroy, or after a failed setup, results are dropped.
        Logger.v("onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");

        if (mIabHelper == null) {
            Logger.d("mIabHelper is null");
            return;
        }

        if (mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            Logger.v("onActivityResult handled by IABUtil.");
        } else {
            Logger.v("onActivityResult, handleActivityResult is false.");
        }
    }

    /**
     * {@link AbstractInAppPurchase#onResume()}
     */
    @Override
    public void onResume() {
        Logger.d("onResume()");
    }

    /**
     * {@link AbstractInAppPurchase#onRestart()}
     */
    @Override
    public void onRestart() {
    }

    /**
     * {@link AbstractInAppPurchase#onDestroy()}
     */
    @Override
    public void onDestroy() {
        // Disposing and then clearing the helper makes late listener callbacks take their
        // null-helper branches, and makes inProgress return true.
        Logger.v("onDestroy.");
        if (mIabHelper != null) {
            mIabHelper.dispose();
            mIabHelper = null;
        }
    }

    /**
     * {@link AbstractInAppPurchase#verifySignature(Payload, Object...)}
     */
    @Override
    public void verifySignature(final Payload payload, Object... args) {
        // The arguments are the receipt JSON and its signature, in that order. They come from the
        // purchase-finished listener or from queryInventory's owned-purchase branch.
        final String receipt = (String) args[0];
        final String signature = (String) args[1];

        requester.log(Log.INFO, payment, String.format("in verify Signature receipt: %s, payload: %s", receipt, payload));

        String currency = payment.getCurrency();
        float price = payment.getPrice();
        
        // If payment has no currency or no positive price, both are taken from the
        // developerPayload embedded in the receipt. Zero micros is accepted there, which gives a
        // price of 0.0; a missing currency leaves the payment values as they are.
        if (TextUtils.isEmpty(currency) || price <= 0) {
            String developerPayload = getDeveloperPayload(receipt);
            if (developerPayload != null) {
                Payload payloadByEncodedValue = getPayloadByEncodedValue(developerPayload);
                if (!TextUtils.isEmpty(payloadByEncodedValue.getCurrency()) && payloadByEncodedValue.getPriceMicros() >= 0) {
                    currency = payloadByEncodedValue.getCurrency();
                    price = getPrice(payloadByEncodedValue.getPriceMicros());
                }
            }
        }

        // A PURCHASE-type request built from the payload's session and the receipt. currency and
        // price are sent even when still empty or 0, which is possible when every fallback lacked
        // data.
        JSONObject request = new JSONObject();
        try {
            request.put("verifyType", AbstractInAppRequester.VerifyType.PURCHASE);
            request.put("paymentSeq", payload.getPaymentSeq());
            request.put("userKey", payload.getUserSession().getUserId());
            request.put("userChannel", payload.getUserSession().getUserChannel());
            request.put("receipt", receipt);
            request.put("signature", signature);
            request.put("currency", currency);
            request.put("price", price);

        } catch (JSONException e) {
            requester.log(Log.ERROR, payment, e);
            // Any JSON error is rethrown as an unchecked InAppRuntimeException instead of being
            // reported through callback.
            throw new InAppRuntimeException(e.getMessage());
        }

        requester.log(Log.INFO, payment, "verification signature start");

        requester.requestVerification(request, new InAppCallback<JsonElement>() {
            @Override
            public void onCallback(INEResult result, JsonElement element) {
                requester.log(Log.INFO, payment, "requestVerification::result: "+result);
                if (result.isSuccess()) {
                    // The payload can belong to an earlier purchase recovered from inventory, so
                    // payment's status only changes when both paymentSeq values are equal.
                    // Consumption is requested either way.
                    if (payment.getPaymentSeq().equals(payload.getPaymentSeq())) {
                        payment.setStatus(Payment.PaymentStatus.VERIFIED_SIGNATURE);
                    }
                    requester.log(Log.INFO, payment, "verifySignature:: market consume start");
                    // The same receipt and signature go on to consumePurchase, which needs them to
                    // rebuild the Purchase object.
                    statusCallback.needsConsumePurchase(payload, receipt, signature);
                } else {
                    requester.log(Log.ERROR, payment, "verification signature result: " + result + ", payload: " + payload);
                    callback.onCallback(result, element);
                }
            }
        });
    }

    /**
     * {@link AbstractInAppPurchase#verifyReceipt(Payload, Object...)}
     */
    @Override
    public void verifyReceipt(final Payload payload, Object... args) {
        // Only args[0], the receipt, is used. A CONSUME request carries no signature or price,
        // unlike verifySignature.
        final String receipt = (String) args[0];

        JSONObject request = new JSONObject();
        try {
            request.put("verifyType", AbstractInAppRequester.VerifyType.CONSUME);
            request.put("paymentSeq", payload.getPaymentSeq());
            request.put("userKey", payload.getUserSession().getUserId());
            request.put("userChannel", payload.getUserSession().getUserChannel());
            request.put("receipt", receipt);

        } catch (JSONException e) {
            requester.log(Log.ERROR, payment, e);
            throw new InAppRuntimeException(e.getMessage());
        }

        requester.log(Log.INFO, payment, "verification receipt start");

        requester.requestVerification(request, new InAppCallback<JsonElement>() {
            @Override
            public void onCallback(INEResult result, JsonElement element) {
                requester.log(Log.INFO, payment, "verification receipt result: " + result + ", payload: " + payload);
                if (result.isSuccess()) {
                    JSONObject resultJson = null;
                    try {
                        // On success, the server's JsonElement is converted to a JSONObject for
                        // the caller. If that conversion fails, null is passed as the result data.
                        resultJson = new JSONObject(element.toString());
                    } catch (JSONException e) {
                        Logger.e(e);
                        requester.log(Log.ERROR, payment, e);
                    }
                    if (payment.getPaymentSeq().equals(payload.getPaymentSeq())) {
                        payment.setStatus(Payment.PaymentStatus.VERIFIED_RECEIPT);
                    }
                    // After the receipt is confirmed, the local purchase log for this paymentSeq
                    // is deleted, so processesIncompletePurchases will not verify it again.
                    statusCallback.needsDeletePurchaseLog(payload.getPaymentSeq());
                    requester.log(Log.INFO, payment, "verification receipt done, payload.getPaymentSeq(): " + payload.getPaymentSeq());
                    callback.onCallback(result, resultJson);
                } else {
                    callback.onCallback(result, element);
                }
            }
        });
    }

    /**
     * {@link AbstractInAppPurchase#queryItemDetails(Activity, JSONArray, INECallback)}
     */
    @Override
    public void queryItemDetails(final Activity activity, final JSONArray items, final INECallback callback) {

        // Reads each item's marketItemId; optString yields an empty string for a missing key. The
        // ids are gathered before the in-progress check.
        List<String> marketItemIds = new ArrayList<String>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            marketItemIds.add(item.optString("marketItemId"));
        }

        if (inProgress()) {
            InAppResult inappResult = new InAppResult(InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getErrorCode(), InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getMessage());
            requester.log(Log.ERROR, payment, inappResult.toString());
            callback.onCallback(inappResult, null);
            return;
        }

        requester.log(Log.INFO, payment, "queryInventoryAsync start");
        mIabHelper.queryInventoryAsync(true, marketItemIds, new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                requester.log(Log.INFO, payment, "queryItemDetails.onQueryInventoryFinished");

                // A failed query reports INAPP_PURCHASE_ERROR with the helper's message and
                // returns no partial list.
                if (!result.isSuccess()) {
                    InAppResult inappResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), result.getMessage());
                    requester.log(Log.ERROR, payment, inappResult.toString());
                    callback.onCallback(inappResult, null);
                    return;
                }

                JSONArray resultArray = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    Long itemSeq = item.optLong("itemSeq");
                    String itemName = item.optString("itemName");
                    String marketItemId = item.optString("marketItemId");

                    // Items Play has no details for are left out, so the result can be shorter
                    // than items. For example, three requested ids with one unknown yield two
                    // entries.
                    SkuDetails skuDetails = inventory.getSkuDetails(marketItemId);
                    if (skuDetails != null) {
                        long priceMicros = skuDetails.getPriceMicros();
                        String currency = skuDetails.getCurrency();
                        String localizedPrice = skuDetails.getPrice();

                        JSONObject resultItem = new JSONObject();
                        try {
                            resultItem.put("itemSeq", itemSeq);
                            resultItem.put("itemName", itemName);
                            resultItem.put("marketItemId", marketItemId);
                            // price is the decimal amount from micros, while localizedPrice is
                            // Play's formatted string. For example, 1,200,000 micros gives 1.2.
                            resultItem.put("price", getPrice(priceMicros));
                            resultItem.put("currency", currency);
                            resultItem.put("localizedPrice", localizedPrice);
                        } catch (JSONException e) {
                            requester.log(Log.ERROR, payment, e);
                            throw new InAppRuntimeException(e.getMessage());
                        }
                        resultArray.put(resultItem);
                    }
                }

                requester.log(Log.INFO, payment, "queryInventoryAsync done.");
                callback.onCallback(new InAppResult(true, 0, "success"), resultArray);
            }
        });
    }

    /**
     * {@link AbstractInAppPurchase#processesIncompletePurchases(Activity, INECallback, JsonElement)}
     */
    @Override
    public void processesIncompletePurchases(final Activity activity, final INECallback callback, JsonElement payload) {

        // The marketItemIds come from payload's itemList. On a JSON error the ids read so far are
        // kept and the query still runs, possibly with an empty list.
        List<String> sku = new ArrayList<String>();
        try {
            JSONObject check = new JSONObject(payload.toString());
            JSONArray itemList = check.getJSONArray("itemList");
            for (int i = 0; i < itemList.length(); i++) {
                JSONObject item = itemList.optJSONObject(i);
                sku.add(item.optString("marketItemId"));
            }

        } catch (JSONException e) {
            requester.log(Log.ERROR, payment, e);
        }

        if (inProgress()) {
            InAppResult inappResult = new InAppResult(InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getErrorCode(), InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getMessage());
            requester.log(Log.ERROR, payment, inappResult.toString());
            callback.onCallback(inappResult, null);
            return;
        }

        requester.log(Log.INFO, payment, "processesIncompletePurchases::queryInventoryAsync start");

        mIabHelper.queryInventoryAsync(true, sku, new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
                requester.log(Log.INFO, payment, "processesIncompletePurchases::queryInventoryAsync.onQueryInventoryFinished");
                // A failed query, or one without an inventory, is reported as
                // INAPP_INITIALIZED_ERROR, not as a purchase error.
                if (!result.isSuccess() || inventory == null) {
                    InAppResult inappResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), InAppExceptionType.INAPP_INITIALIZED_ERROR.getMessage());
                    requester.log(Log.ERROR, payment, inappResult.toString());
                    callback.onCallback(inappResult, null);
                    return;
                }

                final JSONArray unConsumePurchases;
                try {
                    // There are two kinds of targets. The first is owned, unconsumed Play
                    // purchases of the current user, sent with PURCHASE type. The second is
                    // locally logged CONSUMED purchases still waiting for receipt verification,
                    // sent with CONSUME type. Both are merged into one batch.
                    unConsumePurchases = getUnConsumePurchases(inventory);
                    JSONArray targets = JsonHelper.concat(unConsumePurchases, getConsumePurchasesNeededVerifyReceipt(inventory));
                    // With nothing to recover, success is reported with empty success and fail
                    // lists and the server is not contacted.
                    if (targets.length() == 0) {
                        JSONObject resultJson = new JSONObject();
                        setResultForProcessesIncompletePurchases(resultJson, new ArrayList<JSONObject>(), new ArrayList<JSONObject>());
                        requester.log(Log.DEBUG, payment, "targets.length() is 0");
                        callback.onCallback(new InAppResult(true, 0, "success"), resultJson);
                        return;
                    }

                    requester.log(Log.INFO, payment, "processesIncompletePurchases::queryInventoryAsync::requestMultipleVerification start");
                    requester.requestMultipleVerification(targets, new InAppCallback<JsonElement>() {
                        @Override
                        public void onCallback(INEResult result, JsonElement payload) {
                            // If the batch call itself fails, the server's result and payload are
                            // returned unchanged and nothing is consumed.
                            if (!result.isSuccess()) {
                                requester.log(Log.ERROR, payment, "requestMultipleVerification result: " + result);
                                callback.onCallback(result, payload);
                                return;
                            }

                            try {
                                JSONArray resultArray = new JSONArray(payload.toString());
                                // Only unConsumePurchases is passed as the lookup set, so
                                // classifyList can rebuild Purchase objects for consumption from
                                // their receipt and signature.
                                JSONObject classifyResult = classifyList(resultArray, unConsumePurchases, inventory);
                                final List<JSONObject> successList = (List<JSONObject>) classifyResult.get("successList");
                                final List<JSONObject> failList = (List<JSONObject>) classifyResult.get("failList");
                                final List<Purchase> needsConsumeList = (List<Purchase>) classifyResult.get("needsConsumeList");

                                final JSONObject resultJson = new JSONObject();
                                // Logs for every verified item are deleted before any consumption
                                // runs, including items that may later move to failList.
                                deletePurchaseLog(successList);

                                if (needsConsumeList.isEmpty()) {
                                    setResultForProcessesIncompletePurchases(resultJson, successList, failList);
                                    requester.log(Log.DEBUG, payment, "needsConsumeList.isEmpty(): " + needsConsumeList.isEmpty());
                                    callback.onCallback(new InAppResult(true, 0, "success"), resultJson);

                                } else {
                                    // Consumption runs on the UI thread. The callback is answered
                                    // only after all consumptions finish, not when this method
                                    // returns.
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            requester.log(Log.INFO, payment, "processesIncompletePurchases::consumeAsync start");
                                            mIabHelper.consumeAsync(needsConsumeList, new IabHelper.OnConsumeMultiFinishedListener() {
                                                @Override
                                                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                                                    // Results are read by the same index as purchases.
                                                    // When a consumption fails, the entry with the
                                                    // matching paymentSeq moves from successList to
                                                    // failList, and the final lists are then reported.
                                                    for (int i = 0; i < purchases.size(); i++) {
                                                        Payload payload = getPayloadByEncodedValue(purchases.get(i).getDeveloperPayload());
                                                        try {
                                                            if (results.get(i).isFailure()) {
                                                                JSONObject changeObject = pickOutByPaymentSeq(successList, payload.getPaymentSeq());
                                                                if (changeObject != null) {
                                                                    successList.remove(changeObject);
                                                                    failList.add(changeObject);
                                                                }
                                                            }
                                                        } catch (JSONException e) {
                                                            requester.log(Log.ERROR, payment, e);
                                                            throw new InAppRuntimeException(e.getMessage());
                                                        }
                                                    }

                                                    setResultForProcessesIncompletePurchases(resultJson, successList, failList);
                                                    requester.log(Log.INFO, payment, "processesIncompletePurchases::consumeAsync done.");
                                                    callback.onCallback(new InAppResult(true, 0, "success"), resultJson);
                                                }
                                            });
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                requester.log(Log.ERROR, payment, e);
                                throw new InAppRuntimeException(e.getMessage());
                            }
                            requester.log(Log.INFO, payment, "processesIncompletePurchases::queryInventoryAsync::requestMultipleVerification done.");
                        }
                    });
                } catch (JSONException e) {
                    requester.log(Log.ERROR, payment, e);
                    throw new InAppRuntimeException(e.getMessage());
                }
                requester.log(Log.INFO, payment, "processesIncompletePurchases::queryInventoryAsync done");
            }
        });
    }

    /**
     * Builds one PURCHASE verification request for each owned purchase whose decoded payload has a
     * session with the current user's channel and userId. Other purchases are skipped, so another
     * account's items are never sent.
     */
    private JSONArray getUnConsumePurchases(Inventory inventory) throws JSONException {
        JSONArray purchases = new JSONArray();
        UserSession userSession = InAppConfigurationManager.getInstance().getUserSession();

        for (Purchase purchase : inventory.getAllPurchases()) {
            JSONObject tmpObj = new JSONObject();
            Payload payload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
            if (payload.getUserSession() == null
                    || userSession.getUserChannel() != payload.getUserSession().getUserChannel()
                    || !userSession.getUserId().equals(payload.getUserSession().getUserId())) {
                continue;
            }
            
            String currency = payload.getCurrency();
            long priceMicros = payload.getPriceMicros();
            // If the payload lacks currency or micros, SKU details fill them in. If there are no
            // details, the empty currency and a price of 0.0 are sent.
            if (TextUtils.isEmpty(currency) || priceMicros == 0) {
                SkuDetails skuDetails = inventory.getSkuDetails(purchase.getSku());
                if (skuDetails != null) {
                    priceMicros = skuDetails.getPriceMicros();
                    currency = skuDetails.getCurrency();
                }
            }
            
            tmpObj.put("verifyType", AbstractInAppRequester.VerifyType.PURCHASE);
            tmpObj.put("paymentSeq", payload.getPaymentSeq());
            tmpObj.put("userChannel", userSession.getUserChannel());
            tmpObj.put("userKey", userSession.getUserId());
            tmpObj.put("receipt", purchase.getOriginalJson());
            tmpObj.put("signature", purchase.getSignature());
            tmpObj.put("currency", currency);
            tmpObj.put("price", getPrice(priceMicros));
            
            purchases.put(tmpObj);
        }
        return purchases;
    }

    /**
     * Builds CONSUME verification requests from local purchase-log entries with CONSUMED status
     * for the current session, using the receipt and signature saved in the log. currency and
     * price are added only when the inventory has details for the logged SKU; otherwise those keys
     * are left out.
     */
    private JSONArray getConsumePurchasesNeededVerifyReceipt(Inventory inventory) throws JSONException {
        JSONArray purchases = new JSONArray();
        PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory.createInstance();
        UserSession userSession = InAppConfigurationManager.getInstance().getUserSession();

        for (PurchaseLog log : purchaseLogDaoHelper.getListBy(PurchaseStatus.CONSUMED, userSession)) {
            JSONObject tmpObj = new JSONObject();
            String marketItemId = log.getMarketItemId();
            SkuDetails skuDetails = inventory.getSkuDetails(marketItemId);
            
            tmpObj.put("verifyType", AbstractInAppRequester.VerifyType.CONSUME);
            tmpObj.put("paymentSeq", log.getPaymentSeq());
            tmpObj.put("userChannel", userSession.getUserChannel());
            tmpObj.put("userKey", userSession.getUserId());
            tmpObj.put("receipt", log.getReceipt());
            tmpObj.put("signature", log.getSignature());
            
            if (skuDetails != null) {
                tmpObj.put("currency", skuDetails.getCurrency());
                tmpObj.put("price", getPrice(skuDetails.getPriceMicros()));
            }
            
            purchases.put(tmpObj);
        }
        return purchases;
    }

    /**
     * requester.requestMultipleVerification() 콜백 리턴값을 보고 paymentSeq로 구분하여 성공/실패 List 구분
     */
    private JSONObject classifyList(JSONArray resultArray, JSONArray targets, Inventory inventory) throws JSONException {
        // The returned JSONObject holds plain Java Lists as values, which
        // processesIncompletePurchases reads back with unchecked casts. needsConsumeList only gets
        // entries the server marks with consumeNecessity.
        List<Purchase> needsConsumeList = new ArrayList<Purchase>();
        List<JSONObject> successList = new ArrayList<JSONObject>();
        List<JSONObject> failList = new ArrayList<JSONObject>();

        for (int i = 0; i < resultArray.length(); i++) {
            JSONObject obj = (JSONObject) resultArray.get(i);
            // optInt gives 0 for a missing code. Only the exact value 2110 sends an item to
            // failList; every other code, including 0, counts as success.
            int code = obj.optInt("code");

            boolean consumeNecessity = obj.optBoolean("consumeNecessity");
            String paymentSeq = obj.getString("paymentSeq");
            
            String marketItemId = obj.optString("marketItemId");
            SkuDetails skuDetails = inventory.getSkuDetails(marketItemId);
            
            JSONObject poppedItem = new JSONObject();
            poppedItem.put("paymentSeq", paymentSeq);
            poppedItem.put("purchaseToken", obj.opt("purchaseToken"));
            poppedItem.put("itemSeq", obj.opt("itemSeq"));
            poppedItem.put("marketItemId", obj.opt("marketItemId"));
            // Currency and price come from the current inventory details for the returned
            // marketItemId, or are null when Play has none for it.
            poppedItem.put("currency", skuDetails == null ? null : skuDetails.getCurrency());
            poppedItem.put("price", skuDetails == null ? null : getPrice(skuDetails.getPriceMicros()));

            if (code == 2110) {
                failList.add(poppedItem);

            } else {
                if (consumeNecessity) {
                    // Purchases to consume are rebuilt from the target with the same paymentSeq in
                    // the unconsumed list. The JSON keys receipt and signature are read with
                    // getString, so a missing key throws JSONException.
                    JSONObject matchTarget = pickOutByPaymentSeq(targets, paymentSeq);
                    Purchase matchPurchase = new Purchase("inapp", matchTarget.getString("receipt"), matchTarget.getString("signature"));
                    needsConsumeList.add(matchPurchase);
                }
                successList.add(poppedItem);
            }
        }

        JSONObject result = new JSONObject();
        result.put("successList", successList);
        result.put("failList", failList);
        result.put("needsConsumeList", needsConsumeList);

        return result;
    }

    /**
     * in-progress 확인
     */
    private boolean inProgress() {

        // A null helper counts as busy, so callers report INAPP_IN_PROGRESS_ERROR instead of
        // calling a helper that does not exist.
        if (mIabHelper == null) {
            return true;
        }

        boolean progress = false;
        // Polls up to four times with a 500 ms sleep after each busy check. It returns false as
        // soon as the helper is idle, and true after four busy checks. For example, busy, busy,
        // then idle returns false after about one second.
        for (int i = 0; i < 4; i++) {
            if (!mIabHelper.isAsyncInProgress()) {
                return false;
            }

            try {
                // The sleep blocks the calling thread. An interrupt is only logged, and polling
                // goes on.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Logger.e(e);
            }
            progress = true;
        }
        return progress;
    }

    private Float getPrice(long pricesMicro) {
        // The division by exactly 1,000,000 always terminates, so BigDecimal.divide cannot throw
        // for a lack of scale. Converting to float may round large or long amounts, for example
        // 1,234,567,891 micros.
        return new BigDecimal(pricesMicro).divide(DEVIDE_PRICE_MICRO_VALUE).floatValue();
    }

    /**
     * paymentSeq가 일치하는 항목을 찾아 반환한다.
     */
    private JSONObject pickOutByPaymentSeq(List<JSONObject> arr, String paymentSeq) throws JSONException {
        // Returns the first element whose paymentSeq string equals paymentSeq, or null. optString
        // turns a missing key into an empty string, so such elements only match an empty
        // paymentSeq.
        JSONObject target = null;
        for (int i = 0; i < arr.size(); i++) {
            JSONObject item = (JSONObject) arr.get(i);
            if (item.optString("paymentSeq").equals(paymentSeq)) {
                target = (JSONObject) arr.get(i);
                break;
            }
        }
        return target;
    }
    /**
     * Returns the developerPayload field of the receipt JSON. It returns null when the field is
     * absent or the receipt is not valid JSON; the parse error is only printed.
     */
    private String getDeveloperPayload(String receipt) {
        
        String receiptPayload = null;
        try {
            JSONObject obj = new JSONObject(receipt);

            if (obj.has("developerPayload")) {
                receiptPayload = obj.getString("developerPayload");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return receiptPayload;
    }

}
