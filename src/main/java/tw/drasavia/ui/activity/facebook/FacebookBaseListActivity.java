/*
 * Adds background-return session measurement and Facebook activation logging to list screens. The
 * flag in "drasavia_mat_pref" links the two halves: it is set in onStop only when the process is
 * no longer foreground and is consumed in onStart. A Home press followed by reopening gives one
 * measureSession call. Later starts without another trip to the background give none.
 */
package tw.drasavia.ui.activity.facebook;

import android.app.ActivityManager;
import android.app.ListActivity;
import android.content.SharedPreferences;

import com.facebook.appevents.AppEventsLogger;
import com.mobileapptracker.MobileAppTracker;

import tw.drasavia.R;

public class FacebookBaseListActivity extends ListActivity {
	protected MobileAppTracker tracker = null;
	
    protected boolean isAppInBackground() {
        // The app is in the background when its process is no longer the foreground process
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);

        // Any importance other than foreground counts as background, for example visible or
        // cached.
        return processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }	
    
    // Returns whether the app came back from the background, clearing the stored flag
    protected boolean consumeBackgroundFlag() {
        boolean background = false;
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("drasavia_mat_pref", MODE_PRIVATE);

        if (prefs.getBoolean("is_mat_background", false)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("is_mat_background", false);
            edit.commit();
            background = true;
        }

        return background;
    }     
    
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this.getApplicationContext(), getString(R.string.facebook_app_id));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// consumeBackgroundFlag both answers and resets the flag, so this test decides the session
		// and arms nothing for the next start.
		if(consumeBackgroundFlag()) {
			tracker = MobileAppTracker.getInstance();
	        tracker.setReferralSources(this);
	        tracker.measureSession();
		}
	}	
	
	@Override
	protected void onStop() {
		super.onStop();
		if (isAppInBackground()) {
	        SharedPreferences prefs = getApplicationContext().getSharedPreferences("drasavia_mat_pref", MODE_PRIVATE);
	        SharedPreferences.Editor edit = prefs.edit();

	        // commit writes synchronously, so the flag is stored before onStop returns.
	        edit.putBoolean("is_mat_background", true);
	        edit.commit();
		}
	}	
}
