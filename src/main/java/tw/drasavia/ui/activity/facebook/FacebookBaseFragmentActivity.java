/*
 * Gives fragment-based screens the same background-return tracking. onStop records in the shared
 * "is_mat_background" preference that the app went to the background. onStart turns a set flag
 * into one MobileAppTracker session, after setting referral sources from this activity. onResume
 * logs an activation to Facebook app events on every resume, not only after a return, using the
 * app id from resources.
 */
package tw.drasavia.ui.activity.facebook;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import androidx.fragment.app.FragmentActivity;

import com.facebook.appevents.AppEventsLogger;
import com.mobileapptracker.MobileAppTracker;

import tw.drasavia.R;

public class FacebookBaseFragmentActivity extends FragmentActivity {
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

        // Only a set flag is rewritten, so calls made while the app stays in the foreground read
        // without writing. Clearing the flag before returning true makes a second onStart in a row
        // return false.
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

	        edit.putBoolean("is_mat_background", true);
	        edit.commit();
		}
	}	
}
