/*
 * Receives GCM push messages and turns them into notifications or in-app messages, depending on
 * whether the app is not running, running in the background, or in front. onMessage passes
 * VeldeTix pushes to that SDK's own notification path. For every other push it stores the icon
 * count, checks the running tasks and process importance, then hands the extras (openoption,
 * content, title, pushno, bannerurl, openurl) to one of three handlers. The not-running and
 * background handlers build a SplashActivity intent whose extras depend on openoption, and both
 * end in showStyledNotification. Banners are fitted into a fixed-size bitmap by loadBannerBitmap,
 * fitMatrix and computeScale, and the registration callbacks keep UserInfo.pushToken and the
 * server-side device record in step with the GCM token.
 */
package tw.drasavia;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.veldetix.sdk.VeldeTix;
import com.veldetix.sdk.push.AFPushNotification;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;
import java.util.Random;

import jp.drasavia.GCM.PushHandler;
import jp.drasavia.preference.AppPrefs;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.UserInfo;
import jp.drasavia.common.AccountApi;
import jp.drasavia.common.Logger;
import jp.drasavia.ui.activity.SplashActivity;
import jp.drasavia.ui.detailview.image.ImageLoader2;
import jp.drasavia.ui.main.MainActivity;

/**
 * GCMサービス
 *
 */

public class GCMIntentService extends GCMBaseIntentService {
	 /**
	  * Overwritten with the context of the latest onMessage call or token registration.
	  */
	 Context savedContext = null;
	
	public GCMIntentService() {
		// The superclass receives this string as the sender id whose messages the service handles.
		super("1030594564172");
	}
	
	/**
	 * Returns the smaller of the two axis ratios, so the whole image fits inside the box minus
	 * padding. For example, 900x300 into 450x192 with padding 0 gives ratios 0.5 and 0.64, so the
	 * result is 0.5.
	 */
	private static final float computeScale(int width, int height, int maxWidth,int maxHeight, int padding) {
		float scale, scaleW, scaleH;
		scaleW = (float) (maxWidth - padding) / width;
		scaleH = (float) (maxHeight - padding) / height;
		scale = Math.min(scaleW, scaleH);
		return scale;
	}
	
	/**
	 * Each post gets a new random id, so a push usually adds a separate notification; if an
	 * earlier id comes up again, that notification is replaced.
	 */
	private int nextNotificationId() {
		return Math.abs(new Random().nextInt()) % 10000;
	}
	
	/**
	 * Fits the banner into a 450x192 box in scaled-density units, for example 900x384 pixels at
	 * density 2.0, and centres it with transparent margins. Returns null when the loader gives no
	 * bitmap.
	 */
	private Bitmap loadBannerBitmap(String imageUrl) {
		WindowManager wm = (WindowManager)getBaseContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		
		float density = metrics.scaledDensity;
		int bitmapWidth = (int)(450.0f * density);
		int bitmapHeight = (int)(192.0f * density);
		Bitmap baseBitmap = ImageLoader2.getInstance().loadBitmap(imageUrl);
		if (baseBitmap == null) {
			return null;
		}
		Matrix fitMatrix = fitMatrix(baseBitmap.getWidth(), baseBitmap.getHeight(), bitmapWidth, bitmapHeight, 0, false);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		Bitmap fitBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		(new Canvas(fitBitmap)).drawBitmap(baseBitmap, fitMatrix, paint);
		// The source bitmap is recycled right after drawing and must not be used afterwards; only
		// the fitted copy is returned.
		baseBitmap.recycle();
		
		return fitBitmap;
	}
	
	/**
	 * Scales by computeScale, capped at 1 unless allowUpscale is set, then centres the result. For
	 * example, 900x300 into 450x192 gives scale 0.5, a drawn size of 450x150, dx 0 and dy 21,
	 * while a 200x100 image stays at scale 1 with dx 125 and dy 46.
	 */
	private static final Matrix fitMatrix(int width, int height, int maxWidth,int maxHeight, int padding, boolean allowUpscale) {
		Matrix matrix = new Matrix();
		float s = computeScale(width, height, maxWidth, maxHeight, padding);
		if (!allowUpscale && (s > 1)) {
			s = 1;
		}
		matrix.postScale(s, s);
		int dx = (maxWidth - (int) (width * s)) / 2;
		int dy = (maxHeight - (int) (height * s)) / 2;
		// Translating after scaling keeps dx and dy in output pixels; if the translation came
		// first, the offsets would be scaled too.
		matrix.postTranslate(dx, dy);
		return matrix;
	}
	
