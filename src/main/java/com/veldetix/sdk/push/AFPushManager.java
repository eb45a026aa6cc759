/*
 * Turns incoming push intents into system notifications and keeps the device's push registration
 * id in step between memory and shared preferences. Baidu-delivered messages carry their data as a
 * JSON string under "message_string". They are unpacked into a fresh Intent with the same bundle
 * keys as direct messages before an AFPushNotification is built. showNotification chooses a path
 * by template: "text_only" posts straight through NotificationManager, while "image" either takes
 * that path directly or first downloads the bitmap on the packet processor's executor and returns
 * to the main looper. A lazily created singleton holds the token, the registration id and the
 * retry timer and count that requestRegistration, requestRegistrationAfter and
 * cancelRegistrationRequest share.
 */
package com.veldetix.sdk.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFImageDownloadPacket;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.AFSharedPreference;
import com.veldetix.sdk.util.AFTimer;
import com.veldetix.sdk.util.AFUtility;
import com.veldetix.sdk.view.AFActivityManager;
import com.veldetix.sdk.view.AFImagePushView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

public class AFPushManager {
	public static class AFPushToken {
		public int push_notification_id;
		public int push_notification_content_id;
	}
	
    /**
     * Created on first use by getInstance; every static accessor reads and writes through this one
     * object, so the token and registration id are process-wide.
     */
    private static AFPushManager instance = null;
    
    public static final String PUSH_MESSAGE_BUNDLE_KEY = "ad_fresca_message";
    public static final String PUSH_CLICK_URL_BUNDLE_KEY = "ad_fresca_click_url";
    public static final String PUSH_TITLE_BUNDLE_KEY = "ad_fresca_title";
    /**
     * The presence of this key marks an intent as belonging to this SDK: isFrescaNotification
     * checks it as a direct extra, and the Baidu path checks it inside the decoded JSON map.
     */
    public static final String PUSH_TOKEN_BUNDLE_KEY = "ad_fresca_push_token";
    public static final String PUSH_REG_ID_KEY = "ad_fresca_push_registration_id";
    
    public static final String PUSH_TARGET_CLASS_BUNDLE_KEY = "ad_fresca_target_class";
    public static final String PUSH_NOTIFICATION_SETTING_BUNDLE_KEY = "ad_fresca_notification_settings";
    public static final String PUSH_TEMPLATE_SETTING_BUNDLE_KEY = "ad_fresca_template_settings";
    public static final String PUSH_TICKER_BUNDLE_KEY = "ad_fresca_ticker";
    
    public static final String PUSH_CUSTOM_VALUE_BUNDLE_KEY = "ad_fresca_custom_values";

    private String pushToken = null;
    /**
     * Starts as the string "null" rather than Java null; the getters treat null, empty and "null"
     * alike as "no id" and then fall back to shared preferences.
     */
    private String pushRegistrationId = "null";
    
    /**
     * Baidu delivers the whole payload as one JSON object string under this extra;
     * generateAFPushNotification copies its fields into ordinary extras.
     */
    public static final String PUSH_BAIDU_EXTRA_PUSH_MESSAGE_STRING = "message_string";
    public static final String PUSH_BAIDU_EXTRA_CONTENT = "content";
    
    /**
     * A direct token extra is enough; only when it is absent is the Baidu JSON payload parsed and
     * searched for the same key.
     */
    public static boolean isFrescaNotification(Intent intent) {
    	if(AFUtility.getStringFromBundle(intent, PUSH_TOKEN_BUNDLE_KEY) != null) {
    		return true;
        }
    	return isBaiduFrescaNotification(intent);
    }
    
    private static boolean isBaiduFrescaNotification(Intent intent) {
    	if(AFUtility.getStringFromBundle(intent, PUSH_BAIDU_EXTRA_PUSH_MESSAGE_STRING) != null) {
    		String msg = AFUtility.getStringFromBundle(intent, PUSH_BAIDU_EXTRA_PUSH_MESSAGE_STRING);
    		Map<String, String> map = null;
    		// A payload that Gson cannot parse becomes an empty map, so containsKey answers false
    		// instead of the exception escaping.
    		try {
    			Gson gson = new Gson();
    			map = gson.fromJson(msg, new TypeToken<Map<String, String>>(){}.getType());
    		} catch(Exception e) {
    			map = new HashMap<String, String>();
    		}
    		if(map.containsKey(PUSH_TOKEN_BUNDLE_KEY)) {
    			return true;
    		}
    	}
    	return false;
    }

