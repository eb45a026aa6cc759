/*
 * Turns each Firebase Cloud Messaging message into a notification that opens SplashActivity. The
 * "openoption" data value picks which extras the launch intent carries: bookmark, notice with a
 * URL, or plain launch. onMessageReceived hands the whole message to sendNotification and catches
 * any exception there. A message with no notification payload, or with a missing or non-numeric
 * openoption, therefore shows nothing and only prints a stack trace.
 */
package jp.drasavia.plus.push.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.drasavia.plus.R;
import jp.drasavia.ui.activity.SplashActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        // getNotification() returning null gives a NullPointerException, and a bad openoption
        // gives a NumberFormatException. Either ends here, before any notification is posted.
        try{
            sendNotification(remoteMessage);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void scheduleJob() {
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendNotification(RemoteMessage remoteMessage){

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("gcm", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The same id is used when the channel is created below, so the builder and the channel
        // match.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String title = remoteMessage.getNotification().getTitle();


        String strOpenoption  = remoteMessage.getData().get("openoption");
        String body = remoteMessage.getNotification().getBody();
        String strPushNo  = remoteMessage.getData().get("pushno");
        String strBannerUrl  = remoteMessage.getData().get("bannerurl");



        // "2" parses to 2. A missing key passes null and throws NumberFormatException, which the
        // catch in onMessageReceived handles.
        int optionno = Integer.valueOf(strOpenoption);
        // 1 sets the bookmark flag. 2 and 99 set the notice flag plus the "openurl" value. Any
        // other number, e.g. 0 or 5, passes only the push number. NotificationOpenedHandler uses
        // the same mapping, and for notices also adds a "Notification" extra.
        switch (optionno){
            case 1:
                intent.putExtra("NOTIFICATION_BOOKMARK", true);
                intent.putExtra("NOTIFICATION_PUSH_NO",  strPushNo);
                break;

            case 2:
            case 99:
                String strPushUrl  = remoteMessage.getData().get("openurl");
                intent.putExtra("NOTIFICATION_NOTICE", true);
                intent.putExtra("NOTIFICATION_NOTICE_URL", strPushUrl);
                intent.putExtra("NOTIFICATION_PUSH_NO",  strPushNo);
                break;

            default:
                intent.putExtra("NOTIFICATION_PUSH_NO",  strPushNo);
                break;
        }

        // FLAG_UPDATE_CURRENT writes this message's extras into any existing matching
        // PendingIntent with request code 0. FLAG_ONE_SHOT lets the tap fire it only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Id 0 means a new push replaces the previous notification instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
        Log.d(TAG,"show notification end.");

    }
}