	/**
	 * Used when the app has no task at all, and always ends in showBackgroundNotification. Any
	 * exception, including a missing or non-numeric openoption, is logged and no notification is
	 * shown.
	 */
	private void handleNotExecutedMessage(final Context context, final Bundle data) {
		try{
			Logger.debug("GCMIntentService onMessageNotExecuteStatus data=" + data);
			
			String openOption = data.getString("openoption");
			String openurl = "";
			String msg = data.getString("content");
			String pushNumber = data.getString("pushno");
			String bannerUrl = data.getString("bannerurl");
			// Only an empty content string skips the notification; a missing content value passes
			// this check.
			if(!"".equals(msg)) {
				String title = data.getString("title");
				Intent notifyIntent = new Intent(context, SplashActivity.class);
				notifyIntent.putExtra("gcm", true);
				// Option 1 sets NOTIFICATION_BOOKMARK, option 2 sets NOTIFICATION_NOTICE with the
				// openurl extra, and any other number passes along only pushno.
				switch (Integer.valueOf(openOption)) {
					case 1:
						notifyIntent.putExtra("NOTIFICATION_BOOKMARK", true);
						notifyIntent.putExtra("NOTIFICATION_PUSH_NO", pushNumber);
						showBackgroundNotification(context, msg,title, bannerUrl, notifyIntent);
						break;
					case 2:
						openurl = data.getString("openurl");
						notifyIntent.putExtra("NOTIFICATION_NOTICE", true);
						notifyIntent.putExtra("NOTIFICATION_NOTICE_URL", openurl);
						notifyIntent.putExtra("NOTIFICATION_PUSH_NO", pushNumber);
						// Only this path adds the "Notification" extra; option 2 in the background
						// handler leaves it out.
						notifyIntent.putExtra("Notification", true);
						showBackgroundNotification(context, msg,title, bannerUrl, notifyIntent);
						break;
					default:
						notifyIntent.putExtra("NOTIFICATION_PUSH_NO", pushNumber);
						showBackgroundNotification(context, msg,title, bannerUrl, notifyIntent);
						break;
				}
			}
		}catch(Exception e){
			Logger.error(e);
		}
	}
	
