/*
 * Posts a notification when this broadcast arrives. The title and text come from the "pushTitle"
 * and "pushMessage" extras, or from string resources when either is missing or empty. Tapping the
 * notification opens SplashActivity with the "gcm" extra set. It is posted with id 0, so each new
 * one replaces the last.
 */
package jp.drasavia.plus.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import jp.drasavia.plus.R;
import jp.drasavia.ui.activity.SplashActivity;

public class GachaAlarmReceive extends BroadcastReceiver
{
	private NotificationManager mManager;
	private static final String CHANNEL_ID = "gacha_alarm";
	@Override
	public void onReceive(Context context, Intent intent){
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = "";
		String message = "";
		// If reading the extras throws, both strings stay empty, and the checks below then put in
		// the resource defaults.
		try {
			title = intent.getStringExtra("pushTitle") ;
			message = intent.getStringExtra("pushMessage") ;
		} catch ( Exception e ) {}
		if( title == null || title.isEmpty() == true ) {
			title = context.getResources().getString( R.string.gacha_push_title ) ;
		}
		if( message == null || message.isEmpty() == true ) {
			message = context.getResources().getString( R.string.gacha_push_message ) ;
		}
		Intent notificationIntent = new Intent(context, SplashActivity.class);
		notificationIntent.putExtra("gcm", true);
		long when = System.currentTimeMillis();
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and
		// builds a new one, so the tap always carries this intent's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);
		// Channels exist only from Android O on. Creating a channel whose id already exists does
		// not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getResources().getString( R.string.gacha_push_title ),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
		builder.setTicker(message);//上部のステータスバーにスクロールされる文字列
		builder.setWhen(when);//通知タイミングのTime
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setSmallIcon(R.drawable.notification_icon);
		builder.setLargeIcon(icon);
		builder.setContentIntent(contentIntent);
		builder.setAutoCancel(true);

		Notification notification = builder.build();
		// MyFirebaseMessagingService also posts with id 0, so a push from either source replaces
		// the other's notification.
		notificationManager.notify(0, notification);
	}
}
