/*
 * Runs as an invisible, full-screen step when a push notification is opened: it starts the push's
 * destination, records the push token, refreshes device info and reports the push run, then
 * finishes itself. The destination is the click URL from the intent if there is one, otherwise the
 * activity class passed as a serializable extra.
 */
package com.veldetix.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.push.AFPushNotification;
import com.veldetix.sdk.request.AFRequestManager;
import com.google.gson.Gson;

public class VeldeTixPushActivity extends Activity {
	
  @Override
  public void onCreate(Bundle b) {
    super.onCreate(b);
    
    // The window feature and flags are set before any content; no layout is ever set, so only the
    // transparent window exists until finish.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    
    
    String pushTokenString = getIntent().getStringExtra("ad_fresca_push_token");
    String clickUrl = getIntent().getStringExtra("ad_fresca_click_url");
    @SuppressWarnings("unchecked")
    Class<Activity> targetClass = (Class<Activity>) getIntent().getSerializableExtra("ad_fresca_target_class");
    
    try {
      Intent intent = null;
      if (clickUrl != null) {
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
      } else {
        intent = new Intent(this, targetClass);
      }
      
      // A value of -1 means no custom flags were set, so the default clear-top, single-top pair is
      // used.
      if (AFPushNotification.customIntentFlags == -1) {
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      } else {
        intent.setFlags(AFPushNotification.customIntentFlags);
      }
      startActivity(intent);
    } catch (Exception e) {
        // A failed launch is only logged; the token, the device refresh and the push-run report
        // still go ahead.
        Log.w("VeldeTix", e.getMessage());
    }    
    
    
    AFPushManager.setPushToken(pushTokenString);
    
    DeviceInfo deviceInfo = DeviceInfo.sharedDevcie();
    try {
      // Device info is refreshed before the push-run request is made.
      deviceInfo.fetchData(this);
    } catch (Exception e) {
      AFGlobal.onExceptionCaught(new AFException(e));
    }
    
    try {
      Gson gson = new Gson();
      // The same token string is parsed from JSON for the request; a malformed string ends in the
      // catch, and then no push run is reported.
      AFPushManager.AFPushToken pushToken = gson.fromJson(pushTokenString, AFPushManager.AFPushToken.class);
      
      AFRequestManager.getInstance().requestPushRun(pushToken);
    }
    catch (Exception e) {
      Log.w("VeldeTix", "requestPushRun failed: " + e.getMessage());
    }
    
    finish();
  }
}
