package jp.drasavia;

import android.app.ActivityManager;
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
import androidx.core.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;

import jp.drasavia.GCM.CommonUtilities;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.ui.activity.SplashActivity;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.utils.DebugUtil;

import tw.drasavia.R;

/**
 * The Class GCMIntentService.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/** The m context. */
	Context mContext = null;

	/**
	 * Instantiates a new gCM intent service.
	 */
	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onRegistered(android.content.Context, java.lang.String)
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		DebugUtil.d("GCMIntentService registerd token = "+registrationId);
		// The id is stored before setGCMDeviceToken, which takes no arguments.
		GlobalInfoUser.registrationId = registrationId;
		mContext = context;
		DebugUtil.v("setGCMDeviceTokenAccessToken 2:"+GlobalInfoUser.accessToken);

		ApiUtil.getIns().setGCMDeviceToken();
	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onUnregistered(android.content.Context, java.lang.String)
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {

		// The server is told to remove the token only when the registrar marks this device as
		// registered on the server.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			DebugUtil.d("GCMIntentService unregisterd token = "+registrationId);
			ApiUtil.getIns().removeGCMDeviceToken(registrationId);
		}
	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onMessage(android.content.Context, android.content.Intent)
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle data = intent.getExtras();
		mContext = context;
		DebugUtil.v(GlobalInfoUser.registrationId);
		List<ActivityManager.RunningTaskInfo> taskinfoList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(100);

		boolean isExe = false;
		boolean isForeGround = false;
		// The app runs when it has a task (the list names only the app's own tasks), and it is on
		// screen only when its process is the foreground process. The loop stops at the first task
		// of this package.
		for(int i = 0; i < taskinfoList.size() && !isExe; i++){
			ActivityManager.RunningTaskInfo info = taskinfoList.get(i);
			DebugUtil.v("GCMIntentService info.topActivity"+info.topActivity);
			if(info.topActivity.getPackageName().equals(context.getPackageName())){
				isExe = true;
				ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
				ActivityManager.getMyMemoryState(processInfo);
				isForeGround = processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}


		// The three branches differ only in how the push is shown: not running, running behind
		// another app, or on screen.
		if(!isExe){
			DebugUtil.v("GCMIntentService status not execute!!");
			onMessageNotExecuteStatus(context,data);
		}else if(!isForeGround){
			DebugUtil.v("GCMIntentService status background!!");
			onMessageBackGroundStatus(context,data);
		}else{
			DebugUtil.v("GCMIntentService status foreground!!");
			onMessageForeGroundStatus(context,data);
		}
	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onDeletedMessages(android.content.Context, int)
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onError(android.content.Context, java.lang.String)
	 */
	@Override
	public void onError(Context context, String errorId) {
	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onRecoverableError(android.content.Context, java.lang.String)
	 */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * On message not execute status.
	 *
	 * @param context the context
	 * @param data the data
	 */
	private void onMessageNotExecuteStatus(Context context,Bundle data){
		try {
			DebugUtil.v("GCMIntentService onMessageNotExecuteStatus data="+data);

			String openoption = data.getString("openoption");
			String content = data.getString("content");
			String pushno = data.getString("pushno");
			String imageUrl = data.getString("bannerurl");

			if(pushno != null){
				// Only the last push number is kept in "push.dat", so a repeat of that same number
				// is dropped. Messages without a pushno are never checked or recorded.
				if(PreferenceManager.instance.pref("push.dat").getString("pushno", "").equals(pushno)){
					return;
				}
				PreferenceManager.instance.pref("push.dat").setString("pushno", pushno).save();
			}

			String title = data.getString("title");

			Intent intent = new Intent(context, SplashActivity.class);
			intent.putExtra("gcm", true);

			// A missing or non-numeric openoption throws here. The catch below logs it and no
			// notification is posted.
			switch(Integer.valueOf(openoption)){
				case 1:
					intent.putExtra("NOTIFICATION_BOOKMARK", true);
					intent.putExtra("NOTIFICATION_PUSH_NO", pushno);
					generateNotificationNotExit(context, content, title,imageUrl,intent);
					break;
				case 2:
					String openurl = data.getString("openurl");
					intent.putExtra("NOTIFICATION_NOTICE",true);
					intent.putExtra("NOTIFICATION_NOTICE_URL",openurl);
					intent.putExtra("NOTIFICATION_PUSH_NO", pushno);
					intent.putExtra("Notification",true);
					generateNotificationNotExit(context, content, title,imageUrl,intent);
					break;
				default:
					intent.putExtra("NOTIFICATION_PUSH_NO", pushno);
					generateNotificationNotExit(context, content, title,imageUrl,intent);
				break;
			}
		} catch(Exception error) {
			DebugUtil.v(error);
		}
	}

	/**
	 * On message back ground status.
	 *
	 * @param context the context
	 * @param data the data
	 */
	private void onMessageBackGroundStatus(Context context,Bundle data){
		try {
			DebugUtil.v("GCMIntentService onMessageBackGroundStatus data="+data);
			String title = data.getString("title");
			String openoption = data.getString("openoption");
			String content = data.getString("content");
			String pushno = data.getString("pushno");
			String imageUrl = data.getString("bannerurl");

			if(pushno != null){
				if(PreferenceManager.instance.pref("push.dat").getString("pushno", "").equals(pushno)){
					return;
				}
				PreferenceManager.instance.pref("push.dat").setString("pushno", pushno).save();
			}

			Intent intent = new Intent(context, SplashActivity.class);
			intent.putExtra("gcm", true);
			switch(Integer.valueOf(openoption)){
				// Option 1 opens the bookmark view, and option 2 opens a notice at openurl. Any
				// other value only carries the push number.
				case 1:
					intent.putExtra("NOTIFICATION_BOOKMARK", true);
					intent.putExtra("NOTIFICATION_PUSH_NO", pushno);
					generateNotificationRunOnBackground(context, content, title,imageUrl,intent);
					break;
				case 2:
					String openurl = data.getString("openurl");
					intent.putExtra("NOTIFICATION_NOTICE",true);
					intent.putExtra("NOTIFICATION_NOTICE_URL",openurl);
					intent.putExtra("NOTIFICATION_PUSH_NO", pushno);
					generateNotificationRunOnBackground(context, content, title,imageUrl,intent);
					break;
				default:
					intent.putExtra("NOTIFICATION_PUSH_NO", pushno);
					generateNotificationRunOnBackground(context, content, title,imageUrl,intent);
				break;
			}
		} catch(Exception error) {
			DebugUtil.v(error);
		}
	}

	/**
	 * On message fore ground status.
	 *
	 * @param context the context
	 * @param data the data
	 */
	private void onMessageForeGroundStatus(Context context,Bundle data){
		try {
			DebugUtil.v("GCMIntentService onMessageForeGroundStatus data="+data);
			String openoption = data.getString("openoption");
			String content = data.getString("content");
			String pushno = data.getString("pushno");

			if(pushno != null){
				if(PreferenceManager.instance.pref("push.dat").getString("pushno", "").equals(pushno)){
					return;
				}
				PreferenceManager.instance.pref("push.dat").setString("pushno", pushno).save();
			}


			// In the foreground no status-bar notification is posted. The message goes to
			// CommonUtilities, and only openoption 1 passes true.
			switch(Integer.valueOf(openoption)){
				case 1:
					DebugUtil.v("GCMIntentService onMessageForeGroundStatus 1");
					CommonUtilities.displayMessage(context,content, true);
					break;
				default:
					CommonUtilities.displayMessage(context,content, false);
				break;
			}
		} catch(Exception error) {
			DebugUtil.v(error);
		}
	}

	/**
	 * Generate notification run on background.
	 *
	 * @param context the context
	 * @param message the message
	 * @param title the title
	 * @param imageUrl the image url
	 * @param notificationIntent the notification intent
	 */
	@SuppressWarnings("deprecation")
	private void generateNotificationRunOnBackground(Context context, String message, String title,String imageUrl,Intent notificationIntent){
		// A null or empty title falls back to the app name.
		if(title == null || "".equals(title)){
			title = context.getString(R.string.app_name);
		}

		final long when = System.currentTimeMillis();
		final int icon = R.drawable.status_bar_icon;

		Bitmap ic_launcher = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

		// setFlags replaces all earlier flags. A tap from a background push clears the existing
		// task before SplashActivity starts.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// Request code 0 with FLAG_CANCEL_CURRENT cancels the pending intent of the previous
		// notification before this one is built.
		final PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setTicker(message);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setSmallIcon(icon);
		builder.setLargeIcon(ic_launcher);
		builder.setWhen(when);
		builder.setContentIntent(intent);
		builder.setAutoCancel(true);
		settingNotificationStyle(context,message,title,imageUrl,builder);
	}

	/**
	 * Setting notification style.
	 *
	 * @param context the context
	 * @param message the message
	 * @param title the title
	 * @param imageUrl the image url
	 * @param builder the builder
	 */
	@SuppressWarnings("null")
	private void settingNotificationStyle(Context context,String message, String title,String imageUrl,NotificationCompat.Builder builder){
		// A non-empty banner URL gives a big-picture notification. Otherwise the message is shown
		// as expanded big text.
		if(!"".equals(imageUrl) && imageUrl!=null){
			NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(builder);
			Bitmap bitmap =  getBigPicture(imageUrl);

			// If there is no scaled banner, the image is loaded again and shown at its own size.
			if(bitmap != null){
				bigPictureStyle.bigPicture(bitmap);
			}else{
				bigPictureStyle.bigPicture(ListImageLoader.getInstance().loadImageSync(imageUrl));
			}

			bigPictureStyle.setBigContentTitle(title);
			bigPictureStyle.setSummaryText(message);
			final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The id is always 0, so each new push replaces the notification already shown instead
			// of stacking.
			manager.notify(0, bigPictureStyle.build());
		}else{
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
			bigTextStyle.bigText(message);
			final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(0,bigTextStyle.build());
		}
	}


	/**
	 * Generate notification not exit.
	 *
	 * @param context the context
	 * @param message the message
	 * @param title the title
	 * @param imageUrl the image url
	 * @param notificationIntent the notification intent
	 */
	@SuppressWarnings("deprecation")
	private void generateNotificationNotExit(Context context, String message, String title,String imageUrl,Intent notificationIntent){
		if(title == null || "".equals(title)){
			title = context.getString(R.string.app_name);
		}

		final long when = System.currentTimeMillis();
		final int icon = R.drawable.status_bar_icon;

		Bitmap ic_launcher = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// When the app is not running, the tap reuses an existing SplashActivity on top instead of
		// clearing the task.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);

		final PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setTicker(message);
		builder.setWhen(when);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setSmallIcon(icon);
		builder.setLargeIcon(ic_launcher);
		builder.setContentIntent(intent);
		builder.setAutoCancel(true);
		settingNotificationStyle(context,message,title,imageUrl,builder);
	}

	/**
	 * Gets the big picture.
	 *
	 * @param path the path
	 * @return the big picture
	 */
	private Bitmap getBigPicture(String path){
		WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        float density  = metrics.scaledDensity;

        // The banner box is 450 x 192 scaled by scaledDensity. At 2.0 it is 900 x 384 pixels.
        int dstWidth = (int) (450 * density);
        int dstHeight = (int) (192 * density);


		final Bitmap bmp = ListImageLoader.getInstance().loadImageSync(path);
		if(bmp == null){
			return null;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// Magnify is off, so the image is shrunk to fit but never enlarged. The uncovered area of
		// the ARGB_8888 result stays transparent.
		final Matrix mtx = getMatrix(w,h,dstWidth,dstHeight,0,false);

		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		Bitmap result = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bmp, mtx, paint);
		// The source is recycled once it has been drawn. Only the scaled copy is handed on.
		bmp.recycle();
		return result;
	}

	 /**
 	 * Gets the matrix.
 	 *
 	 * @param sw the sw
 	 * @param sh the sh
 	 * @param pw the pw
 	 * @param ph the ph
 	 * @param padding the padding
 	 * @param enableMagnify the enable magnify
 	 * @return the matrix
 	 */
 	private static final Matrix getMatrix(int sw,int sh,int pw,int ph,int padding,boolean enableMagnify){
        float scale = getMaxScaleToParent(sw,sh, pw, ph, padding);

        if(!enableMagnify && scale > 1.0f){
        	scale = 1.0f;
        }
        Matrix mat = new Matrix();
        mat.postScale(scale, scale);

        // 中央に配置
        mat.postTranslate((pw - (int) (sw * scale)) / 2,(ph - (int) (sh * scale)) / 2);

        return mat;
	}

    /**
     * Gets the max scale to parent.
     *
     * @param sw the sw
     * @param sh the sh
     * @param pw the pw
     * @param ph the ph
     * @param padding the padding
     * @return the max scale to parent
     */
    private static final float getMaxScaleToParent(int sw,int sh,int pw,int ph,int padding){
        // The padding is subtracted once per axis, not once per side.
        float s1 = (float) (pw - (padding))/ sw;
        float s2 = (float) (ph - (padding))/ sh;
        // The smaller ratio makes the whole image fit inside the box. For 1200 x 600 into 900 x
        // 384, s1 is 0.75 and s2 is 0.64, so the scale is 0.64.
        return Math.min(s1, s2);
    }
 }
