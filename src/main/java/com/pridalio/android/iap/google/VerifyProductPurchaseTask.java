/*
 * Verifies a purchase carrying a product payload. The payload's product type is mapped to a SKU
 * type, and the billing manager checks the purchase against the payload's product id and user id.
 * Checks, status change and consumption come from VerifyPurchaseTask.
 */
package com.pridalio.android.iap.google;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

class VerifyProductPurchaseTask extends VerifyPurchaseTask<ProductPayload> {

    VerifyProductPurchaseTask(BillingManager billingManager, BillingPurchase purchase, ProductPayload payload) {
        super(billingManager, purchase, payload);
    }

    @Override
    IapPurchase verify(BillingManager billingManager, BillingPurchase purchase, ProductPayload payload)
            throws IapException {
        String skuType = BillingManager.toSkuTypeFromProductType(payload.getPayloadProductType());
        return billingManager.verifyProductPurchase(purchase, skuType, payload.getProductId(), payload.getUserId());
    }

}