	/**
	 * A null intent clears the id, which is stored as the "null" marker. Only a "method_bind"
	 * result with error code 0 is parsed: the content bytes hold JSON whose response_params supply
	 * channel_id and user_id. These are re-serialized by Gson into a two-key JSON object and
	 * stored as the registration id. Parse failures and bind errors are only logged and leave the
	 * current id unchanged.
	 */
	public static void handleBaiduPushRegistration(Intent intent) {
		if(intent == null) {
			setPushRegistrationId(null);
			return;
		}
		String method = intent.getStringExtra("method");
		// The code is read from the "error_msg" extra and defaults to 0, so an intent without that
		// extra is treated as a successful bind.
		int errorCode = intent.getIntExtra("error_msg", 0);
		String content = "";
		if(intent.getByteArrayExtra("content") != null)
			content = new String(intent.getByteArrayExtra("content"));
		
		if (method.equals("method_bind") && errorCode == 0) {
			try {
				JSONObject jsonContent = new JSONObject(content);
				JSONObject params = jsonContent.getJSONObject("response_params");
				String channelId = params.getString("channel_id");
				String userId = params.getString("user_id");
				if(userId != null && channelId != null) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("user_id", userId);
					map.put("channel_id", channelId);
					
					Gson gson = new Gson();
					String json = gson.toJson(map);
					setPushRegistrationId(json);
					AFLogger.d("BaiduPush Bind Done! : " + json);
				}
			} catch (Exception e) {
				AFLogger.w_ex("BaiduPush could not parse json infos with following error=" + e + ", content=" + content);
			}
		} else {
			AFLogger.w_ex("BaiduPush could not bind its service with following error: errorCode=" + errorCode + ", content=" + content);
		}
	}
    
    public static String getPushToken() {
        AFPushManager manager = getInstance();
        return manager.pushToken;
    }

    public static void setPushToken(String token) {
        AFPushManager manager = getInstance();
        manager.pushToken = token;
    }

    /**
     * Null or empty input is normalized to the "null" marker. The change callback and the
     * preference write happen only when an application context exists and the id differs from
     * getPushRegistrationId, which may return the stored value. Example: with "abc" already stored
     * and "abc" passed in, only the memory field is set. The field is assigned before
     * AFGlobal.onPushRegistrationChanged, so a real new id is already readable through the getter
     * there; preferences are written afterwards.
     */
    public static void setPushRegistrationId(String pushId) {
        if(pushId == null || pushId.length() == 0)
            pushId = "null";

        Context context = AFActivityManager.getInstance().getApplicationContext();
        if(context != null && !pushId.equals(getPushRegistrationId())) {
        	AFLogger.d("id=" + pushId + ", old_id=" + getPushRegistrationId());
            AFPushManager manager = getInstance();
            manager.pushRegistrationId = pushId;
            AFGlobal.onPushRegistrationChanged();
            AFSharedPreference.putString(context, PUSH_REG_ID_KEY, pushId);
        } else {
            AFPushManager manager = getInstance();
            manager.pushRegistrationId = pushId;
        }

        if(AFConfig.isTestMode()) {
            AFLogger.i_ex("setPushRegistrationIdentifier() with " + pushId);
        }
    }

    /**
     * Memory wins when it holds a real id; otherwise the stored preference is used. A missing or
     * empty result becomes "null", so this never returns Java null.
     */
    public static String getPushRegistrationId() {
        AFPushManager manager = getInstance();
		String pushId = manager.pushRegistrationId;
		Context context = AFActivityManager.getInstance().getApplicationContext();
		if((pushId == null || pushId.equals("null")) && context != null) {
			pushId = AFSharedPreference.getString(context, PUSH_REG_ID_KEY);
		}
		if (pushId == null || pushId.length() == 0) {
			pushId = "null";
		}
		return pushId;
	}

    /**
     * Because getPushRegistrationId never returns null or empty, this is true exactly when the id
     * is anything other than the "null" marker.
     */
    public static boolean hastPushRegistrationId() {
        String regId = AFPushManager.getPushRegistrationId();
        return regId != null && regId.length() != 0 && !regId.equals("null");
    }
    
    /**
     * Copies only in one direction, from memory to preferences, and only for a real id that
     * differs from the stored one. Example: memory "abc" and nothing stored writes "abc"; memory
     * "null" writes nothing.
     */
    public static void validatePushRegistration() {
		Context context = AFActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			AFPushManager manager = getInstance();
			String memId = manager.pushRegistrationId;
			String sharedId = AFSharedPreference.getString(context, PUSH_REG_ID_KEY);
			if(memId != null && !memId.equals("null") && !memId.equals(sharedId)) {
                AFSharedPreference.putString(context, PUSH_REG_ID_KEY, memId);
            }
		}
    }

    /**
     * Templates other than "text_only" and "image", and image source types other than "local" and
     * "server", show nothing. For "server" the download blocks, so it runs on the packet
     * processor's executor; the Handler bound to the main looper brings the result back to the
     * main thread. The test-mode log runs after dispatch, not after a server download completes,
     * and any exception it raises is swallowed.
     */
    public static void showNotification(AFPushNotification notification) {
    	Context context = notification.getContext();
        if (notification.getTemplate().equals("text_only")) {
        	showTextNotification(notification);
        } else if (notification.getTemplate().equals("image")) {
        	if(notification.getImageSourceType().equals("local")) {
    			checkAndShowImpageNotification(notification, context);
        	} else if(notification.getImageSourceType().equals("server")) {
        		Handler handler = new Handler(notification.getContext().getMainLooper());
        		AFHttpPacketProcessor.getInstance().getExecutorService().execute(
        			new AFImageDownloadThread(notification, context, handler)
        		);
        	}
        }
        
        if(AFConfig.isTestMode()) {
            try {
                AFLogger.i_ex("showNotification() with \"" + notification.getMessage() + "\"");
            } catch(Exception e) {
            }
        }
    }

    /**
     * Both image branches end here; the notification is posted through showTextNotification.
     */
    static void checkAndShowImpageNotification(AFPushNotification notification, Context wndContext) {
    	showTextNotification(notification);
	}
    
    /**
     * Blocking fetch, bounded by the configured content timeout; it is run from
     * AFImageDownloadThread on an executor thread. A null bitmap or any exception sets the image
     * to null, so the next step never sees an image from an earlier attempt.
     */
    static void downloadImageResource(AFPushNotification notification, Context wndContext) {
        try {
        	String imagePath = notification.getImagePath();
        	AFImageDownloadPacket packet = new AFImageDownloadPacket(imagePath, false);
        	packet.setTimeout(AFConfig.getContentTimeoutInterval());
        	AFHttpPacketProcessor.getInstance().processPacket(packet);
        	Bitmap bitmap = packet.getBitmap();
        	if(bitmap != null) {
            	notification.setImage(new BitmapDrawable(wndContext.getResources(), bitmap));
        	} else {
        		notification.setImage(null);
        	}
        } catch(Exception e) {
        	notification.setImage(null);
        }
	}
    
	/**
	 * Builds the overlay on the main looper; if anything there throws, the error is logged and the
	 * ordinary system notification is posted instead.
	 */
	private static void showImageNotification(final AFPushNotification notification) {
    	Handler handler = new Handler(notification.getContext().getMainLooper());
    	handler.post(new Runnable() {@Override public void run() {
    		try {
    	    	implShowImageNotification(notification);
    		} catch(Exception e) {
    			AFLogger.e_ex(e.getMessage());
    			showTextNotification(notification);
    		}
    	}});
	}

	private static void showImageNotificationWhenFullScreenMode(final AFPushNotification notification) {
    	Handler handler = new Handler(notification.getContext().getMainLooper());
    	handler.post(new Runnable() {@Override public void run() {
    		implShowImageNotificationWhenFullScreenMode(notification);
    	}});
	}
	
    /**
     * Always uses notification id 0, so each notification posted here replaces the previous one
     * from this code. Failures are logged and not rethrown.
     */
    static void showTextNotification(AFPushNotification notification) {
        try {
            NotificationManager nm = (NotificationManager) notification.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(0, notification.getNotification());
        } catch(Exception e) {
            AFLogger.e_ex(e.getMessage());
        }
    }
    
    /**
     * Builds a full-screen AFImagePushView window using the window type the notification supplies.
     * Each way of dismissing it hides the view and, when call-state listening was started, stops
     * that listener: the action button, the close button, and the background if the notification
     * enables it. The action button then also fires the content PendingIntent, ignoring a
     * cancelled one.
     */
    private static void implShowImageNotification(final AFPushNotification notification) {
        final Context context = notification.getContext();
    	final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final AFImagePushView pushView = new AFImagePushView(context);
    	
        final AFPhoneStateListener listener = new AFPhoneStateListener(pushView, wm, tm);

        // PHONE_TYPE_NONE means the device has no telephony radio. The listener is registered only
        // otherwise, and each dismiss path checks this same flag before unregistering.
        final boolean isListenPhoneState = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        
        int windowViewType;
        
        pushView.setImage(notification.getImage());
        pushView.setTitle(notification.getTitle());
        pushView.setMessage(notification.getMessage());
        pushView.setActionTitle(notification.getActionButtonText());
        pushView.setCloseTitle(notification.getCloseButtonText());
        pushView.setActonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushView.hide(wm);
				if(isListenPhoneState) {
					tm.listen(listener, PhoneStateListener.LISTEN_NONE);
				}
				
				PendingIntent contentUrl = notification.getContentIntent();
				try {
					contentUrl.send();
				} catch (PendingIntent.CanceledException e) {
				}
			}
        });
        pushView.setCloseOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushView.hide(wm);
				if(isListenPhoneState) {
					tm.listen(listener, PhoneStateListener.LISTEN_NONE);
				}
			}
        });
        
        if(notification.isBackgroundCloseView()) {
            pushView.setBackgroundOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				pushView.hide(wm);
    				if(isListenPhoneState) {
    					tm.listen(listener, PhoneStateListener.LISTEN_NONE);
    				}
    			}
            });
        }

    	windowViewType = notification.getImageWindowViewType();
    	// Not focusable, so key input keeps going to the app underneath while the overlay is
    	// visible.
    	WindowManager.LayoutParams params = new WindowManager.LayoutParams(
    		WindowManager.LayoutParams.FILL_PARENT,
    		WindowManager.LayoutParams.FILL_PARENT,
    		windowViewType,
    		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
    		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
        	PixelFormat.TRANSLUCENT
        );
        params.gravity = Gravity.CENTER;

        if(isListenPhoneState) {
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        
        // An explicit sound URI wins. Otherwise the defaults are compared with ==, not as bit
        // flags, so only exactly DEFAULT_ALL (-1) or DEFAULT_SOUND (1) selects the default
        // notification sound. Example: DEFAULT_SOUND|DEFAULT_VIBRATE is 3, which matches neither,
        // so there is no sound and, below, no vibration.
        Uri soundUri = notification.getSoundUri();
        if(soundUri == null) {
        	if(notification.getDefaults() == Notification.DEFAULT_ALL || notification.getDefaults() == Notification.DEFAULT_SOUND)
        		soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        boolean bVibrate = false;
        if(notification.getDefaults() == Notification.DEFAULT_ALL || notification.getDefaults() == Notification.DEFAULT_VIBRATE) {
        	bVibrate = true;
        }

        // The view is attached to the window manager before show is called with the chosen sound
        // and vibrate setting.
        wm.addView(pushView, params);
        pushView.show(soundUri, bVibrate);
    }

    /**
     * Shared probe view for the full-screen check. When it is non-null and attached, a probe is
     * already in place and is reused; the layout listener detaches it and sets it back to null.
     */
    static View helperWnd = null;
    
	/**
	 * Adds the probe if none is attached, then waits for a global layout pass and compares the
	 * probe's height with DeviceInfo.getScreenHeight. If the heights are equal, the text
	 * notification is posted; if they differ, the image overlay is shown. The listener and the
	 * probe are then removed, so each call acts once.
	 */
	private static void implShowImageNotificationWhenFullScreenMode(final AFPushNotification notification) {
    	final Context context = notification.getContext();
    	final WindowManager wm = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // A 1px wide, full-height overlay whose measured height tells whether the status bar is hidden
        if(helperWnd == null || helperWnd.getParent() == null) {
	        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY; 
	        params.gravity = Gravity.RIGHT | Gravity.TOP;
	        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	        params.width = 1;
	        params.height = WindowManager.LayoutParams.MATCH_PARENT;
	        params.format = PixelFormat.TRANSPARENT;
	        helperWnd = new View(context);
	        wm.addView(helperWnd, params);
        }
    	
    	final ViewTreeObserver fvto = helperWnd.getViewTreeObserver(); 
    	fvto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {    	
    		@Override
    		@SuppressLint("NewApi")
	    	public void onGlobalLayout() {
	    		boolean matchScreen = DeviceInfo.getScreenHeight(context) == helperWnd.getHeight();
	    		if(!matchScreen) {
    				showImageNotification(notification);
	    		} else {
	    			showTextNotification(notification);
	    		}
    	        try {
    	        	// removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN); older
    	        	// releases use the deprecated removeGlobalOnLayoutListener. Any failure is
    	        	// ignored so that the probe is still removed below.
    	        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    	        		fvto.removeOnGlobalLayoutListener(this);
    	        	} else {
    	        		fvto.removeGlobalOnLayoutListener(this);
    	        	}
    	        } catch(Exception e) {
    	    	}
    	        
    	        // Detaching and clearing the shared probe makes the next call create a fresh one
    	        // instead of reusing a view that is no longer attached.
    	        wm.removeView(helperWnd);
    	        helperWnd = null;
    	    }
    	});
	}

	/**
	 * Hides the overlay as soon as a call rings or goes off-hook, then unregisters itself; a
	 * return to idle does nothing.
	 */
	private static class AFPhoneStateListener extends PhoneStateListener {
    	private AFImagePushView pushView;
    	private WindowManager wm;
    	private TelephonyManager tm;
    	
		public AFPhoneStateListener(AFImagePushView pushView, WindowManager wm, TelephonyManager tm) {
			this.pushView = pushView;
			this.wm = wm;
			this.tm = tm;
		}
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
		
			if(state != TelephonyManager.CALL_STATE_IDLE) {
    			pushView.hide(wm);
            	tm.listen(this, PhoneStateListener.LISTEN_NONE);
			}
		}
	}
    
    /**
     * Returns true while the keyguard restricts input, that is, while the lock screen is showing.
     */
    private static boolean isLockScreenMode(Context context) {
    	KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    	return km.inKeyguardRestrictedInputMode();
    }
    
    /**
     * Non-Baidu intents pass through unchanged. For Baidu payloads exactly seven fields are
     * copied: message, click URL, token, notification settings, template settings, title and
     * ticker. Keys missing from the map become null extras, and the target class and custom values
     * are not carried over.
     */
    public static AFPushNotification generateAFPushNotification(Context context, Intent data, Class<?> targetType, String iconName, int iconResource, long iconSetupDelay) {
    	if(AFPushManager.isBaiduFrescaNotification(data)) {
    		String msg = AFUtility.getStringFromBundle(data, PUSH_BAIDU_EXTRA_PUSH_MESSAGE_STRING);
    		Map<String, String> map = null;
    		try {
    			Gson gson = new Gson();
    			map = gson.fromJson(msg, new TypeToken<Map<String, String>>(){}.getType());
    		} catch(Exception e) {
    			map = new HashMap<String, String>();
    		}
    				
    		Intent baiduData = new Intent();
    		baiduData.putExtra(AFPushManager.PUSH_MESSAGE_BUNDLE_KEY, map.get(AFPushManager.PUSH_MESSAGE_BUNDLE_KEY));
    		baiduData.putExtra(AFPushManager.PUSH_CLICK_URL_BUNDLE_KEY, map.get(AFPushManager.PUSH_CLICK_URL_BUNDLE_KEY));
    		baiduData.putExtra(AFPushManager.PUSH_TOKEN_BUNDLE_KEY, map.get(AFPushManager.PUSH_TOKEN_BUNDLE_KEY));
    		baiduData.putExtra(AFPushManager.PUSH_NOTIFICATION_SETTING_BUNDLE_KEY, map.get(AFPushManager.PUSH_NOTIFICATION_SETTING_BUNDLE_KEY));
    		baiduData.putExtra(AFPushManager.PUSH_TEMPLATE_SETTING_BUNDLE_KEY, map.get(AFPushManager.PUSH_TEMPLATE_SETTING_BUNDLE_KEY));
    		baiduData.putExtra(AFPushManager.PUSH_TITLE_BUNDLE_KEY, map.get(AFPushManager.PUSH_TITLE_BUNDLE_KEY));
    		baiduData.putExtra(AFPushManager.PUSH_TICKER_BUNDLE_KEY, map.get(AFPushManager.PUSH_TICKER_BUNDLE_KEY));
    		data = baiduData;
    	}

    	return new AFPushNotification(context, data, targetType, iconName, iconResource, iconSetupDelay);
    }
    
    /**
     * Builds the Notification from the intent as given, without Baidu unpacking, and returns it
     * for the caller to post.
     */
    public static Notification generateNotification(Context context, Intent data, Class<?> targetType, String iconName, int iconResource, long iconSetupDelay) {
    	AFPushNotification notification = new AFPushNotification(context, data, targetType, iconName, iconResource, iconSetupDelay);
    	return notification.getNotification();
    }
    
    /**
     * Unpacks a Baidu payload if one is present, then dispatches by template like the one-argument
     * showNotification.
     */
    public static void showNotification(Context context, Intent data, Class<?> targetType, String iconName, int iconResource, long iconSetupDelay) {
    	AFPushNotification notification = generateAFPushNotification(context, data, targetType, iconName, iconResource, iconSetupDelay);
    	showNotification(notification);
    }
    
    /**
     * Lazily creates the single instance; every static accessor in this class depends on it.
     */
    public static AFPushManager getInstance() {
        if(instance == null) {
            instance = new AFPushManager();
        }
        return instance;
    }
    
    /**
     * One timer is shared by all delayed attempts; requestRegistrationAfter stops it before
     * rescheduling.
     */
    private AFTimer retryTimer = new AFTimer();
    /**
     * Incremented only from outside through increaseRetryCount. Once it reaches maxRetryCount (5),
     * requestRegistration refuses to send until cancelRegistrationRequest resets it.
     */
    private int retryCount = 0;
    private final int maxRetryCount = 5;

    /**
     * Sends only when an application context, a real registration id and a market app id are all
     * present, and fewer than 5 retries have been counted. This method does not increment the
     * count itself. The request is issued on the current activity's UI thread; with no activity,
     * nothing is sent and nothing is logged.
     */
    public void requestRegistration() {
    	Context context = AFActivityManager.getInstance().getApplicationContext();

    	if(context == null || !hastPushRegistrationId() || AFUserProfile.getInstance().getDeviceMarketAppId() == null) {
			AFLogger.d("requestRegistration = Fail to send :: getDeviceMarketAppId=" + AFUserProfile.getInstance().getDeviceMarketAppId() + ", push_id=" + AFPushManager.getPushRegistrationId());
    		return;
    	}
    	
    	if(retryCount >= maxRetryCount) {
			AFLogger.d("requestRegistration = Max retryCount reached :: " + maxRetryCount);
    		return;
    	}
    	
    	Activity activity = AFActivityManager.getInstance().getActivity();
    	if(activity != null) {
    		activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AFLogger.d("requestRegistration = Send :: " + AFUserProfile.getInstance().getDeviceMarketAppId());
	    			AFRequestManager.getInstance().requestPushRegistration();
				}
    		});
    	}
    }

    /**
     * Stopping first means at most one delayed attempt is pending. When the timer fires,
     * requestRegistration checks all its preconditions again at that moment.
     */
    public void requestRegistrationAfter(long delay) {
    	retryTimer.stop();
    	retryTimer.start(delay, new TimerTask() {
			@Override
			public void run() {
				requestRegistration();
			}
    	});
    }
    
    public void increaseRetryCount() {
    	retryCount++;
    }

    /**
     * Stops any pending attempt and resets the count, so later requests get the full 5 tries
     * again.
     */
    public void cancelRegistrationRequest() {
    	retryTimer.stop();
    	retryCount = 0;
    }

	/**
	 * Although it extends Thread, it is handed to an executor, so run executes on an executor
	 * worker. It downloads the image, then posts the display step to the main-looper handler. If
	 * posting throws, the exception is logged and nothing is shown.
	 */
	private static class AFImageDownloadThread extends Thread {
    	@Override
    	public void run() {
    		try {
    			AFPushManager.downloadImageResource(notification, context);
    		    handler.post(runnable);
    		} catch(Exception e) {
    			AFLogger.e_ex(e.toString());
    		}
    	}
	
    	private Handler handler;
    	private AFPushNotification notification;
    	private Context context;
    	/**
    	 * Created during field initialization, but it reads notification and context only when it
    	 * runs, after the constructor has set them.
    	 */
    	private Runnable runnable = new Runnable() {
    		@Override
    		public void run() {
    			AFPushManager.checkAndShowImpageNotification(notification, context);
    		}
    	};
    	
		public AFImageDownloadThread(AFPushNotification ntf, Context ctx, Handler hdl) {
			notification = ntf;
			handler = hdl;
			context = ctx;
		}
	}
}
