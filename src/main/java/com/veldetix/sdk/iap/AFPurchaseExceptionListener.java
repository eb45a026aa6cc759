/*
 * Callback that receives an AFPurchase together with the AFException raised for it.
 */
package com.veldetix.sdk.iap;

import com.veldetix.sdk.AFException;

public interface AFPurchaseExceptionListener {
	void onException(AFPurchase purchase, AFException e);
}
