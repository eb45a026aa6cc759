package jp.drasavia.libs.purchase.billing.configuration;

import android.app.Activity;

import com.pridalio.android.iap.InAppPurchases;

import jp.drasavia.libs.purchase.billing.MainEventListener;
import jp.drasavia.libs.purchase.billing.provider.IAPServiceProvider;

/**
 * The store billing set-up: connects the in-app purchase library to the store with the app key,
 * registers the user with it, and hands the purchase screen's listener to IAPServiceProvider.
 */
public class IapConfiguration {
	public static final IapConfiguration INSTANCE = new IapConfiguration();

	private MainEventListener mListener;

	public void initializeToastIap(Activity activity, String appKey, boolean debug) {
		InAppPurchases.InAppPurchase.initialize(activity, appKey);
	}

	/** Registers the user with the library; it takes the id only once the store is connected. */
	public void checkLogin(String userId) {
		IAPServiceProvider.registerUserId(userId);
	}

	/** True when the library's registered user is this user. */
	public boolean checkToastUserIdAndDrasaviaId(String userId) {
		return userId != null && userId.equals(InAppPurchases.InAppPurchase.getUserId());
	}

	public void registerPurchasesUpdatedListener(MainEventListener listener) {
		mListener = listener;
		IAPServiceProvider.initialize(listener);
	}

	public void unregisterPurchasesUpdatedListener() {
		mListener = null;
		IAPServiceProvider.onDestroy();
	}

	public MainEventListener getPurchasesUpdatedListener() {
		return mListener;
	}
}
