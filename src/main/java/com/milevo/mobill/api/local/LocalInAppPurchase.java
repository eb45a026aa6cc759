/*
 * Simulates an in-app store for local use, driving the same purchase and consume steps as a real
 * market through statusCallback without contacting any store. queryInventory builds a Payload and
 * asks for the purchase flow. launchPurchaseFlow shows a confirmation dialog whose OK button
 * reports a fixed mock receipt and requests signature verification; verifySignature checks its
 * arguments and requests consumption. consumePurchase reports the same mock receipt at once and
 * requests receipt verification. verifyReceipt is the only step that contacts the server, through
 * requester; on success it asks for the purchase log to be deleted and returns the parsed response
 * through callback. The inherited payment field is shared state: the purchase listener writes its
 * currency and price, and both listeners send its string form onward.
 */
package com.milevo.mobill.api.local;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.R;
import com.milevo.mobill.api.core.AbstractInAppPurchase;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.core.InAppResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.Payment;
import com.milevo.mobill.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local In-App Purchase
 * <p/>
 * - IAP Purchase, Consume Action
 * - 1) .launchPurchaseFlow(..) --> .showPurchaseComponent(..) --> LocalPurchasedFinishedListener.onCallback -->
 * .needsVerificationSignature()
 * <p/>
 * - 2) .consumePurchase(..) --> LocalConsumedFinishedListener.onCallback() --> .needsVerificationReceipt()
 */
class LocalInAppPurchase extends AbstractInAppPurchase {

    private static final String TAG = "[LocalInAppPurchase]";
    private static final String TEST_MARKET_MOCK_RECEIPT = "receipt";
    // dummy
    private static final String TEST_CURRENCY = "USD";
    /**
     * Fixed currency and price are written into payment when the mock purchase completes, so
     * verification later sends USD and 0.99 whatever the item is.
     */
    private static final Float TEST_PRICE = 0.99F;

    /**
     * Runs from the dialog's OK button on the UI thread, and decodes the payload back from its
     * encoded string before passing it on.
     */
    private LocalPurchasedFinishedListener purchaseFinishedListener = new LocalPurchasedFinishedListener() {

        @Override
        public void onCallback(String encodedPayload, String receipt) {
            Logger.d("LocalPurchasedFinishedListener.onCallback");

            payment.setCurrency(TEST_CURRENCY);
            payment.setPrice(TEST_PRICE);

            Payload decodePayload = getPayloadByEncodedValue(encodedPayload);

            statusCallback.needsVerificationSignature(decodePayload, receipt, payment.toString());
        }
    };

    /**
     * Runs synchronously inside consumePurchase. Unlike the purchase listener it does not set
     * currency or price, so payment keeps whatever values it already holds.
     */
    private LocalConsumedFinishedListener consumedFinishedListener = new LocalConsumedFinishedListener() {

        @Override
        public void onCallback(String encodedPayload, String receipt) {
            Payload decodePayload = getPayloadByEncodedValue(encodedPayload);

            statusCallback.needsVerificationReceipt(decodePayload, receipt, payment.toString());
        }
    };

    public LocalInAppPurchase(AbstractInAppRequester requester) {
        super(requester);
    }

    @Override
    public void initializeInappHelper() {
        Logger.d("LocalInAppPurchase.initializeInappHelper()");

        statusCallback.onInitializeInappHelper();
    }

    /**
     * Purchase Process... .queryInventory()
     */
    @Override
    public void queryInventory() {
        Logger.d("LocalInAppPurchase.queryInventory()");

        // The payment sequence comes from the current payment and the user session from the
        // configuration singleton, so payment must be set before this call.
        Payload payload = new Payload(payment.getPaymentSeq(), InAppConfigurationManager.getInstance().getUserSession());

        statusCallback.needsLaunchPurchaseFlow(payload);
    }

    /**
     * Item details are never looked up here, and the given callback is never invoked.
     */
    @Override
    public void queryItemDetails(Activity activity, JSONArray ids, INECallback callback) {
        // no ops
    }

    /**
     * Purchase Process... .launchPurchaseFlow()
     *
     * @param payload
     */
    @Override
    public void launchPurchaseFlow(Payload payload) {
        Logger.d("LocalInAppPurchase.launchPurchaseFlow()");

        // The payload travels as an encoded string through the listener and is decoded back in
        // onCallback, using the encode and decode helpers this class calls but does not define.
        String encodedPayload = getEncodedPayloadString(payload);

        showPurchaseComponent(encodedPayload, purchaseFinishedListener);
    }

    /**
     * Consume Process... .consumePurchase()
     *
     * @param payload
     */
    @Override
    public void consumePurchase(Payload payload, Object... args) {
        Logger.d("LocalInAppPurchase.consumePurchase()");

        String encodedPayload = getEncodedPayloadString(payload);

        // Despite its name, consumeAsync calls the listener on the current thread, so
        // needsVerificationReceipt runs before consumePurchase returns.
        consumeAsync(encodedPayload, consumedFinishedListener);
    }

