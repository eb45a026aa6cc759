/*
 * Verifies a reserved purchase. The app key in the payload must equal the billing manager's app
 * key, or a code 5 error is logged and thrown. After that, the billing manager verifies the
 * purchase by the payload's payment sequence.
 */
package com.pridalio.android.iap.google;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

class VerifyReservedPurchaseTask extends VerifyPurchaseTask<ReservedPurchasePayload> {

    VerifyReservedPurchaseTask(BillingManager billingManager, BillingPurchase purchase, ReservedPurchasePayload payload) {
        super(billingManager, purchase, payload);
    }

    @Override
    IapPurchase verify(BillingManager billingManager, BillingPurchase purchase, ReservedPurchasePayload payload)
            throws IapException {
        verifyAppKey(billingManager, payload);
        return billingManager.verifyReservedPurchase(purchase, payload.getPaymentSeq());
    }

    private void verifyAppKey(BillingManager billingManager, ReservedPurchasePayload payload) throws IapException {
        String appKey = payload.getAppKey();
        // equals is called on the manager's key, so a null key in the payload simply fails the
        // match.
        if (!billingManager.getAppKey().equals(appKey)) {
            String message = String.format("Purchase made with another app (\"%s\").", appKey);
            IapException e = new IapException(5, message);
            // The exception leaves verify, so the base class's verifyPurchase writes another error
            // event for it as well.
            logError("VERIFY_PURCHASE", e);
            throw e;
        }
    }

}