	/**
	 * Builds the notification for the background path, using the app name when the title is null
	 * or empty. setFlags overwrites any flags already on the intent with FLAG_ACTIVITY_CLEAR_TASK
	 * rather than adding to them.
	 */
	private void showNotification(Context context, final String msg, final String title, final String bannerUrl, final Intent intent) {
		String finalTitle = (title == null || "".equals(title)) ? context.getString(R.string.app_name) : title;
		long when = System.currentTimeMillis();
		Bitmap LargeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The request code is taken from the post time, so FLAG_CANCEL_CURRENT does not cancel
		// the PendingIntent of an earlier notification.
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) when, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setTicker(msg);
		builder.setContentTitle(finalTitle);
		builder.setContentText(msg);
		builder.setSmallIcon(R.drawable.status_bar_icon);
		builder.setLargeIcon(LargeIcon);
		builder.setWhen(when);
		builder.setContentIntent(contentIntent);
		builder.setAutoCancel(true);
		showStyledNotification(context, msg, finalTitle, bannerUrl, builder);
	}
	
	/**
	 * Without a banner URL, the message goes into an expandable big-text notification. Otherwise
	 * the banner becomes the big picture: the fitted bitmap first, or the loader's raw bitmap if
	 * fitting returned null. The title and message become the expanded title and summary.
	 */
	private void showStyledNotification(Context context, final String msg, final String title, final String bannerUrl, NotificationCompat.Builder builder) {
		if ("".equals(bannerUrl) || bannerUrl == null) {
			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
			style.bigText(msg);
			NotificationManager notifMgr = (NotificationManager)context.getSystemService("notification");
			notifMgr.notify(nextNotificationId(), style.build());
		} else {
			NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(builder);
			Bitmap bannerBitmap = loadBannerBitmap(bannerUrl);
			if (bannerBitmap != null) {
				style.bigPicture(bannerBitmap);
			} else {
				style.bigPicture(ImageLoader2.getInstance().loadBitmap(bannerUrl));
			}
			style.setBigContentTitle(title);
			style.setSummaryText(msg);
			NotificationManager notifMgr = (NotificationManager)context.getSystemService("notification");
			notifMgr.notify(nextNotificationId(), style.build());
		}
	}
	
	/**
	 * A missing or non-numeric count throws NumberFormatException, which is logged and ends the
	 * method. Only counts above zero are stored under actionappiconcount, so 0 or a negative value
	 * leaves the stored count unchanged.
	 */
	private void updateAppIconCount(final Bundle data) {
		int actionAppIconCount;
		try {
			actionAppIconCount = Integer.valueOf(data.getString("count"));
		} catch (NumberFormatException e) {
			Logger.error(e);
			return;
		}
		if (actionAppIconCount > 0) {
			AppPrefs.instance.put("actionappiconcount", Integer.valueOf(actionAppIconCount));
		}
	}
	
	/**
	 * Used when the app has a task but its process is not in the foreground. The extras logic
	 * matches handleNotExecutedMessage, but it ends in showNotification.
	 */
	private void handleBackgroundMessage(final Context context, final Bundle data) {
		try { 
			Logger.debug("GCMIntentService onMessageBackGroundStatus data=" + data);
			String title = data.getString("title");
			String openOption = data.getString("openoption");
			String openurl = "";
			String msg = data.getString("content");
			String pushNumber = data.getString("pushno");
			String bannerUrl = data.getString("bannerurl");
			if( !"".equals(msg) ){
				Intent notifyIntent = new Intent(context, SplashActivity.class);
				notifyIntent.putExtra("gcm", true);
				switch ( Integer.valueOf(openOption) ) {
					case 1:
						notifyIntent.putExtra("NOTIFICATION_BOOKMARK", true);
						notifyIntent.putExtra("NOTIFICATION_PUSH_NO", pushNumber);
						showNotification(context, msg, title, bannerUrl, notifyIntent);
						break;
					case 2:
						openurl = data.getString("openurl");
						notifyIntent.putExtra("NOTIFICATION_NOTICE", true);
						notifyIntent.putExtra("NOTIFICATION_NOTICE_URL", openurl);
						notifyIntent.putExtra("NOTIFICATION_PUSH_NO", pushNumber);
						showNotification(context, msg, title, bannerUrl, notifyIntent);
						break;
					default:
						notifyIntent.putExtra("NOTIFICATION_PUSH_NO", pushNumber);
						showNotification(context, msg, title, bannerUrl, notifyIntent);
						break;
			    }
		    }
		}catch(Exception e){
		    Logger.error(e);
		}
	}
	
	/**
	 * Differs from showNotification only in the launch flags: with CLEAR_TOP and SINGLE_TOP, an
	 * existing instance of the target activity has the activities above it removed and receives
	 * the intent instead of the task being cleared.
	 */
	private void showBackgroundNotification(Context context, final String msg, final String title, final String bannerUrl, final Intent intent) {
		String finalTitle = (title == null || "".equals(title)) ? context.getString(R.string.app_name) : title;
		long when = System.currentTimeMillis();
		Bitmap LargeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) when, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setTicker(msg);
		builder.setWhen(when);
		builder.setContentTitle(finalTitle);
		builder.setContentText(msg);
		builder.setSmallIcon(R.drawable.status_bar_icon);
		builder.setLargeIcon(LargeIcon);
		builder.setContentIntent(contentIntent);
		builder.setAutoCancel(true);
		showStyledNotification(context, msg, finalTitle, bannerUrl, builder);
	}
	
	/**
	 * While the app is in front, no notification is posted. PushHandler.showMessage gets the
	 * content with true for openoption 1 and false for any other value.
	 */
	private void handleForegroundMessage(Context context, final Bundle data) {
		try{
			Logger.debug("GCMIntentService onMessageForeGroundStatus data=" + data);
			String openOption = data.getString("openoption");
			String msg = data.getString("content");
			if(!"".equals(msg)) {
				switch (Integer.valueOf(openOption)) {
					case 1:
						Logger.debug("GCMIntentService onMessageForeGroundStatus 1");
						PushHandler.showMessage(context, msg, true);
						break;
					default:
						PushHandler.showMessage(context, msg, false);
						break;
				}
			}
		}catch(Exception e){
			Logger.error(e);
		}
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle data = intent.getExtras();
		// The icon count and the foreground/background split apply only to pushes that are not
		// from VeldeTix.
		if ( !VeldeTix.isFrescaNotification(intent) ) {
			// The icon count is stored before the state checks, so it is updated whatever state
			// the app is in.
			updateAppIconCount(data);
			savedContext = context;
			Logger.debug(UserInfo.pushToken);
			ActivityManager activityManager = (ActivityManager)context.getSystemService ("activity");
			// The app runs when it has a task (the list names only the app's own tasks), and it is
			// in front only when its process is the foreground process. The loop stops at the first
			// task of this package.
			List<ActivityManager.RunningTaskInfo> rt = activityManager.getRunningTasks (100);
			boolean running = false;
			boolean foreground = false;
			// If no task belongs to this package, running stays false and the not-running handler
			// is used; foreground is only checked once a matching task is found.
			for (int i=0; i<rt.size(); i++){
				ActivityManager.RunningTaskInfo info = rt.get(i);
				Logger.debug("GCMIntentService info.topActivity" + info.topActivity);
				if(info.topActivity.getPackageName().equals(context.getPackageName())){
					ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
					ActivityManager.getMyMemoryState(processInfo);
					foreground = processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
					running = true;
					break;
				}
		    }
			if(!running){
				//アプリ起動していない
				Logger.debug("GCMIntentService status not execute!!");
				handleNotExecutedMessage( context,data );
			}else{
				if(!foreground){
					//アプリはバックグランドで動いている
					Logger.debug("GCMIntentService status background!!");
					handleBackgroundMessage( context,data );
				}else{
					//アプリはフォアグランドで動いている
					Logger.debug("GCMIntentService status foreground!!");
					handleForegroundMessage(context, data);
				}
			}
		} else {
			String title = context.getString(R.string.app_name);
			long when = System.currentTimeMillis();
			
			// The counter goes up only for VeldeTix pushes.
			AppConfig.pushNotificationCount = AppConfig.pushNotificationCount + 1;
			// These are static fields, so the flags stay set for later VeldeTix notifications as
			// well.
			AFPushNotification.customPendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
			AFPushNotification.customIntentFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
			// The VeldeTix notification opens MainActivity, is titled with the app name and uses
			// the default sound, vibration and lights.
			AFPushNotification afPushNotification = VeldeTix.generateAFPushNotification(context, intent, MainActivity.class, title, R.drawable.ic_launcher, when);
			afPushNotification.setDefaults(Notification.DEFAULT_ALL);
			VeldeTix.showNotification(afPushNotification);
		}
	}
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// Leaves the retry decision to the library's default behaviour.
		return super.onRecoverableError(context, errorId);
	}
	
	/**
	 * Reports of messages dropped on the GCM side are ignored.
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
	}
	
	@Override
	public void b(Context context, String errorId) {
	}
	
	// 端末上でGCMへの登録が完了すると呼ばれる msg はregisterdTokenの値
	@Override
	protected void c(Context loc, final String msg) {
		Logger.info("GCMIntentService registerd token = " + msg);
		// The token goes to VeldeTix and into UserInfo.pushToken before AccountApi.registerDevice
		// runs, so anything that reads the field afterwards sees the new token.
		VeldeTix.handlePushRegistration(msg);
		UserInfo.pushToken = msg;
		savedContext = loc;
		//api側でデバイスを再登録
		AccountApi.registerDevice();
	}

	// 端末上でGCMへの登録を破棄した時に呼ばれる msg unregisterdTokenの値
	@Override
	protected void d(Context loc, final String msg) {
		// The VeldeTix registration is cleared and the old token sent for deletion only when this
		// check on the context passes; otherwise the callback does nothing.
		if (com.google.android.gcm.a_2.h(loc)) {
			Logger.info("GCMIntentService unregisterd token = " + msg);
			VeldeTix.handlePushRegistration(null);
			// API側で削除
			AccountApi.unregisterDevice(msg);
		}
	}
}
