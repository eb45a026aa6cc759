/*
 * Turns a push payload carried in an Intent's extras into an Android Notification whose tap opens
 * VeldeTixPushActivity. The constructor runs generateNotification, which reads the title, message,
 * ticker, click URL, token and two JSON blobs from the extras. It parses the notification settings
 * and an optional image template with Gson, then calls buildObj to assemble the Notification from
 * those fields. An invalid template setting drops the push back to the text-only template. The
 * overlay values (window type, visible mode, button texts) are stored and exposed through getters,
 * and a caller can attach an image with setImage and regenerate with rebuild.
 */
package com.veldetix.sdk.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager.LayoutParams;

import com.veldetix.ads.VeldeTixPushActivity;
import com.veldetix.sdk.util.AFResourceUtil;
import com.veldetix.sdk.util.AFUtility;
import com.google.gson.Gson;

import java.util.Arrays;

public class AFPushNotification {
	// Constants
	public static final String PUSH_TEMPLATE_TYPE_IMAGE = "image";
	/**
	 * Used as the fallback whenever template parsing or validation fails, and as the
	 * TemplateSetting default.
	 */
	public static final String PUSH_TEMPLATE_TYPE_TEXT_ONLY = "text_only";
	public static final String PUSH_LAYOUT_TYPE_OVERLAY = "overlay";
	/**
	 * Accepted view_type values; "phone" maps to TYPE_PRIORITY_PHONE and "alert" to
	 * TYPE_SYSTEM_ALERT in generateNotification, and anything else forces the text-only fallback.
	 */
	public static final String PUSH_IMAGE_VIEW_TYPE_ALERT = "alert";
	public static final String PUSH_IMAGE_VIEW_TYPE_PHONE = "phone";
	/**
	 * Accepted visible_mode values; any other string, or null, makes the template fall back to
	 * text only.
	 */
	public static final String PUSH_IMAGE_VIEW_MODE_ALWAYS = "always";
	public static final String PUSH_IMAGE_VIEW_MODE_LOCK_ONLY = "lock_only";
	public static final String PUSH_IMAGE_VIEW_MODE_WITHOUT_FULLSCREEN = "without_fullscreen";
	/**
	 * Image source values; only "local" is resolved to a Drawable while the object is constructed.
	 */
	public static final String PUSH_IMAGE_SRC_LOCAL = "local";
	public static final String PUSH_IMAGE_SRC_SERVER = "server";

	// Static Variables
	public static int customPendingFlags = -1;
	public static int customIntentFlags = -1;

	// Field
	private Notification notification;
	/**
	 * Falls back to the constructor's tickerText argument when the payload has no title.
	 */
	private String title;
	private String message;
	/**
	 * Holds the ticker from the payload, or the message when the payload's ticker is empty.
	 */
	private String tickerText = null;
	private int icon;
	private long when;
	private String clickUrl = null;
	private String pushToken = null;
	private int defaults;
	private Context context;
	private Class<?> targetClass;
	private Drawable image;
	private String notificationSettingJSON;
	private String templateJSON;
	private int pendingIntentFlags;
	private boolean isAutoCancelled;
	private int requestCode;
	private String template;
	private String layout;
	private String imageSourceType;
	private String imagePath;
	private String actionButtonText;
	private String closeButtonText;
	/**
	 * Stays at this default whenever the template is not "image"; a valid image template replaces
	 * it with TYPE_PRIORITY_PHONE or TYPE_SYSTEM_ALERT.
	 */
	private int imageWindowViewType = LayoutParams.TYPE_PHONE;
	private String imageWindowVisibleMode = PUSH_IMAGE_VIEW_MODE_LOCK_ONLY;
	private boolean isBackgroundCloseView = false;
	private boolean useBigPictureStyle = true;

	/**
	 * Gson target for the ad_fresca_notification_settings JSON, with field names used as the JSON
	 * keys; keys absent from the JSON keep these initial values because Gson uses the no-argument
	 * constructor.
	 */
	private static class NotificationSetting {
		public int pending_intent_flags = PendingIntent.FLAG_ONE_SHOT;
		public boolean auto_cancel_flag = true;
		public int defaults = 0;
		public int request_code = 0;
	}

