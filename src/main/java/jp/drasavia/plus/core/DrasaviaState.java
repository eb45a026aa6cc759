/*
 * Keeps app-wide runtime state in mutable static fields: device and app version info, login flags,
 * user settings and timing values for rewards and the gacha. initialize must run with the
 * Application before the connectivity checks are used, because it loads saved settings and sets
 * the ConnectivityManager they read; before that they report false. It also registers a receiver
 * that turns system connectivity broadcasts into a "networkstatechange" event, whose listener
 * reloads a stored login when the network comes back. The setters write both the field and the
 * settings file so the two stay in step.
 */
package jp.drasavia.plus.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import jp.drasavia.core.State;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.data.constant.PreferenceValue;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.utils.DebugUtil;

/**
 * Comicoの状態管理
 *
 */
public class DrasaviaState {
	
	public static final boolean	DEBUG = false;
	
	/** Amazon端末かどうか */
	public static  boolean isAmazon = false;
	/** スペックの低い端末かどうか */
	public static  boolean isLowSDK = true;
	/** Heap領域を最大で使用するかどうか */
	public static  boolean isLargeHeap = true;
	/** SDKのバージョン */
	public static  int sdkVersion = 8;
	/** Appの名前 */
	public static  String appName = "drasavia";
	/** Appのバージョン */
	public static  String appVersion = "1.0.0";
	/** version code */
	public static  int appVersionCode = 0;
	/** Appのストアバージョン */
	public static  String appStoreVersion = "";
	/** Appの最大バージョンコード */
	public static  String appMaxVersionCode = "1";
	/** Appの最小バージョンコード */
	public static  String appMinVersionCode = "1";
	/** Appのダウンロード先 */
	public static  String appDownloadURL = "";
	/** Bitmap全般の縮小率*/
	public static  int mBitmapSampleSize = 1;
	/** ログイン状態であるか */
	public static  boolean isLogin = false;
	/** ログイン状態であるか（一般ログイン）*/
	public static  boolean isLoginFromDrasavia = false;
	/** Facebookでログインしているかどうか */
	public static  boolean isLoginFromFacebook = false;
	/** Twitterでログインしているかどうか */
	public static  boolean isLoginFromTwitter = false;
	/** 新着イベントアイコンが表示されるべきかどうか */
	public static  boolean isShowNewEventIcon = false;
	/** バッジアイコンが表示されるべきかどうか */
	public static  boolean isShowBadgeIcon = false;
	/** 新着チャレンジ機能アイコンが表示されるべきかどうか */
	public static  boolean isShowNewChallengeFeatureIcon = false;
	
	/**
	 * Settings fields are loaded by initialize and changed through the matching setters; assigning
	 * a field directly skips saving it.
	 */
	public static  boolean isEnableRotation = false;
	/** 通信量を減らすのか（違う画像をロードする） */
	public static  boolean isEnableLowQualityImage = false;
	/** JoyStick */
	public static  boolean isEnableJoystick = false;
	
	/** 初期の表示ページのインデックス */
	public static  int indexInitViewMain = 0;
	
	public static  String drasaviaProxyServer = "Y";
	
	public static  boolean drasaviaServiceMante = false;

	/** 初回起動か */
	public static  boolean isFirstStart = false;
	/**
	 * Copied from State.isSmartphone during initialize; later changes to State are not seen here.
	 */
	public static  boolean isSmartphone = true;
	public static  boolean isGuestRegist = false;
	public static  boolean isLoginTokenError = false;
	/** 利用規約に同意済みか */
	public static  boolean isPolicyAgree = false;
	/**
	 * Starts true and initialize reads it with true as the default, so it stays on unless false
	 * was saved.
	 */
	public static  boolean isEnableRentalPush = true;
	public static  boolean iapComplete = false;
	public static  String advertiginID = "";
	public static  String androidID = "";
	public static  String reviewTitle = "";
	public static  String reviewUrl = "";
	public static  String storeNewDispStartDt = "";
	/** 秒 */
	public static  long intervalRewardAD = 0;
	public static  long intervalRewardPopup = 0;
	/** ガチャが引けるようになる時刻 (ms) */
	public static  long gachaEnableTime = 0;

	/**
	 * Null until initialize runs; the three connectivity checks use it inside a try, so before
	 * then they return false instead of crashing.
	 */
	private static ConnectivityManager connectivityManager;
	