    @Override
    public void processesIncompletePurchases(Activity activity, INECallback requestCallback, JsonElement payloadIds) {
        // not implemented.
    }

    @Override
    public void onRestart() {
    }

    /**
     * .showPurchaseComponent()..
     *
     * @param encodedPayload
     * @param listener
     */
    private void showPurchaseComponent(final String encodedPayload, final LocalPurchasedFinishedListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sleeps the UI thread for one second before building the dialog. An interrupt
                    // skips the dialog entirely and is only logged, so the listener is then never
                    // called.
                    Thread.sleep(1000);

                    // Example dialog for the local in-app UI.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.com_pridalio_iap_title_dialog_purchase);
                    builder.setMessage(R.string.com_pridalio_iap_notify_purchase_complete);
                    // Not cancelable, so OK is the only way out of the dialog, and once the dialog
                    // is shown the purchase always proceeds.
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.d("OK Clicked.");
                            // Purchase 하기 위해서 서버 Signature 검증이 필요함을 알려주는 Callback 실행.
                            listener.onCallback(encodedPayload, TEST_MARKET_MOCK_RECEIPT);
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (InterruptedException e) {
                    Logger.e(e);
                }
            }
        });
    }

    private void consumeAsync(String encodedPayload, LocalConsumedFinishedListener listener) {
        // just consume app...
        listener.onCallback(encodedPayload, TEST_MARKET_MOCK_RECEIPT);
    }

    /**
     * Activity Callback
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("LocalInAppPurchase.onActivityResult()");
        // not implemented.
    }

    /**
     * Activity Callback
     */
    @Override
    public void onDestroy() {
        Logger.d("LocalInAppPurchase.onDestroy()");

        // not implemented.
    }

    @Override
    public void onResume() {
        Logger.d("LocalInAppPurchase.onResume()");

        // not implemented.
    }

    @Override
    public void verifySignature(Payload payload, Object... args) {
        // Exactly two extra arguments are required. They are only counted here, not read; any
        // other count ends the flow with an INAPP_PURCHASE_ERROR result and null data.
        if (args.length != 2) {
            InAppResult result = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "Receipt or Payment Info is invalid.");

            // invoke callback...
            callback.onCallback(result, null);

            return;
        }

        statusCallback.needsConsumePurchase(payload);
    }

    @Override
    public void verifyReceipt(final Payload payload, Object... args) {
        if (args.length != 2) {
            InAppResult result = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "Receipt or Payment Info is invalid.");
            // invoke callback...
            callback.onCallback(result, null);
            return;
        }

        // args[0] is the receipt and args[1] is the payment as JSON text that Gson maps onto
        // Payment; an argument that is not a String throws ClassCastException.
        final String receipt = (String) args[0];
        final Payment payment = new Gson().fromJson((String) args[1], Payment.class);

        Logger.v("Consumption is SUCCESS! receipt = %s, Payload = %s, Payment = %s", receipt, payload, payment);

        // Builds the verification request body from the payload and the parsed payment. A
        // JSONException is rethrown unchecked, which stops the flow before any request is made.
        final JSONObject body = new JSONObject();
        try {
            body.put("paymentSeq", payload.getPaymentSeq());
            body.put("userKey", payload.getUserSession().getUserId());
            body.put("userChannel", payload.getUserSession().getUserChannel());
            body.put("receipt", receipt);
            body.put("currency", payment.getCurrency());
            body.put("price", payment.getPrice());

        } catch (JSONException e) {
            throw new InAppRuntimeException(e.getMessage());
        }

        // Request verification on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requester.requestVerification(body, new InAppCallback<JsonElement>() {
                    @Override
                    public void onCallback(INEResult result, JsonElement data) {
                        // A failed result is passed on with the raw JsonElement, and the purchase
                        // log is kept.
                        if (!result.isSuccess()) {
                            callback.onCallback(result, data);
                            return;
                        }

                        JSONObject json = null;

                        // If the response is not a valid JSON object, the error is only logged and
                        // json stays null. The log is still deleted and the success result is
                        // reported with null data.
                        try {
                            json = new JSONObject(data.toString());
                        } catch (JSONException e) {
                            Logger.e(e);
                        }

                        // Delete current purchase log.
                        statusCallback.needsDeletePurchaseLog(payload.getPaymentSeq());

                        callback.onCallback(result, json);
                    }
                });
            }
        });
    }

    /**
     * The first parameter carries the encoded payload string, not a Payload object.
     */
    interface LocalPurchasedFinishedListener {

        void onCallback(String payload, String receipt);
    }

    /**
     * Has the same shape as the purchase listener but is used only for the consume step.
     */
    interface LocalConsumedFinishedListener {

        void onCallback(String payload, String receipt);
    }
}
