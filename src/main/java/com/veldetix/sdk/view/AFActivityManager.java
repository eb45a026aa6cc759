/*
 * Holds the SDK's current Activity as a lazily created singleton and tells every registered
 * listener when the stored reference changes. setActivity is the single writer: whenever the
 * stored activity goes from null to a non-null one, it first touches AFViewManager, then swaps the
 * reference and notifies listeners, then reloads the user profile and restores saved parameters,
 * purchase count and config from the new activity's application context.
 */
package com.veldetix.sdk.view;

import android.app.Activity;
import android.content.Context;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.sdk.etc.AFConfig;

import java.util.ArrayList;
import java.util.List;

public class AFActivityManager {
	private static AFActivityManager instance = null;
	private Activity activity = null;
	List<AFOnChangeActivityListener> listeners = null;
	
	private AFActivityManager() {
		listeners = new ArrayList<AFOnChangeActivityListener>();
	}
	
	public static AFActivityManager getInstance () {
		if( instance == null ) {
			instance = new AFActivityManager();
		}
		return instance;
	}
	public void addChangeActivityListener(AFOnChangeActivityListener listener) {
		this.listeners.add(listener);
	}
	public Activity getActivity() {
		return activity;
	}
	public Context getApplicationContext() {
		if( activity == null ) {
			return null;
		} else {
			return activity.getApplicationContext();	
		}
	}
	public void setActivity(Activity activity) {
		boolean init = false;
		
		if( getActivity() == null ) {
			// インスタンスを初期化する必要がある場合
			AFViewManager.getInstance();
			if( activity != null ) {
				init = true;
			}
		} 
		// Listeners fire only on a real change; passing the same activity again does nothing,
		// while passing null notifies them with the previous activity and null.
		if( getActivity() != activity ) {
			Activity prevActivity = getActivity();
			this.activity = activity;
			for( AFOnChangeActivityListener listener : listeners ) {
				listener.onChangeActivity(prevActivity, activity);
			}
		}
		// Restoration runs after the listeners and repeats on every null-to-non-null transition,
		// not just the first one.
		if( init ) {
			// プロファイルをロード
			AFUserProfile.getInstance().loadUserIdValues();
			
			// ユーザパラメータの復元
			AFConfig.restoreCustomParameters(activity.getApplicationContext());	
			// 課金回数の復元
			AFConfig.restoreInAppPurchaseCount(activity.getApplicationContext());
			// 設定の復元
			AFConfig.restoreConfig(activity.getApplicationContext());
		}
	}
}
