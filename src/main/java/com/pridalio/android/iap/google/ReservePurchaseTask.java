/*
 * Asks the billing manager to reserve a purchase for one product. The request passes the product
 * id, price in micros, currency code, user id, app key and extra params, and the result is the
 * returned IapReservation. A "RESERVE_PURCHASE" event is logged before the request. On failure, an
 * error event tied to the product is logged before the exception is rethrown. All state is set in
 * the constructor and never changes.
 */
package com.pridalio.android.iap.google;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapTask;

import java.util.Map;

/**
 * Task to reserve payment flow.
 */
class ReservePurchaseTask implements IapTask<IapReservation> {

    private static final String TAG = "ReservePurchaseTask";

    private final BillingManager billingManager;
    private final IapProductDetails productDetails;
    private final String userId;
    private final String appKey;
    private final Map<String, String> extraParams;

    ReservePurchaseTask(BillingManager billingManager, IapProductDetails productDetails, String userId,
            String appKey, Map<String, String> extraParams) {
        this.billingManager = billingManager;
        this.productDetails = productDetails;
        this.userId = userId;
        this.appKey = appKey;
        this.extraParams = extraParams;
    }

    @Override
    public IapReservation execute() throws IapException {
        return reservePurchase();
    }

    public IapReservation reservePurchase() throws IapException {
        IapLog.d(TAG, "Execute the purchase reservation task." +
                "\nproductDetails: " + productDetails +
                "\nuserId: " + userId);
        logMessage("Reserve purchase flow(" + productDetails.getProductId() + ").");

        // The fields are passed as arguments, so requestReservation depends only on its parameters
        // and the billing manager.
        return requestReservation(productDetails, userId, appKey, extraParams);
    }

    private IapReservation requestReservation(IapProductDetails productDetails, String userId, String appKey,
            Map<String, String> extraParams) throws IapException {
        try {
            return billingManager.reservePurchase(productDetails.getProductId(), productDetails.getPriceAmountMicros(),
                    productDetails.getPriceCurrencyCode(), userId, appKey, extraParams);
        } catch (IapException e) {
            // productDetails is passed where an IapProduct is expected, so the error event carries
            // the product being reserved.
            logError(e, productDetails);
            throw e;
        }
    }

    private void logMessage(String message) {
        PurchaseEventLogger.logEvent(billingManager, "RESERVE_PURCHASE", message, userId);
    }

    /**
     * Uses the same "RESERVE_PURCHASE" action as logMessage, so success and failure events group
     * together.
     */
    private void logError(IapException e, IapProduct product) {
        PurchaseEventLogger.logEvent(billingManager, "RESERVE_PURCHASE", e.getMessage(),
                userId, e.getResult(), product);
    }

}
