/*
 * Runs the in-app purchase and item-query flows for an Android app against the commerce platform,
 * leaving the market-specific steps to subclasses. Each entry point first resets the shared
 * activity, callback, payment and purchaseInInitialize fields under the static LOCK. The purchase
 * path checks that the user is registered and reserves the item on the server. It copies the
 * reservation ids into the Payment and then calls initializeInappHelper. The query paths store a
 * continuation in apiCallback before calling initializeInappHelper. Every step is reported through
 * the requester's log, which prints locally and also posts the message to the platform log API.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.internal.ActiveSearchUnconsumeDaoHelperFactory;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.Payment;
import com.milevo.mobill.util.CodecUtils;
import com.milevo.mobill.util.JsonHelper;
import com.milevo.mobill.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IPurchase 를 구현한 추상 클래스로 <br>
 * Concrete class의 구조적 통일성을 제공한다. <br>
 */
public abstract class AbstractInAppPurchase implements IPurchase, InAppPurchaseHandler, InAppPurchaseAPIHandler {
    public static final String TAG = "[InAppPurchase]";
    public static final int FAIL_CONNECTION_SERVER_CODE = 2110;
    public static final boolean DEFAULT_DUPLICATED_ITEM_SKIP_STATUS = false;
    /**
     * Static, so it serializes state resets across every instance of every subclass, not just
     * within one object.
     */
    private static final Object LOCK = new Object();

    protected AbstractInAppRequester requester;
    protected Activity activity;
    protected INECallback callback;
    /**
     * Not assigned anywhere in this class.
     */
    protected InAppPurchaseStatusCallback statusCallback;
    /**
     * Continuation for the query paths, assigned before initializeInappHelper runs; it carries the
     * initialization result into the item query.
     */
    protected INECallback apiCallback;
    protected Payment payment;
    /**
     * True only when the current flow came from requestPurchase; each query and initializeForApi
     * call sets it to false.
     */
    protected boolean purchaseInInitialize;

    /**
     * 생성자 <br>
     * 
     * @param requester
     */
    public AbstractInAppPurchase(AbstractInAppRequester requester) {
        this.requester = requester;
    }