	private static class TemplateSetting {
		public String template = PUSH_TEMPLATE_TYPE_TEXT_ONLY;
		public ImageViewSetting image_view_settings = null;

		/**
		 * Read only when template is "image"; if this object is null, the first access throws, and
		 * the push goes back to text only.
		 */
		private static class ImageViewSetting {
			public String layout = null;
			public String image_source = null;
			public String image_path = null;
			public String action_btn = null;
			public String close_btn = null;
			public String view_type = PUSH_IMAGE_VIEW_TYPE_ALERT;
			public String visible_mode = PUSH_IMAGE_VIEW_MODE_LOCK_ONLY;
			public boolean bg_close_flag = false;
			public boolean big_picture_style_flag = true;
		}
	}

	/**
	 * Everything, the Notification included, is built here, so every getter reflects the payload
	 * as soon as the object exists.
	 */
	public AFPushNotification(final Context ctx, final Intent intent,
			final Class<?> targetClass, final String tickerText,
			final int icon, final long when) {
		notification = generateNotification(ctx, intent, targetClass,
				tickerText, icon, when);
	}

	/**
	 * Reads the fields filled by generateNotification and produces a fresh Notification on each
	 * call; rebuild calls it again after setImage.
	 */
	@SuppressLint("NewApi")
	private Notification buildObj() {
		// Create PendingIntent
		final Intent notificationIntent = new Intent(context,
				VeldeTixPushActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an VeldeTixPushActivity already at the top and hands it
		// the new intent through onNewIntent.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The click URL, target class and token are delivered to VeldeTixPushActivity along with
		// the tap.
		notificationIntent.putExtra("ad_fresca_click_url", clickUrl);
		notificationIntent.putExtra("ad_fresca_target_class", targetClass);
		notificationIntent.putExtra("ad_fresca_push_token", pushToken);
		notificationIntent.setData(Uri.parse(notificationIntent
				.toUri(Intent.URI_INTENT_SCHEME)));
		// PendingIntents match on the intent and request code, not on extras. The string extras
		// are mirrored into the data URI, so pushes with different extras get separate
		// PendingIntents.
		final PendingIntent contentIntent = PendingIntent.getActivity(context,
				requestCode, notificationIntent, pendingIntentFlags);

		Notification notifi = null;
		try {
			// Get Notification.Builder
			Notification.Builder builder = (new Notification.Builder(context))
					.setContentTitle(title).setContentText(message)
					.setTicker(tickerText).setContentIntent(contentIntent)
					.setWhen(when).setSmallIcon(icon)
					.setAutoCancel(isAutoCancelled);

			// Zero leaves the builder's defaults untouched; a nonzero value is a bitmask of
			// Notification.DEFAULT_* flags.
			if (defaults != 0)
				builder = builder.setDefaults(defaults);

			// Setting : Image
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// BigPictureStyle needs both the flag and a loaded image; for a server image
				// before setImage, image is null and BigTextStyle is used.
				if (useBigPictureStyle & image != null) {
					final Bitmap bitmap = drawableToBitmap(image);
					final Notification.BigPictureStyle style = (new Notification.BigPictureStyle())
							.setBigContentTitle(title).bigPicture(bitmap)
							.setSummaryText(message);
					builder = builder.setStyle(style);
				} else {
					final Notification.BigTextStyle style = (new Notification.BigTextStyle())
							.setBigContentTitle(title).bigText(message);
					builder = builder.setStyle(style);
				}
			}

			notifi = builder.build();
		} catch (final Error e) {
			// The legacy path has no expanded style or picture; auto-cancel and defaults are
			// copied into the raw flags and defaults fields.
			notifi = new Notification(icon, message, when);
			notifi.setLatestEventInfo(context, title, message, contentIntent);

			if (isAutoCancelled)
				notifi.flags |= Notification.FLAG_AUTO_CANCEL;
			if (defaults != 0)
				notifi.defaults = defaults;
		}

		return notifi;
	}

