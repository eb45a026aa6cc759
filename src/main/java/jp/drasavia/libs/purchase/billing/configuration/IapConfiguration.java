package jp.drasavia.libs.purchase.billing.configuration;

import android.app.Activity;

import jp.drasavia.libs.purchase.billing.MainEventListener;

/**
 * Stand-in for the store billing SDK set-up (the SDK is not available here). It keeps the app key,
 * the store user id and the listener of the purchase screen; ToastIAPServiceProvider reports to
 * that listener. No purchase is ever completed.
 */
public class IapConfiguration {
	public static final IapConfiguration INSTANCE = new IapConfiguration();

	private String mAppKey;
	private String mStoreUserId;
	private MainEventListener mListener;

	public void initializeToastIap(Activity activity, String appKey, boolean debug) {
		mAppKey = appKey;
	}

	public void checkLogin(String userId) {
		if (mAppKey != null) mStoreUserId = userId;
	}

	public boolean checkToastUserIdAndDrasaviaId(String userId) {
		return userId != null && userId.equals(mStoreUserId);
	}

	public void registerPurchasesUpdatedListener(MainEventListener listener) {
		mListener = listener;
	}

	public void unregisterPurchasesUpdatedListener() {
		mListener = null;
	}

	public MainEventListener getPurchasesUpdatedListener() {
		return mListener;
	}
}
