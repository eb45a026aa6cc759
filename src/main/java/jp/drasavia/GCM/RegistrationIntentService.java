/*
 * Obtains a GCM registration token on the IntentService worker thread and stores it in the static
 * registrationToken. It then subscribes the token to each default topic and finally sends a local
 * "registrationComplete" broadcast. The broadcast goes out whether or not those steps succeeded.
 * If getToken throws, registrationToken keeps its earlier value, so listeners cannot tell success
 * from failure by the broadcast alone.
 */
package jp.drasavia.GCM;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {
    /**
     * Written only after getToken returns, and readable from any class once the broadcast arrives.
     */
    public static String registrationToken;

    private static final String TAG = "RegIntentService";
    private static final String[] defaultTopics = { "global" };

    public RegistrationIntentService() {
        super(TAG);
    }

    private void saveToken(String token) {
    }

    private void subscribeTopics(String token) throws IOException {
        GcmPubSub mPubSub = GcmPubSub.getInstance(this);
        for (String topic : defaultTopics) {
            // Each topic name gets the "/topics/" prefix, so "global" is subscribed as
            // "/topics/global".
            mPubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);

            String token = instanceID.getToken(
                    CommonUtilities.SENDER_ID,
                    InstanceID.INSTANCE_ID_SCOPE, null);

            registrationToken = token;

            Log.i(TAG, "GCM Registration Token: " + registrationToken);

            saveToken(registrationToken);

            subscribeTopics(token);

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }

        // Sent after the try/catch so listeners are woken even when token retrieval or
        // subscription failed.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
