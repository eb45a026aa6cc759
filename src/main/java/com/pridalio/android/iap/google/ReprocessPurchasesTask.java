/*
 * Re-verifies every purchase that the billing manager reports for each requested SKU type, then
 * appends the results of reprocessing pending purchases. For each purchase, the base class's
 * processPurchase picks a payload and runs verification. A failure on one purchase becomes a
 * failed IapPurchaseResult and the loop moves on. A failed query for a SKU type propagates and
 * ends the whole task. Results follow the order of skuTypes and then of the queried purchases,
 * with pending results last.
 */
package com.pridalio.android.iap.google;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class ReprocessPurchasesTask extends ReprocessTask<List<IapPurchaseResult>> {

    private static final String TAG = "ReprocessPurchasesTask";

    private final List<String> skuTypes;

    /**
     * Both package constructors funnel into this one; the array form uses an Arrays.asList view,
     * so skuTypes is fixed-size.
     */
    private ReprocessPurchasesTask(BillingManager billingManager, List<String> skuTypes, String userId) {
        super(billingManager, "REPROCESS_PURCHASES", userId);
        this.skuTypes = skuTypes;
    }

    ReprocessPurchasesTask(BillingManager billingManager, String[] skuTypes, String userId) {
        this(billingManager, Arrays.asList(skuTypes), userId);
    }

    ReprocessPurchasesTask(BillingManager billingManager, String skuType, String userId) {
        this(billingManager, Collections.singletonList(skuType), userId);
    }

    @Override
    public List<IapPurchaseResult> execute() throws IapException {
        return reprocessPurchases();
    }

    public List<IapPurchaseResult> reprocessPurchases() throws IapException {
        IapLog.d(TAG, "Execute the purchases reprocessing task.\nskuTypes: " + skuTypes);

        List<IapPurchaseResult> results = new ArrayList<>();
        for (String skuType : skuTypes) {
            IapLog.d(TAG, "Start to reprocess purchases(" + skuType + ")");
            List<BillingPurchase> purchases = queryPurchases(skuType);
            // An event log entry is written only when a SKU type yields at least one purchase, so
            // empty types add no event noise.
            if (!purchases.isEmpty()) {
                logMessage("Reprocess purchases(skuType: " + skuType + ", " + purchases.size() + " purchases).");
            }

            for (BillingPurchase purchase : purchases) {
                IapLog.d(TAG, "Purchase: " + purchase);
                IapPurchaseResult result;
                // Catching per purchase keeps one bad purchase from discarding the results already
                // gathered.
                try {
                    IapPurchase iapPurchase = processPurchase(purchase);
                    result = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
                } catch (IapException e) {
                    IapLog.e(TAG, "Failed to reprocess purchase: " + e);
                    result = new IapPurchaseResult(e);
                }
                results.add(result);
            }
        }

        // Pending purchases are handled by a separate task built from this task's billing manager
        // and user id, and its results go after the queried ones.
        results.addAll(new PendingPurchasesTask(getBillingManager(), getUserId()).reprocessPending());

        IapLog.d(TAG, "Purchases reprocessing task finished: " + results);
        return results;
    }

}
