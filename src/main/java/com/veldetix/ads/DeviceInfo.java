/*
 * Gathers device and app facts for SDK requests into one shared instance returned by sharedDevcie.
 * fetchData fills the app version, OS version, device id, locale, model and install referrer only
 * while they are still null, but re-reads orientation, screen size, network status, local time and
 * time-zone offset on every call. Screen size comes from Display.getSize on API 13 and later and
 * from the older width and height getters before that, with 0 by 0 if either fails. The
 * custom-parameter helpers turn AFConfig maps into URL-encoded JSON.
 */
package com.veldetix.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.referer.AFRefererReciever;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.openudid.OpenUDID_manager;

public class DeviceInfo
{
  public String referrer;
  public int screenHeight;
  public String model;
  public String apiKey;
  public String appVersion;
  public int screenwidth;
  public String uniqueId;
  public String osVersion;
  public String screenSize;
  public String locale;
  public int orientation; // see Configuration.
  public int networkStatus; // AFGlobal.NETWORK_STATUS ordinal
  public String localTime;  // yyyyMMddHHmm
  public String timezoneName;
  public int timezoneOffset; // Unit = hour
  @Deprecated
  public boolean isInAppPurchasedUser;

  private static DeviceInfo instance;
  /**
   * Returns the OpenUDID value after syncing; on failure it reports NO_DEVICE_ID and returns null,
   * which leaves uniqueId null so the next fetchData tries again.
   */
  private String getDeviceId(Context context) {
    try {
      OpenUDID_manager.sync(context);
      return OpenUDID_manager.getOpenUDID();
    }
    catch (Exception e) {
      AFGlobal.onExceptionCaught(new AFException(
          AFExceptionCode.NO_DEVICE_ID.getType(), e.getMessage()));
      return null;
    }
  }
  
  
  
  /**
   * Creates a throwaway DeviceInfo only to reach the private size helpers; any failure gives 0,
   * and nothing is stored on the shared instance.
   */
  public static int getScreenHeight(Context context) {
    
      WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();
      Point screenSize = null;
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
          screenSize = new DeviceInfo().getScreenSizeAfter13(display);
        }
        else {
          screenSize = new DeviceInfo().getScreenSize(display);
        }
      }
      catch (Exception e) {
      }
      finally {
        if (screenSize == null) {
          screenSize = new Point();
        }
      }

      return screenSize.y;
    
  }

  private Point getScreenSize(final Display display)
  {
    Point screenSize = new Point();
    screenSize.x = display.getWidth();
    screenSize.y = display.getHeight();

    return screenSize;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
  private Point getScreenSizeAfter13(final Display display)
  {
    Point screenSize = new Point();
    // The version check is repeated so the API 13 call stays guarded even when this method is
    // called directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      display.getSize(screenSize);
    }
    return screenSize;
  }

  /**
   * Lazily created without locking; every caller reads and writes the same public fields.
   */
  public static DeviceInfo sharedDevcie()
  {
    if (DeviceInfo.instance == null) {
      DeviceInfo.instance = new DeviceInfo();
    }

    return DeviceInfo.instance;
  }

  public DeviceInfo()
  {
  }

  public void fetchData(Context context)
    throws Exception
  {
    
    try {
      if (appVersion == null) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        appVersion = packageInfo.versionName;
      }
    }
    catch (Exception e) {
      AFGlobal.onExceptionCaught(new AFException(
          AFExceptionCode.NO_APP_VERSION));
    }

    if (osVersion == null) {
      osVersion = Build.VERSION.RELEASE;
    }

    if (uniqueId == null) {
      uniqueId = getDeviceId(context);
    }

    if (locale == null) {
      locale = Locale.getDefault().toString();
    }

    if (model == null) {
      model = Build.MODEL;
    }

    if (referrer == null) {
      referrer = AFRefererReciever.getReferrer(context);
    }

    // Refreshed on every call, unlike the null-guarded fields above, so repeated calls pick up
    // rotation and connectivity changes.
    orientation = context.getResources().getConfiguration().orientation;
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    Point screenSize = null;
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
        screenSize = getScreenSizeAfter13(display);
      }
      else {
        screenSize = getScreenSize(display);
      }
    }
    catch (Exception e) {
    }
    finally {
      if (screenSize == null) {
        screenSize = new Point();
      }
    }

    screenwidth = screenSize.x;
    screenHeight = screenSize.y;
    // Example: 1080 by 1920 gives "1080/1920". The this. prefix is needed because a local variable
    // has the same name as the field.
    this.screenSize = screenwidth + "/" + screenHeight;

    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo netWork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      NetworkInfo net3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      NetworkInfo wimax = null;
      // Wrapped on its own so that a failure in the WiMAX lookup still lets Wi-Fi and mobile be
      // checked.
      try {
        wimax = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
      }
      catch (Exception ex2) {
      }
      // If no network is available, or the lookup throws, networkStatus is set to NONE.
      if (wimax != null && wimax.isAvailable()) {
        // The order tried is WiMAX, Wi-Fi, then mobile, and an available WiMAX network is reported
        // as WI_FI.
        networkStatus = AFGlobal.NETWORK_STATUS.WI_FI.ordinal();
      }
      else if (netWork != null && netWork.isAvailable()) {
        networkStatus = AFGlobal.NETWORK_STATUS.WI_FI.ordinal();
      }
      else if (net3g != null && net3g.isAvailable()) {
        networkStatus = AFGlobal.NETWORK_STATUS.MOBILE.ordinal();
      }
      else {
        networkStatus = AFGlobal.NETWORK_STATUS.NONE.ordinal();
      }
    }
    catch (Exception e) {
      networkStatus = AFGlobal.NETWORK_STATUS.NONE.ordinal();
      AFGlobal.onExceptionCaught(new AFException(
          AFExceptionCode.NO_NETWORK_STATUS.getType(), e.getMessage()));
    }

    final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", new Locale("en_US"));
    localTime = sdf.format(new Date());
    if (timezoneName == null) {
      // The name is fixed at the first call, while the offset below is recomputed each time.
      timezoneName = sdf.getTimeZone().getDisplayName(new Locale("en_US"));
    }
    // The formatter uses the default time zone; getRawOffset ignores daylight saving, and integer
    // division drops minutes, so UTC+5:30 gives 19800000 / 3600000 = 5 and UTC-3:30 gives -3.
    timezoneOffset = sdf.getTimeZone().getRawOffset() / (60 * 60 * 1000);
  }

  public String getCustomParameterJSONString()
  {
    // On any serialization or encoding failure the plain "{}" is returned unencoded, while success
    // gives URL-encoded JSON, for example "%7B%7D" for an empty map.
    String result = "{}";
    try {
      final Gson gson = new Gson();
      result = URLEncoder.encode(gson.toJson(AFConfig.getCustomParameterMap()), "UTF8");
    }
    catch (Exception e) {
      // ignore
    }
    return result;

  }
  
  public String getStickinessCustomParameterJSONString()
  {
    // Works like getCustomParameterJSONString but for the stickiness map, with the same unencoded
    // "{}" fallback.
    String result = "{}";
    try {
      final Gson gson = new Gson();
      result = URLEncoder.encode(gson.toJson(AFConfig.getStickinessCustomParameterMap()), "UTF8");
    }
    catch (Exception e) {
      // ignore
    }
    return result;

  }
}
