/*
 * Runs the shared verification sequence for one billing purchase. First the payload's product type
 * must be supported. Then the subclass verify is called, and for consumable products the status is
 * set to "VERIFY_COMPLETED" and the purchase is consumed. A verify failure with code 105 still
 * consumes before rethrowing. Subclasses supply only verify. Events carry the payload's user id
 * and the purchase; error events also record whether the raw developer payload was empty.
 */
package com.pridalio.android.iap.google;

import android.text.TextUtils;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

abstract class VerifyPurchaseTask<T extends PurchasePayload> implements IapTask<IapPurchase> {

    private static final String TAG = "VerifyPurchaseTask";

    private final BillingManager billingManager;
    private final BillingPurchase purchase;
    private final T payload;
    /**
     * Taken from the purchase's raw developer payload at construction, not from the parsed
     * payload.
     */
    private final boolean isDeveloperPayloadEmpty;

    VerifyPurchaseTask(BillingManager billingManager, BillingPurchase purchase, T payload) {
        this.billingManager = billingManager;
        this.purchase = purchase;
        this.payload = payload;
        isDeveloperPayloadEmpty = TextUtils.isEmpty(purchase.getDeveloperPayload());
    }

    @Override
    public IapPurchase execute() throws IapException {
        return verifyFlow();
    }

    public IapPurchase verifyFlow() throws IapException {
        IapLog.d(TAG, "Execute the purchase verification task." +
                "\npurchase: " + purchase +
                "\ndeveloperPayload: " + payload);

        // Runs before verify, so an unsupported type throws code 4 with no verification and no
        // consumption.
        checkProductType();

        IapPurchase iapPurchase;
        try {
            iapPurchase = verifyPurchase();
        } catch (IapException e) {
            // Only code 105 leads to consumption on failure; every other verify error leaves the
            // purchase unconsumed.
            if (e.getResult().getCode() == 105) {
                consumePurchase();
            }
            throw e;
        }

        // The status change comes first; if it throws a code other than 104, the next line never
        // runs and the purchase stays unconsumed.
        changePurchaseStatus(iapPurchase);
        consumePurchase();

        IapLog.d(TAG, "Purchase verification task finished.");
        return iapPurchase;
    }

    abstract IapPurchase verify(BillingManager billingManager, BillingPurchase purchase, T payload)
            throws IapException;

    private void checkProductType() throws IapException {
        String productType = payload.getProductType();
        if (!BillingManager.isSupportedProductType(productType)) {
            String message = String.format("Product type(\"%s\") is not supported.", productType);
            IapException e = new IapException(4, message);
            logError("VERIFY_PURCHASE", e);
            throw e;
        }
    }

    private IapPurchase verifyPurchase() throws IapException {
        try {
            IapPurchase iapPurchase = verify(billingManager, purchase, payload);
            IapLog.d(TAG, "Purchase verification was successful: " + iapPurchase);
            logMessage("VERIFY_PURCHASE", "Purchase verification was successful.");
            return iapPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            logError("VERIFY_PURCHASE", e);
            throw e;
        }
    }

    private void changePurchaseStatus(IapPurchase iapPurchase) throws IapException {
        // The type here comes from the verified IapPurchase, while consumePurchase checks the
        // payload's type. Both compare ignoring case, so "consumable" also matches.
        if ("CONSUMABLE".equalsIgnoreCase(iapPurchase.getProductType())) {
            try {
                billingManager.updatePurchaseStatus(iapPurchase.getAccessToken(), "VERIFY_COMPLETED");
                IapLog.d(TAG, "Purchase status changing was successful: " + iapPurchase.getProductId());
                logMessage("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.");
            } catch (IapException e) {
                IapLog.e(TAG, "Failed to change purchase status: " + e);
                logError("CHANGE_PURCHASE_STATUS", e);

                // Result code 104 is tolerated; every other failure is rethrown.
                if (e.getResult().getCode() != 104) {
                    throw e;
                }
            }
        }
    }

    /**
     * Never throws, so a consumption failure cannot turn a verified purchase into an error result.
     */
    private void consumePurchase() {
        if ("CONSUMABLE".equalsIgnoreCase(payload.getProductType())) {
            try {
                billingManager.consumePurchase(purchase.getPurchaseToken());
                IapLog.d(TAG, "Purchase consumption was successful: " + purchase.getProductId());
                logMessage("CONSUME_PURCHASE", "Purchase consumption was successful.");
            } catch (IapException e) {
                // Consumption failures are only logged.
                IapLog.e(TAG, "Failed to consume purchase: " + e);
                logError("CONSUME_PURCHASE", e);
            }
        }
    }

    private void logMessage(String action, String message) {
        PurchaseEventLogger.logEvent(billingManager, action, message, payload.getUserId(), purchase);
    }

    /**
     * Package-private so that subclasses such as VerifyReservedPurchaseTask log with the same user
     * id, purchase and empty-payload flag.
     */
    void logError(String action, IapException e) {
        PurchaseEventLogger.logEvent(billingManager, action, e.getMessage(), payload.getUserId(),
                e.getResult(), purchase, isDeveloperPayloadEmpty);
    }

}
