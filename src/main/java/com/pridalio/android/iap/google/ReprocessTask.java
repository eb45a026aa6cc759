/*
 * Base for tasks that re-verify purchases already held by billing, sharing the billing manager, an
 * action label and a user id. Every event log entry is tagged with the action label and user id.
 * processPurchase tries payloads in a fixed order: the reserved payload, then the product payload,
 * then the old product payload. If none parses, it queries the product and its details and builds
 * a product payload from them. Query failures are written to IapLog and to the event log, then
 * rethrown unchanged.
 */
package com.pridalio.android.iap.google;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.billing.api.BillingProductDetails;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

import java.util.List;

abstract class ReprocessTask<T> implements IapTask<T> {

    private static final String TAG = "ReprocessTask";

    private final BillingManager billingManager;
    private final String action;
    private final String userId;

    ReprocessTask(BillingManager billingManager, String action, String userId) {
        this.billingManager = billingManager;
        this.action = action;
        this.userId = userId;
    }

    BillingManager getBillingManager() {
        return billingManager;
    }

    String getUserId() {
        return userId;
    }

    /**
     * The error event here carries no purchase, since the failure concerns a whole SKU type.
     */
    List<BillingPurchase> queryPurchases(String skuType) throws IapException {
        try {
            return billingManager.queryPurchases(skuType);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query purchases: " + e);
            logError(e);
            throw e;
        }
    }

    /**
     * A reserved payload wins over any product payload. For example, a purchase whose payload
     * parses both ways is verified as reserved.
     */
    IapPurchase processPurchase(BillingPurchase purchase) throws IapException {
        ReservedPurchasePayload reservedPayload = PayloadParser.parseReservedPayload(purchase);
        if (reservedPayload != null) {
            return processReservedPurchase(purchase, reservedPayload);
        } else {
            ProductPayload payload = PayloadParser.parseProductPayload(purchase);
            if (payload != null) {
                return processProductPurchase(purchase, payload);
            } else {
                ProductPayload oldPayload = PayloadParser.parseOldProductPayload(purchase);
                if (oldPayload != null) {
                    return processProductPurchase(purchase, oldPayload);
                }
            }
        }

        // No payload could be parsed, so one is built from the queried product.
        IapProduct product = queryProduct(purchase);
        // The product type comes from the queried product and is mapped to a SKU type before the
        // details lookup.
        BillingProductDetails productDetails = queryProductDetails(product.getProductType(), purchase);
        ProductPayload developerPayload = PayloadParser.buildProductPayload(product, productDetails, purchase);
        // The build from the purchase is tried first; when it gives null, the payload is built
        // with this task's userId instead.
        if (developerPayload != null) {
            return processProductPurchase(purchase, developerPayload);
        } else {
            return processProductPurchase(purchase, PayloadParser.buildProductPayload(product, productDetails, userId));
        }
    }

    private IapProduct queryProduct(BillingPurchase purchase) throws IapException {
        try {
            return billingManager.queryProduct(purchase.getProductId(), false);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            logErrorForPurchase(e, purchase);
            throw e;
        }
    }

    private BillingProductDetails queryProductDetails(String productType, BillingPurchase purchase) throws IapException {
        try {
            return billingManager.queryProductDetails(BillingManager.toSkuType(productType), purchase.getProductId());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details." + e);
            logErrorForPurchase(e, purchase);
            throw e;
        }
    }

    /**
     * Both verification paths go through verifyFlow, so the type check, status change and
     * consumption run for reprocessed purchases too.
     */
    private IapPurchase processReservedPurchase(BillingPurchase purchase, ReservedPurchasePayload payload)
            throws IapException {
        return new VerifyReservedPurchaseTask(billingManager, purchase, payload).verifyFlow();
    }

    private IapPurchase processProductPurchase(BillingPurchase purchase, ProductPayload payload) throws IapException {
        return new VerifyProductPurchaseTask(billingManager, purchase, payload).verifyFlow();
    }

    /**
     * Package-private so that subclasses can log under the same action and user id.
     */
    void logMessage(String message) {
        PurchaseEventLogger.logEvent(billingManager, action, message, userId);
    }

    private void logError(IapException e) {
        logErrorForPurchase(e, null);
    }

    /**
     * A null purchase is passed for failures that are not tied to one purchase.
     */
    private void logErrorForPurchase(IapException e, BillingPurchase purchase) {
        PurchaseEventLogger.logEvent(billingManager, action, e.getMessage(), userId, e.getResult(), purchase);
    }

}
