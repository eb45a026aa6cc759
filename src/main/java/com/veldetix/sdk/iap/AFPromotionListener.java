/*
 * Callback that receives an AFPurchase through its single onPromotion method.
 */
package com.veldetix.sdk.iap;

public interface AFPromotionListener {
	void onPromotion(AFPurchase purchase);
}