	/**
	 * Each call registers a new receiver and adds a new listener, so it should be called once.
	 */
	public static void initialize(Application context){
		isSmartphone = State.isSmartphone;
		
		isEnableRotation = PreferenceManager.instance.pref(Constant.PREFERENCE_NAME_SETTING).getBoolean("enableRotation");
		// With nothing saved, low-quality images default to off and rental push to on.
		isEnableLowQualityImage = PreferenceManager.instance.pref(Constant.PREFERENCE_NAME_SETTING).getBoolean("enableLowQualityImage", false);
		isEnableRentalPush = PreferenceManager.instance.pref(Constant.PREFERENCE_NAME_SETTING).getBoolean(PreferenceValue.KEY_SETTING_RENTAL_PUSH, true);
		
		isEnableJoystick = PreferenceManager.instance.pref(Constant.PREFERENCE_NAME_SETTING).getBoolean("modeJoystick");
		isEnableJoystick = PreferenceManager.instance.pref(Constant.PREFERENCE_NAME_SETTING).getBoolean("modeJoystick");
		// The start screen index lives in its own file, viewindex.dat, separate from the settings
		// file.
		indexInitViewMain = PreferenceManager.instance.pref("viewindex.dat").getInt("viewindexMain");
		
		// A stored index of 8 is not kept and falls back to index 0.
		if(indexInitViewMain == 8) indexInitViewMain = 0;
		
		// ネットワーク監視処理
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver does no work itself; it re-dispatches each connectivity broadcast as the
        // app's own event so listeners share one path.
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
			public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                	EventManager.instance.dispatcher("networkstatechange");
                }
            }
        };
        
        // Registered on the Application context and never unregistered here, so it lasts for the
        // process.
        context.registerReceiver(broadcastReceiver, intentFilter);
        
        EventManager.instance.addEventListener("networkstatechange", new EventManager.IEventListener() {
			@Override
			public void onEventListener(String type, Object obj) {
				// Cases are chosen by hash code; the equals test inside the case confirms the
				// exact type, since different strings can share a hash.
				switch(type.hashCode()){
					case 53773459:
						//ネットワーク接続時、未ログインならログインチェックを実行する
						if(!type.equals("networkstatechange") || !isNetworkConnected() || isLogin) return;
						// A NullPointerException or ExceptionInInitializerError from the reload or
						// API call is swallowed, leaving isLogin as the reload left it.
						try{
							GlobalInfoUser.getLoginInfoFromPreference();
							// isLogin is read again after loading the stored login, so the login
							// info is fetched only if it became true.
							if(isLogin){
								ApiUtil.getIns().getApplicationInfoAndLoginInfo(null);
							}
						}catch(NullPointerException e){
						}catch(java.lang.ExceptionInInitializerError n){
							
						}
						break;	
				}	
			}
		});
        
		
		
	}//initialize()
	
	/**
	 * Saved under the same key initialize reads, so the value survives a restart.
	 */
	public static void setEnableRotation(boolean flag){
		isEnableRotation = flag;
		PreferenceManager.instance.pref(Constant.PREFERENCE_NAME_SETTING).setBoolean("enableRotation", flag).save();
	}
	
	public static void setEnableLowQualityImage(boolean flag){
		isEnableLowQualityImage = flag;
		PreferenceManager.instance.pref(Constant.PREFERENCE_NAME_SETTING).setBoolean("enableLowQualityImage", flag).save();
	}
	
	public static void setEnableJoystick(boolean flag){
		isEnableJoystick = flag;
		PreferenceManager.instance.pref(Constant.PREFERENCE_NAME_SETTING).setBoolean("modeJoystick", flag).save();
	}
	
	/**
	 * Stored as given; an index of 8 is saved but turned into 0 by initialize on the next start.
	 */
	public static void setIndexInitViewMain(int index){
		indexInitViewMain = index;
		PreferenceManager.instance.pref("viewindex.dat").setInt("viewindexMain", indexInitViewMain).save();
	}
	
	/**
	 * @return ネットワークに接続しているか否かを返す.
	 */
	public static boolean isNetworkConnected()
	{
		boolean ret = true;
		try
		{
			// MOBILE
			NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// MOBILE_DUN
			NetworkInfo mobileDunNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_DUN);
			// MOBILE_HIPRI
			NetworkInfo mobileHipriNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
			// MOBILE_MMS
			NetworkInfo mobileMmsNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS);
			// MOBILE_SUPL
			NetworkInfo mobileSuplNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_SUPL);
			// WIFI
			NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			NetworkInfo wimaxInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			
			// One connected type is enough; for example, Wi-Fi down and mobile up gives true.
			// Types the device lacks return null and are skipped.
			if( 
					(mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) ||
					(mobileDunNetworkInfo != null && mobileDunNetworkInfo.isConnected()) ||
					(mobileHipriNetworkInfo != null && mobileHipriNetworkInfo.isConnected()) ||
					(mobileMmsNetworkInfo != null && mobileMmsNetworkInfo.isConnected()) ||
					(mobileSuplNetworkInfo != null && mobileSuplNetworkInfo.isConnected()) ||
					(wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) ||
					(wimaxInfo != null && wimaxInfo.isConnected()) 
				) ret = true;
			else ret = false;
			
			// BLUETOOTH
			if (!ret && Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2) {
				// Bluetooth is tried only when nothing else matched and the device runs
				// HONEYCOMB_MR2 or later.
				NetworkInfo blueInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
				if (blueInfo != null && blueInfo.isConnected()){
					ret=true;
				}
			} 
			
		}
		catch(Exception e)
		{
			DebugUtil.e("Exception during isNetworkConnected(). - " + e.getLocalizedMessage());
			// Any failure, including a null manager before initialize, reports not connected.
			ret = false;
		}
		return ret;
	}
	
	/**
	 * @return Wi-Fiに接続しているか否かを返す.
	 */
	public static boolean isWifiConnected()
	{
		boolean ret = false;
		try
		{
			NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			NetworkInfo wimaxInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			
			// If both are null this logs and returns false; otherwise Wi-Fi is checked before
			// WiMAX.
			if(wifiNetworkInfo == null && wimaxInfo == null) {
				DebugUtil.d("wifiNetworkInfo is null.");
			} else {
				if(wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) ret = true;
				else if(wimaxInfo != null && wimaxInfo.isConnected()) ret = true;
			}
		}
		catch(Exception e)
		{
			DebugUtil.e("Exception during isWifiConnected(). - " + e.getLocalizedMessage());
		}
		return ret;
	}
	
	/**
	 * @return Wi-Fiが有効になっているか否かを返す.
	 */
	public static boolean isWifiEnabled()
	{
		boolean ret = false;
		try
		{
			WifiManager wm = (WifiManager) DrasaviaApplication.getIns().getSystemService(Context.WIFI_SERVICE);
			// Reports whether the Wi-Fi radio is switched on, not whether it is connected; any
			// failure returns false.
			ret = wm.isWifiEnabled();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * @return MOBILEに接続しているか否かを返す.
	 */
	public static boolean isMobileConnected()
	{
		boolean ret = false;
		try
		{
			// MOBILE
			NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Only TYPE_MOBILE is checked, unlike isNetworkConnected, which also accepts DUN,
			// HIPRI, MMS, SUPL and Bluetooth.
			if(mobileNetworkInfo == null)
			{
				DebugUtil.d("mobileNetworkInfo is null.");
			}
			else
			{
				ret = mobileNetworkInfo.isConnected();
			}
		}
		catch(Exception e)
		{
			DebugUtil.e("Exception during isMobileConnected(). - " + e.getLocalizedMessage());
		}
		return ret;
	}
	
	/**
	 * 機内モードか否かを返す.
	 * @return 機内モードならtrue、そうでなければfalse
	 */
	public static boolean isAirplaneMode()
	{
		boolean ret = false;
		
		try
		{
			// Any nonzero value means airplane mode is on; a missing setting defaults to 0 and
			// reads as off.
			ret = (Settings.System.getInt(
					DrasaviaApplication.getIns().getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) != 0 ) 
						? true : false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	
/**
	 * Reads the /appinfo/get.nhn response: store version, max/min version codes and download URL.
	 * Missing keys keep the current values.
	 */
	public static void setApplicationInfo(String body){
		try{
			// A body without a "data" object throws, is logged and changes nothing; otherwise each
			// field keeps its old value when its key is absent, so {"data":{"minVersion":"5"}}
			// updates only appMinVersionCode.
			JSONObject data = new JSONObject(body).getJSONObject("data");
			appStoreVersion = data.optString("versionText", appStoreVersion);
			appMaxVersionCode = data.optString("maxVersion", appMaxVersionCode);
			appMinVersionCode = data.optString("minVersion", appMinVersionCode);
			appDownloadURL = data.optString("downloadUrl", appDownloadURL);
		}catch(Exception e){
			DebugUtil.e("setApplicationInfo - " + e.getLocalizedMessage());
		}
	}

	/** ガチャが引けるまでの残り時間 (ms)、0以下なら引ける */
	public static long getTimeGachaRemain(){
		// Positive while waiting: an enable time 90,000 ms ahead gives 90000. The start value 0 is
		// in the past, so the result is negative until a time is set.
		return gachaEnableTime - System.currentTimeMillis();
	}

	public static boolean isPassedGachaRemain(){
		// True from the enable time onward, and also when gachaEnableTime was never set.
		return getTimeGachaRemain() <= 0;
	}

	/** 残り時間を "HH:mm" で返す */
	public static String getGachaTime(){
		// Negative remainders clamp to 0 and leftover milliseconds are dropped, so anything under
		// a minute shows "00:00". 5,400,000 ms is 5400 s, giving "01:30"; hours are not capped, so
		// 100 hours prints "100:00".
		long seconds = Math.max(0, getTimeGachaRemain()) / 1000;
		return String.format("%02d:%02d", TimeUnit.SECONDS.toHours(seconds), TimeUnit.SECONDS.toMinutes(seconds) % 60);
	}
}
