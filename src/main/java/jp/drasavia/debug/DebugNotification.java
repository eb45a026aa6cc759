/*
 * Keeps one shared instance that posts an ongoing low-importance notification. showNotification
 * stores the application context, a server label and the icon, then posts. setUserInfo changes the
 * text and reposts only once a context exists; called before that, it only stores the text.
 * settingBtnClickListener registers a receiver for the button's broadcast, which opens the app's
 * system settings page. Every post uses the same notification id, so a repost replaces the
 * notification already shown.
 */
package jp.drasavia.debug;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import jp.drasavia.core.GlobalInfo;

/**
 * Debug builds only (DebugUtil.isDebugMode): a standing notification that shows which server the app
 * talks to and the logged-in user, with a button that opens the app's system settings.
 */
public class DebugNotification {
	private static final String CHANNEL_ID = "debug";
	private static final int NOTIFICATION_ID = 9999;
	private static final String ACTION_SETTING = "jp.drasavia.debug.SETTING";

	private static DebugNotification instance;

	private Context mContext = null;
	private String mServer = "";
	private String mUserInfo = "";
	private int mIconId = 0;
	private BroadcastReceiver mReceiver = null;

	public static DebugNotification getIns() {
		if (instance == null) {
			instance = new DebugNotification();
		}
		return instance;
	}

	/** serverState: 1 alpha, 2 beta, 3 real (GlobalInfoPath.serverState). */
	public void showNotification(Context context, int serverState, int iconId) {
		mContext = context.getApplicationContext();
		// Maps 1, 2 and 3 to labels. Any other number is shown with its value; for example, 5
		// gives "unknown(5)".
		mServer = serverState == GlobalInfo.SERVER_ALPHA ? "alpha" : serverState == GlobalInfo.SERVER_BETA ? "beta" : serverState == GlobalInfo.SERVER_REAL_SERVER ? "real" : "unknown(" + serverState + ")";
		mIconId = iconId;
		post();
	}

	/** Updates the text of a notification already shown; before showNotification it is only kept. */
	public void setUserInfo(String userId, String neoId, String userNo) {
		// The three values are joined as given, so a null one shows as "null".
		mUserInfo = "id:" + userId + " neo:" + neoId + " no:" + userNo;
		if (mContext != null) post();
	}

	/** Registers the receiver of the notification's setting button once. */
	public void settingBtnClickListener(Context context) {
		// A second call returns here, so the receiver is registered at most once.
		if (mReceiver != null) return;
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				Intent setting = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + ctx.getPackageName()));
				// Needed because the receiver's context is not an activity.
				setting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(setting);
			}
		};
		IntentFilter filter = new IntentFilter(ACTION_SETTING);
		// From SDK 33 the receiver is registered as not exported, so only broadcasts from within
		// the app reach it. post also limits its intent to the app's package.
		if (Build.VERSION.SDK_INT >= 33) {
			context.getApplicationContext().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.getApplicationContext().registerReceiver(mReceiver, filter);
		}
	}

	private void post() {
		// Channels exist only from Android O. Creating the same channel id again on each post
		// keeps the existing channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Debug", NotificationManager.IMPORTANCE_LOW));
		}
		Intent action = new Intent(ACTION_SETTING).setPackage(mContext.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across reposts.
		// FLAG_IMMUTABLE is required when targeting Android 12 and later.
		PendingIntent pending = PendingIntent.getBroadcast(mContext, 0, action, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
				.setSmallIcon(mIconId)
				.setContentTitle("server: " + mServer)
				.setContentText(mUserInfo)
				.setOngoing(true)
				.addAction(0, "Settings", pending);
		NotificationManagerCompat.from(mContext).notify(NOTIFICATION_ID, builder.build());
	}
}
