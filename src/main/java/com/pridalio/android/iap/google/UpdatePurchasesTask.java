/*
 * Handles purchases delivered with a billing response code. A non-zero code becomes a single
 * failed result and no purchase is verified. Otherwise each purchase is verified and turned into a
 * success or failure result, and one failure does not stop the rest. Purchases with a reserved
 * payload use reserved verification. All others need a non-empty user id and get a payload built
 * from the queried product and its details. Every event is logged under "UPDATE_PURCHASES".
 */
package com.pridalio.android.iap.google;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.billing.api.BillingProductDetails;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.iap.google.result.BillingResponseMapper;
import com.pridalio.android.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Task to verify the purchases received with a billing response.
 */
class UpdatePurchasesTask implements IapTask<List<IapPurchaseResult>> {

    private static final String TAG = "UpdatePurchasesTask";

    private final BillingManager billingManager;
    private final String userId;
    /**
     * Zero counts as success; any other value is mapped to a failure result by checkResponseCode.
     */
    private final int billingResponse;
    private final List<BillingPurchase> purchases;

    UpdatePurchasesTask(BillingManager billingManager, String userId, int billingResponse,
            List<BillingPurchase> purchases) {
        this.billingManager = billingManager;
        this.userId = userId;
        this.billingResponse = billingResponse;
        // May be null; updatePurchases then verifies nothing and logs a count of 0.
        this.purchases = purchases;
    }

    @Override
    public List<IapPurchaseResult> execute() throws IapException {
        return updatePurchases();
    }

    /**
     * Never throws: both response-code failures and per-purchase exceptions come back as entries
     * in the returned list.
     */
    public List<IapPurchaseResult> updatePurchases() {
        IapLog.d(TAG, "Execute the purchases updating task." +
                "\nuserId: " + userId +
                "\nbillingResponse: " + billingResponse +
                "\npurchases: " + purchases);
        // A null list is logged as 0 purchases instead of failing on size().
        logMessage("Update purchase(responseCode: " + billingResponse + ", " +
                (purchases != null ? purchases.size() : 0) + " purchases).");

        List<IapPurchaseResult> results = new ArrayList<>();
        IapResult result = checkResponseCode(billingResponse);
        // On failure the list holds exactly one result with no purchase, and the purchases are
        // left unprocessed.
        if (result.isFailure()) {
            results.add(new IapPurchaseResult(result));
            return results;
        }

        if (purchases != null) {
            for (BillingPurchase purchase : purchases) {
                IapLog.d(TAG, "Updated purchase: " + purchase);
                IapPurchaseResult purchaseResult;
                try {
                    IapPurchase iapPurchase = processPurchase(purchase);
                    purchaseResult = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
                } catch (IapException e) {
                    IapLog.e(TAG, "Failed to purchase: " + e);
                    purchaseResult = new IapPurchaseResult(e);
                }
                results.add(purchaseResult);
            }
        }

        IapLog.d(TAG, "Purchases updating task finished: " + results);
        return results;
    }

    /**
     * Unlike ReprocessTask, the product and old payloads are never parsed here. Without a reserved
     * payload, the payload is always built from queried data.
     */
    private IapPurchase processPurchase(BillingPurchase purchase) throws IapException {
        ReservedPurchasePayload payload = PayloadParser.parseReservedPayload(purchase);
        if (payload != null) {
            return processReservedPurchase(purchase, payload);
        } else {
            IapLog.i(TAG, "DeveloperPayload of purchase is null.");
            // Checked before any query, so a missing user id costs no network calls and fails with
            // result code 9, which is logged before the throw.
            if (TextUtil.isEmpty(userId)) {
                IapLog.i(TAG, "User id is null or empty.");
                IapResult result = new IapResult(9);
                logResultError(result);
                throw new IapException(result);
            }

            IapProduct product = queryProduct(purchase.getProductId());
            BillingProductDetails productDetails = queryProductDetails(product.getProductType(),
                    purchase.getProductId());
            // The built payload takes this task's userId.
            ProductPayload developerPayload = PayloadParser.buildProductPayload(product, productDetails, userId);
            return processProductPurchase(purchase, developerPayload);
        }
    }

    /**
     * For example, responseCode 0 returns newSuccess without logging, while any other code such as
     * 1 is mapped by BillingResponseMapper and logged as an error event.
     */
    private IapResult checkResponseCode(int responseCode) {
        IapResult result = IapResult.newSuccess();
        if (responseCode != 0) {
            result = BillingResponseMapper.fromResponseCode(responseCode);
            logResultError(result);
        }
        return result;
    }

    /**
     * Query errors are logged without the purchase and rethrown, so the loop records them as that
     * purchase's failure.
     */
    private IapProduct queryProduct(String productId) throws IapException {
        try {
            return billingManager.queryProduct(productId, false);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            logError(e);
            throw e;
        }
    }

    private BillingProductDetails queryProductDetails(String productType, String productId) throws IapException {
        try {
            return billingManager.queryProductDetails(BillingManager.toSkuType(productType), productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details." + e);
            logError(e);
            throw e;
        }
    }

    private IapPurchase processReservedPurchase(BillingPurchase purchase, ReservedPurchasePayload payload)
            throws IapException {
        // The catch only adds an IapLog line, since verifyFlow already writes its own error
        // events.
        try {
            return new VerifyReservedPurchaseTask(billingManager, purchase, payload).verifyFlow();
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to purchase: " + e);
            throw e;
        }
    }

    private IapPurchase processProductPurchase(BillingPurchase purchase, ProductPayload payload) throws IapException {
        try {
            return new VerifyProductPurchaseTask(billingManager, purchase, payload).verifyFlow();
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to purchase: " + e);
            throw e;
        }
    }

    private void logMessage(String message) {
        PurchaseEventLogger.logEvent(billingManager, "UPDATE_PURCHASES", message, userId);
    }

    /**
     * Wraps the result in an IapException so that result-only failures share the same event path
     * as thrown ones.
     */
    private void logResultError(IapResult result) {
        logPurchaseError(new IapException(result), null);
    }

    private void logError(IapException e) {
        logPurchaseError(e, null);
    }

    private void logPurchaseError(IapException e, BillingPurchase purchase) {
        PurchaseEventLogger.logEvent(billingManager, "UPDATE_PURCHASES", e.getMessage(),
                userId, e.getResult(), purchase);
    }

}