    /**
     * 구매 요청 시작을 알린다. <br>
     * 
     * @param activity
     *            인앱의 구매 인텐트를 실행시키기 위한 부모 Activity
     * @param aItem
     *            사용할 아이템 정보
     * @param mCallback
     *            결과 콜백 객체
     */
    @Override
    public void requestPurchase(final Activity activity, final INEItem aItem, final INECallback mCallback) {
        Logger.d("item: %s ", aItem);

        // Replaces the previous Payment with a fresh one for the configured app id, so no fields
        // from an earlier purchase carry over.
        synchronized (LOCK) {
            this.activity = activity;
            this.callback = mCallback;
            this.payment = new Payment(InAppConfigurationManager.getInstance().getAppId());
            this.purchaseInInitialize = true;
        }

        // Reads payment outside the lock, so a concurrent query call could already have replaced
        // it.
        Logger.v("this.payment: " + this.payment.toString());
        // 1. 로그인 여부 판단
        if (!InAppConfigurationManager.getInstance().isRegisteredUser()) {
            // Unregistered users get an AUTHORIZATION_ERROR result with null data, and no
            // reservation request is made. The failure is also posted to the log API with the
            // fresh payment.
            INEResult result = new InAppResult(InAppExceptionType.AUTHORIZATION_ERROR.getErrorCode(), InAppExceptionType.AUTHORIZATION_ERROR.getMessage());
            this.requester.log(Log.ERROR, this.payment, result.toString());
            this.callback.onCallback(result, null);
            return;
        }

        // requester.log sends this line to the server as well, tagged with the current payment.
        this.requester.log(Log.INFO, this.payment, "reservation start");

        // 2. 아이템 예약 요청
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The reservation request is started from the UI thread, and everything after it
                // runs in the response callback.
                AbstractInAppPurchase.this.requester.requestReservation(aItem, new InAppCallback<JsonElement>() {
                    @Override
                    public void onCallback(INEResult result, JsonElement element) {
                        AbstractInAppPurchase.this.requester.log(Log.INFO, AbstractInAppPurchase.this.payment, "reservation result: " + result);

                        // On a failed reservation the caller receives the server result and raw
                        // element unchanged, and the payment stays un-reserved.
                        if (!result.isSuccess()) {
                            mCallback.onCallback(result, element);
                            return;
                        }

                        // 3. 인앱 결재를 위한 객체 생성 : 예약
                        JsonObject object = (JsonObject) element;
                        // paymentSeq is read without a has() check, so the reservation response
                        // must contain it. The market item and app ids are optional and become
                        // null when absent.
                        String paymentSeq = object.get(AbstractInAppRequester.PAYMENT_SEQ_KEY).getAsString();
                        String marketItemId = object.has(AbstractInAppRequester.MARKET_ITEM_KEY) ? object.get(AbstractInAppRequester.MARKET_ITEM_KEY).getAsString() : null;
                        String marketAppId = object.has(AbstractInAppRequester.MARKET_APP_KEY) ? object.get(AbstractInAppRequester.MARKET_APP_KEY).getAsString() : null;

                        // Fills the payment and starts the helper inside the lock, so a query call
                        // on another thread cannot swap payment between these setters.
                        synchronized (LOCK) {
                            AbstractInAppPurchase.this.payment.setItemId(String.valueOf(aItem.getItemId()));
                            AbstractInAppPurchase.this.payment.setStatus(Payment.PaymentStatus.RESERVED);
                            AbstractInAppPurchase.this.payment.setPaymentSeq(paymentSeq);
                            AbstractInAppPurchase.this.payment.setMarketItemId(marketItemId);
                            AbstractInAppPurchase.this.payment.setMarketAppId(marketAppId);

                            // 4. 결재 시작
                            AbstractInAppPurchase.this.requester.log(Log.INFO, AbstractInAppPurchase.this.payment, "reservation done, call initializeInappHelper");
                            // Runs with purchaseInInitialize still true, which marks this
                            // initialization as part of a purchase.
                            initializeInappHelper();
                        }
                    }

                });
            }
        });
    }

    /**
     * 인앱의 서비스 중단된 구매 아이템 정보를 요청 한다. <br>
     * 
     * @param activity
     *            부모 Activity
     * @param mCallback
     *            사용자 콜백 함수
     */
    @Override
    public final void queryIncompletePurchases(final Activity activity, final INECallback mCallback) {
        // Same registration gate as requestPurchase, but logged without a payment because this
        // flow never creates one.
        if (!InAppConfigurationManager.getInstance().isRegisteredUser()) {
            INEResult result = new InAppResult(InAppExceptionType.AUTHORIZATION_ERROR.getErrorCode(), InAppExceptionType.AUTHORIZATION_ERROR.getMessage());
            this.requester.log(Log.ERROR, result.toString());
            mCallback.onCallback(result, null);
            return;
        }

        // Captured before the UI-thread hop; they identify the records to mark non-active when the
        // server reports nothing outstanding.
        final long appId = InAppConfigurationManager.getInstance().getAppId();
        final String userId = InAppConfigurationManager.getInstance().getUserSession().getUserId();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AbstractInAppPurchase.this.requester.log(Log.INFO, "queryIncompletedPurchases start");

                AbstractInAppPurchase.this.requester.queryIncompletedPurchases(new InAppCallback<JsonElement>() {
                    @Override
                    public void onCallback(INEResult result, JsonElement element) {
                        if (!result.isSuccess()) {
                            AbstractInAppPurchase.this.requester.log(Log.ERROR, "queryIncompletedPurchases result: " + result);
                            mCallback.onCallback(result, element);
                            return;
                        }

                        // Starts as an empty array, so a parse failure still hands the caller an
                        // empty JSONArray together with the server's success result.
                        JSONArray itemContainer = new JSONArray();

                        try {
                            itemContainer = new JSONArray(element.toString());
                            AbstractInAppPurchase.this.requester.log(Log.INFO, "itemContainer: " + itemContainer);

                            // An empty server list means nothing is left to consume, so the
                            // locally tracked search state for this app and user is marked
                            // non-active.
                            if (itemContainer.length() == 0) {
                                ActiveSearchUnconsumeDaoHelperFactory.createInstance().updateNonActive(appId, userId);
                            }

                        } catch (JSONException e) {
                            Logger.e(e);
                            AbstractInAppPurchase.this.requester.log(Log.ERROR, e.toString());
                        }

                        AbstractInAppPurchase.this.requester.log(Log.INFO, "queryIncompletedPurchases done.");

                        // The caller gets the original result, and the data is converted from a
                        // Gson element to an org.json JSONArray.
                        mCallback.onCallback(result, itemContainer);
                    }
                });
            }
        });
    }

    /**
     * 상품 정보 조회 step 1. 인앱 초기화 step 2. 상품 정보 조회 step 3. queryItemDetails 호출
     * 
     * @param mActivity
     *            부모 Activity
     * @param mCallback
     *            사용자 콜백 함수
     */
    @Override
    public final void queryItems(final Activity mActivity, final INECallback mCallback) {
        // Same reset as requestPurchase, except purchaseInInitialize is false, so initialization
        // is not treated as a purchase.
        synchronized (LOCK) {
            this.activity = mActivity;
            this.purchaseInInitialize = false;
            this.payment = new Payment(InAppConfigurationManager.getInstance().getAppId());
            this.callback = mCallback;

            // Captured so the nested callbacks can reach this instance's payment and
            // queryItemDetails.
            final AbstractInAppPurchase self = this;

            this.apiCallback = new INECallback() {
                @Override
                public void onCallback(INEResult result, Object data) {

                    // A failed initialization result stops the chain, and the item query is never
                    // sent.
                    if (!result.isSuccess()) {
                        AbstractInAppPurchase.this.requester.log(Log.ERROR, AbstractInAppPurchase.this.payment, "apiCallback::onCallback result: " + result);
                        mCallback.onCallback(result, data);
                        return;
                    }

                    AbstractInAppPurchase.this.requester.log(Log.INFO, AbstractInAppPurchase.this.payment, "queryItems start");

                    AbstractInAppPurchase.this.requester.queryItems(new InAppCallback<JsonElement>() {
                        @Override
                        public void onCallback(INEResult result, JsonElement element) {
                            AbstractInAppPurchase.this.requester.log(Log.INFO, AbstractInAppPurchase.this.payment, "queryItems result: " + result);

                            if (!result.isSuccess()) {
                                mCallback.onCallback(result, element);
                                return;
                            }

                            // Both stay null if parsing fails, and the chain still continues to
                            // queryItemDetails with those nulls.
                            JSONArray items = null;
                            String marketAppId = null;

                            try {
                                JSONObject jsonObject = new JSONObject(element.toString());
                                items = jsonObject.getJSONArray("itemList");
                                AbstractInAppPurchase.this.requester.log(Log.INFO, AbstractInAppPurchase.this.payment, "queryItems succeed, items.length(): " + items.length());

                                // Read after items, so a response with itemList but no marketAppId
                                // keeps items but leaves marketAppId null after the caught
                                // exception.
                                marketAppId = jsonObject.getString(AbstractInAppRequester.MARKET_APP_KEY);
                            } catch (JSONException e) {
                                Logger.e(e);
                                AbstractInAppPurchase.this.requester.log(Log.ERROR, e.toString());
                            }

                            // Stored on the current payment, so later market calls in this session
                            // can use the market app id.
                            self.payment.setMarketAppId(marketAppId);

                            AbstractInAppPurchase.this.requester.log(Log.INFO, AbstractInAppPurchase.this.payment, "queryItems done, queryItemDetails start");
                            // Hands the parsed item list to the subclass, which reports to the
                            // caller through mCallback.
                            self.queryItemDetails(mActivity, items, mCallback);
                        }
                    });
                }
            };

            // apiCallback is assigned above this call, so the continuation is already in place
            // when initialization runs.
            initializeInappHelper();
        }
    }

    /**
     * TC Console 에서 등록한 상품 정보를 조회 한다. <br>
     * 
     * @param activity
     *            부모 Activity
     * @param mCallback
     *            사용자 콜백 함수
     */
    @Override
    public final void queryTCConsoleItems(final Activity activity, final INECallback mCallback) {
        // Mirrors queryItems but asks the requester for all items (isAllItem), and reads no market
        // app id.
        synchronized (LOCK) {
            this.activity = activity;
            this.purchaseInInitialize = false;
            this.payment = new Payment(InAppConfigurationManager.getInstance().getAppId());
            this.callback = mCallback;

            this.apiCallback = new INECallback() {
                @Override
                public void onCallback(INEResult result, Object data) {

                    if (!result.isSuccess()) {
                        AbstractInAppPurchase.this.requester.log(Log.ERROR, AbstractInAppPurchase.this.payment, "apiCallback::onCallback result: " + result);
                        mCallback.onCallback(result, data);
                        return;
                    }

                    AbstractInAppPurchase.this.requester.log(Log.INFO, AbstractInAppPurchase.this.payment, "queryTCConsoleItems start");

                    AbstractInAppPurchase.this.requester.queryTCConsoleItems(new InAppCallback<JsonElement>() {
                        @Override
                        public void onCallback(INEResult result, JsonElement element) {
                            AbstractInAppPurchase.this.requester.log(Log.INFO, AbstractInAppPurchase.this.payment, "queryTCConsoleItems result: " + result);

                            if (!result.isSuccess()) {
                                mCallback.onCallback(result, element);
                                return;
                            }

                            JSONArray items = null;

                            try {
                                JSONObject jsonObject = new JSONObject(element.toString());
                                items = jsonObject.getJSONArray("itemList");
                                AbstractInAppPurchase.this.requester.log(Log.INFO, AbstractInAppPurchase.this.payment, "queryTCConsoleItems succeed, items.length(): " + items.length());
                            } catch (JSONException e) {
                                Logger.e(e);
                                AbstractInAppPurchase.this.requester.log(Log.ERROR, e.toString());
                            }

                            AbstractInAppPurchase.this.requester.log(Log.INFO, AbstractInAppPurchase.this.payment, "queryTCConsoleItems done.");
                            // Success is reported with a new result object even when parsing
                            // failed, in which case items is null.
                            mCallback.onCallback(new InAppResult(true, AbstractInAppRequester.DEFAULT_SUCCESS_CODE, "success"), items);
                        }
                    });
                }
            };

            initializeInappHelper();
        }
    }

    /**
     * API 연동을 위해 초기화하고 키값을 받는다. <br>
     * 
     * @param activity
     *            부모 Activity
     * @param callback
     *            사용자 콜백 함수
     */
    public void initializeForApi(Activity activity, INECallback callback) {

        // Same reset pattern as the query methods; the continuation only fetches items to learn
        // the market app id.
        synchronized (LOCK) {
            this.activity = activity;
            this.purchaseInInitialize = false;
            this.payment = new Payment(InAppConfigurationManager.getInstance().getAppId());
            this.callback = callback;

            final AbstractInAppPurchase self = this;

            this.apiCallback = new INECallback() {
                @Override
                public void onCallback(INEResult result, Object data) {

                    // Unlike the two query methods, this continuation does not look at the
                    // initialization result before querying items.
                    AbstractInAppPurchase.this.requester.log(Log.INFO, AbstractInAppPurchase.this.payment, "initializeForApi::queryItems start");

                    AbstractInAppPurchase.this.requester.queryItems(new InAppCallback<JsonElement>() {
                        @Override
                        public void onCallback(INEResult result, JsonElement element) {
                            AbstractInAppPurchase.this.requester.log(Log.INFO, AbstractInAppPurchase.this.payment, "onCallback result: " + result);

                            if (!result.isSuccess()) {
                                // Reports through the callback field set above rather than a
                                // captured parameter.
                                AbstractInAppPurchase.this.callback.onCallback(result, element);
                                return;
                            }

                            String marketAppId = null;

                            try {
                                JSONObject jsonObject = new JSONObject(element.toString());
                                // Left null if the response cannot be parsed or lacks the key; the
                                // caller still receives the success result and raw element.
                                marketAppId = jsonObject.getString(AbstractInAppRequester.MARKET_APP_KEY);
                            } catch (JSONException e) {
                                Logger.e(e);
                            }

                            self.payment.setMarketAppId(marketAppId);
                            AbstractInAppPurchase.this.requester.log(Log.INFO, AbstractInAppPurchase.this.payment, "initializeForApi::queryItems done.");
                            AbstractInAppPurchase.this.callback.onCallback(result, element);
                        }
                    });
                }
            };

            initializeInappHelper();
        }
    }

    /**
     * Payload 객체를 JSON 스트링으로 만들고, Base64 인코딩 스트링으로 만들어 반환한다. <br>
     * 
     * @param payload
     *            Base64 스트링으로 변환할 Payload 객체
     * @return Base64 스트링으로 변환된 스트링
     */
    protected String getEncodedPayloadString(Payload payload) {
        // Serializes with default Gson settings, then Base64-encodes the JSON text;
        // getPayloadByEncodedValue reverses both steps.
        return CodecUtils.encodeBase64(new GsonBuilder().create().toJson(payload));
    }

    /**
     * Base64 인코딩된 스트링을 복호화 하여 Payload 객체로 변환한다. <br>
     * 
     * @param encodedValue
     *            Base64 인코딩된 문자열
     * @return Payload 객체
     */
    protected Payload getPayloadByEncodedValue(String encodedValue) {
        // Decodes to JSON text first, then lets Gson map it onto Payload, so the input must come
        // from the same Payload shape.
        String payloadJson = CodecUtils.decodeBase64(encodedValue);
        return new GsonBuilder().create().fromJson(payloadJson, Payload.class);
    }

    /**
     * 동일한 PaymentSequence 로 비교하는 값이 있을 경우 <br>
     * 해당 값을 찾아서 추출 해 낸다. <br>
     * 
     * @param verifyList
     *            검색 대상 목록<br>
     * @param payloadPaymentSeq
     *            developerPayload 내부의 paymentSeq값 <br>
     * @return 일치하는 객체, 없으면 null
     * @throws JSONException
     */
    protected JSONObject pickOutByPaymentSeq(final JSONArray verifyList, String payloadPaymentSeq) throws JSONException {

        // Linear scan that keeps the first match; an empty list or no match returns null.
        JSONObject pickedObject = null;

        for (int index = 0; index < verifyList.length(); index++) {
            JSONObject object = (JSONObject) verifyList.get(index);

            // optString avoids a JSONException when an entry has no paymentSeq, so such entries
            // are simply skipped by the comparison.
            String responsePaymentSeq = object.optString(AbstractInAppRequester.PAYMENT_SEQ_KEY);

            if (responsePaymentSeq.equals(payloadPaymentSeq)) {
                pickedObject = object;
                break;
            }
        }

        return pickedObject;
    }

    /**
     * Writes the two lists into the given result object under successList and failList, mutating
     * it in place.
     */
    protected void setResultForProcessesIncompletePurchases(JSONObject result, List<JSONObject> successList, List<JSONObject> failList) {
        try {
            result.put("successList", JsonHelper.toJSONArray(successList));
            result.put("failList", JsonHelper.toJSONArray(failList));
        } catch (JSONException e) {
            // JSON failures are logged with the current payment and then rethrown unchecked, so
            // callers need no JSONException handling.
            this.requester.log(Log.ERROR, this.payment, e);
            throw new InAppRuntimeException(e.getMessage());
        }
    }

    /**
     * Removes the local purchase-log row for each verified payment, keyed by its paymentSeq.
     */
    protected void deletePurchaseLog(final List<JSONObject> verifySuccessList) throws JSONException {
        PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory.createInstance();

        for (JSONObject object : verifySuccessList) {
            // getString throws if an entry lacks paymentSeq, which stops the loop and leaves the
            // remaining rows undeleted.
            purchaseLogDaoHelper.delete(object.getString(AbstractInAppRequester.PAYMENT_SEQ_KEY));
        }
    }

    /**
     * Package-private, so only classes in this package can reach the requester.
     */
    AbstractInAppRequester getRequester() {
        return this.requester;
    }

    @Override
    public void sendLog(final int logLevel, final Payment payment, final String body) {
        // Delegates with a null throwable, so no stack trace is attached.
        this.sendLog(logLevel, payment, null, body);
    }

    @Override
    public void sendLog(final int logLevel, final Payment payment, final Throwable t, final String body) {
        // Without a requester the message is only printed to the debug log and is not sent to the
        // server.
        if (requester != null) {
            this.requester.log(logLevel, payment, t, body);
        } else {
            Logger.d("requester is null");
        }
    }

    /**
     * Subclasses decide how to verify and consume the incomplete purchases returned by
     * queryIncompletePurchases.
     */
    @Override
    public abstract void processesIncompletePurchases(final Activity activity, final INECallback callback, JsonElement element);
}
