/*
 * Passes the same context and intent to the Google Analytics campaign receiver and then to the
 * Singular install receiver, each in its own try block so that a failure in the first does not
 * stop the second.
 */
package jp.drasavia.plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.singular.sdk.SingularInstallReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver {
	private static final String KEY_REFERRER = "referrer";

	@Override
	public void onReceive(Context context, Intent intent) {

		// 各SDKのレシーバーへ個別に転送する
		try {
			new CampaignTrackingReceiver().onReceive(context,intent);
		} catch (Exception | LinkageError e) {
			e.printStackTrace();
		}
		
		try {
			new SingularInstallReceiver().onReceive(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// getStringExtra returns null when the intent has no referrer extra.
		sendConversion(intent.getStringExtra(KEY_REFERRER));
	}
	
	private void sendConversion(String refer){
	}
}
