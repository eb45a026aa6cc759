package tw.drasavia.ui.activity.facebook;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.mobileapptracker.MobileAppTracker;

import tw.drasavia.R;

/**
 * Every Facebook base activity shares the "is_mat_background" flag in "drasavia_mat_pref", so
 * leaving from one screen and returning to another still counts as one return.
 */
public class FacebookBaseActionBarActivity extends AppCompatActivity{
	protected MobileAppTracker tracker = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// onCreate precedes onResume, so the SDK is initialized before activateApp runs.
		FacebookSdk.sdkInitialize(this.getApplicationContext());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this.getApplicationContext(), getString(R.string.facebook_app_id));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reading clears the flag, so the tracker calls below run once per return from the
		// background.
		if(consumeBackgroundFlag() && this != null) {
			tracker = MobileAppTracker.getInstance();
			
			if( tracker == null )
			{
				MobileAppTracker.init(this.getApplicationContext(), "YOUR_ADVERTISER_ID", "YOUR_CONVERSION_KEY");
				tracker = MobileAppTracker.getInstance();
			}
			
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

	        // commit writes before returning, so the flag survives the process being killed while
	        // in the background.
	        edit.putBoolean("is_mat_background", true);
	        edit.commit();
		}
	}	
	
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
}