	/**
	 * A BitmapDrawable yields its own backing bitmap; any other drawable is drawn into a new
	 * ARGB_8888 bitmap at its intrinsic size, so a drawable reporting -1 for width or height makes
	 * createBitmap throw.
	 */
	public static Bitmap drawableToBitmap(final Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Order matters: the payload strings come first, then the fallbacks, the notification settings
	 * and the template, with buildObj last because it reads all of those fields.
	 */
	@SuppressLint("NewApi")
	private Notification generateNotification(final Context ctx,
			final Intent intent, final Class<?> targetClass, String tickerText,
			final int icon, final long when) {
		this.context = ctx;
		this.targetClass = targetClass;

		title = AFUtility.getStringFromBundle(intent, "ad_fresca_title");
		message = AFUtility.getStringFromBundle(intent, "ad_fresca_message");
		this.tickerText = AFUtility
				.getStringFromBundle(intent, "ad_fresca_ticker");
		clickUrl = AFUtility.getStringFromBundle(intent, "ad_fresca_click_url");
		pushToken = AFUtility.getStringFromBundle(intent, "ad_fresca_push_token");
		notificationSettingJSON = AFUtility.getStringFromBundle(intent,
				"ad_fresca_notification_settings");
		templateJSON = AFUtility.getStringFromBundle(intent,
				"ad_fresca_template_settings");

		this.icon = icon;
		this.when = when;

		// These defaults stay in force when the settings JSON is absent or fails to parse.
		pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		isAutoCancelled = true;
		defaults = 0;
		requestCode = 0;

		// The tickerText parameter, not the field, is used here; for example, an empty
		// ad_fresca_title with an argument of "Sale" gives the title "Sale".
		if (title == null || title.length() == 0)
			title = tickerText;
		// Example: with no ad_fresca_ticker and the message "50% off", the ticker becomes "50%
		// off".
		if (this.tickerText == null || this.tickerText.length() == 0)
			this.tickerText = message;

		// A parse failure is swallowed, leaving the values set just above.
		if (notificationSettingJSON != null) {
			try {
				final NotificationSetting setting = (new Gson()
						.fromJson(notificationSettingJSON,
								NotificationSetting.class));
				pendingIntentFlags = setting.pending_intent_flags;
				isAutoCancelled = setting.auto_cancel_flag;
				defaults = setting.defaults;
				requestCode = setting.request_code;
			} catch (final Exception e) {
			}
		}

		// Whatever pending_intent_flags the JSON supplied is replaced here: customPendingFlags is
		// used when it is not -1, and FLAG_UPDATE_CURRENT otherwise.
		if (customPendingFlags != -1)
			pendingIntentFlags = customPendingFlags;
		else
			pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;

		// Each failed check throws, and the catch below resets template to text only; fields
		// assigned before the failing check keep their values.
		try {
			if (templateJSON == null) {
				throw new Exception("Template JSON is null");
			}
			final TemplateSetting setting = (new Gson().fromJson(
					templateJSON, TemplateSetting.class));

			template = setting.template;
			String[] templates = new String[] { PUSH_TEMPLATE_TYPE_TEXT_ONLY,
					PUSH_TEMPLATE_TYPE_IMAGE };
			// Only "text_only" and "image" pass; a text_only template skips the whole image block.
			if (template == null || !Arrays.asList(templates).contains(template)) {
				throw new Exception("Invalid template");
			}
			if (template.equals(PUSH_TEMPLATE_TYPE_IMAGE)) {
				layout = setting.image_view_settings.layout;
				String[] layouts = new String[] { PUSH_LAYOUT_TYPE_OVERLAY };
				if (layout == null || !Arrays.asList(layouts).contains(layout))
					throw new Exception("Invalid layout");

				imageSourceType = setting.image_view_settings.image_source;
				String[] imageSources = new String[] {
						AFPushNotification.PUSH_IMAGE_SRC_LOCAL,
						AFPushNotification.PUSH_IMAGE_SRC_SERVER };
				if (imageSourceType == null
						|| !Arrays.asList(imageSources).contains(imageSourceType))
					throw new Exception("Invalid imageSourceType");

				// A null view_type throws NullPointerException, and the same catch turns it into
				// the text-only fallback.
				if (setting.image_view_settings.view_type
						.equals(AFPushNotification.PUSH_IMAGE_VIEW_TYPE_PHONE)) {
					imageWindowViewType = LayoutParams.TYPE_PRIORITY_PHONE;
				} else if (setting.image_view_settings.view_type
						.equals(AFPushNotification.PUSH_IMAGE_VIEW_TYPE_ALERT)) {
					imageWindowViewType = LayoutParams.TYPE_SYSTEM_ALERT;
				} else {
					throw new Exception("Invalid imageWindowViewType");
				}

				imageWindowVisibleMode = setting.image_view_settings.visible_mode;
				String[] visibleModes = new String[] {
						AFPushNotification.PUSH_IMAGE_VIEW_MODE_LOCK_ONLY,
						AFPushNotification.PUSH_IMAGE_VIEW_MODE_WITHOUT_FULLSCREEN,
						AFPushNotification.PUSH_IMAGE_VIEW_MODE_ALWAYS };
				if (imageWindowVisibleMode == null
						|| !Arrays.asList(visibleModes).contains(
								imageWindowVisibleMode))
					throw new Exception("Invalid imageWindowVisibleMode");

				imagePath = setting.image_view_settings.image_path;
				if (imagePath == null || imagePath.length() == 0)
					throw new Exception("Invalid imagePath");
				// Only local images are resolved now; a server path stays in imagePath, and image
				// remains null until setImage is called.
				if (imageSourceType.equals(AFPushNotification.PUSH_IMAGE_SRC_LOCAL)) {
					image = AFResourceUtil.getDrawableFromLocalResources(
							context, imagePath);
					if (image == null)
						throw new Exception("Invalid local image");
				}

				actionButtonText = setting.image_view_settings.action_btn;
				closeButtonText = setting.image_view_settings.close_btn;

				this.isBackgroundCloseView = setting.image_view_settings.bg_close_flag;
				this.useBigPictureStyle = setting.image_view_settings.big_picture_style_flag;
			}
		} catch (final Exception e) {
			template = PUSH_TEMPLATE_TYPE_TEXT_ONLY;
		}

		return buildObj();
	}

	public String getActionButtonText() {
		return actionButtonText;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getCloseButtonText() {
		return closeButtonText;
	}

	/**
	 * Read from the built Notification, so it returns the PendingIntent created by the latest
	 * buildObj.
	 */
	public PendingIntent getContentIntent() {
		return this.getNotification().contentIntent;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Reads the built notification, which setDefaults keeps in step with the field.
	 */
	public int getDefaults() {
		return notification.defaults;
	}

	public int getIcon() {
		return icon;
	}

	public Drawable getImage() {
		return image;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getImageSourceType() {
		return imageSourceType;
	}

	int getImageWindowViewType() {
		return imageWindowViewType;
	}

	String getImageWindowVisibleMode() {
		return imageWindowVisibleMode;
	}

	public String getMessage() {
		return message;
	}

	public Notification getNotification() {
		return notification;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public Uri getSoundUri() {
		return notification.sound;
	}

	String getTemplate() {
		return template;
	}

	public String getTickerText() {
		return tickerText;
	}

	public String getTitle() {
		return title;
	}

	public long getWhen() {
		return when;
	}

	public boolean isAutoCancelled() {
		return isAutoCancelled;
	}

	boolean isBackgroundCloseView() {
		return isBackgroundCloseView;
	}

	/**
	 * Replaces the Notification with a fresh build from the current fields, for example after
	 * setImage; a sound set on the old object is lost.
	 */
	void rebuild() {
		notification = buildObj();
	}

	/**
	 * Updates both the field and the live Notification, so the value also survives rebuild.
	 */
	public void setDefaults(final int defaults) {
		this.defaults = defaults;
		notification.defaults = defaults;
	}

	void setImage(final Drawable image) {
		this.image = image;
	}

	/**
	 * Only the built Notification is changed, and buildObj never sets sound, so this must be
	 * called again after rebuild.
	 */
	public void setSound(final Uri sound) {
		notification.sound = sound;
	}
}
