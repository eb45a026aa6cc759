/*
 * Forwards every install-referrer broadcast to four receivers held as fields, always in the same
 * order. Only the analytics receiver's LinkageError is caught, so an exception from any other
 * receiver stops the ones after it.
 */
package jp.drasavia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldetix.sdk.referer.AFRefererReciever;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.mobileapptracker.Tracker;

import jp.quatenex.line.freecoins.sdk.LineFreeCoinsReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver {
	
    private LineFreeCoinsReceiver lineFreeCoinsReceiver = new LineFreeCoinsReceiver();
    private Tracker tracker = new Tracker();
    private CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
    private AFRefererReciever afRefererReceiver = new AFRefererReciever();
	
	@Override
    public void onReceive(Context context, Intent intent) {
    	lineFreeCoinsReceiver.onReceive(context, intent);
    	tracker.onReceive(context, intent);
    	// Catching here lets afRefererReceiver still get the broadcast when this call fails to
    	// link.
    	try {
    		campaignTrackingReceiver.onReceive(context, intent);
    	} catch (LinkageError e) {
    		// as in the plus receiver: play-services-analytics 8.4 needs classes that the served basement 17 lacks
    		e.printStackTrace();
    	}
		afRefererReceiver.onReceive(context, intent);
    }
	
}
