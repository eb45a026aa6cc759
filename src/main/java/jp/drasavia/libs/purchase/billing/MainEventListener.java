package jp.drasavia.libs.purchase.billing;

import java.util.HashMap;

/**
 * Receives the results of the store purchase flow. The handlers of the older flow
 * (AuthEventHandler, IAPEventHandler) call the default methods.
 */
public interface MainEventListener {
	void successPurchase(HashMap purchaseInfo);

	void onInAppPurchaseMessage(int iapEventId);

	default void onAuth(String memberNo) {
	}

	default void updateItemStatus(Integer eventCode, Integer errorCode) {
	}

	default void successPurchase() {
	}

	default void onInAppPurchaseException(Integer errorCode) {
		onInAppPurchaseMessage(errorCode);
	}

	default void tracePurchase(HashMap<String, String> purchaseInfo) {
		successPurchase(purchaseInfo);
	}
}
