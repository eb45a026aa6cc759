/*
 * Gives preference screens the same lifecycle hooks as the other base activities. onStop marks a
 * trip to the background in the private preferences file. onStart consumes that mark to measure
 * one MobileAppTracker session, and onResume logs an app activation to Facebook on every resume.
 * The pref file and key are the same in each of these classes, so leaving from one screen and
 * coming back to another counts as one return.
 */
package tw.drasavia.ui.activity.facebook;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;

import com.facebook.appevents.AppEventsLogger;
import com.mobileapptracker.MobileAppTracker;

import tw.drasavia.R;

public class FacebookBasePreferenceActivity extends PreferenceActivity {
	protected MobileAppTracker tracker = null;
	
    protected boolean isAppInBackground() {
        // The app is in the background when its process is no longer the foreground process
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);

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
		// Referral sources are set from this activity before the session is measured.
		if(consumeBackgroundFlag()) {
			tracker = MobileAppTracker.getInstance();
	        tracker.setReferralSources(this);
	        tracker.measureSession();
		}
	}	
	
	@Override
	protected void onStop() {
		super.onStop();
		// When another screen of the app takes over, the process normally stays foreground and
		// nothing is written.
		if (isAppInBackground()) {
	        SharedPreferences prefs = getApplicationContext().getSharedPreferences("drasavia_mat_pref", MODE_PRIVATE);
	        SharedPreferences.Editor edit = prefs.edit();

	        edit.putBoolean("is_mat_background", true);
	        edit.commit();
		}
	}	
}
