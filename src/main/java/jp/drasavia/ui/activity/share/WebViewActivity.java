/*
 * Base activity for a WebView share screen: it configures the WebView, shows a progress spinner in
 * its own overlay window, and keeps per-site cookies encrypted in a preference store named
 * comic_share. onCreate must run first, because it creates the WindowManager and the
 * ShareWebViewClient that setupWebView, setShareListener and showProgress rely on. Subclasses call
 * setupWebView and then loadPage. saveCookie and getSavedCookie move cookies between the WebView's
 * CookieManager and the encrypted store, and onDestroy removes the spinner and tears the WebView
 * down.
 */
package jp.drasavia.ui.activity.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.appevents.AppEventsLogger;

import java.lang.reflect.Field;

import jp.drasavia.crypto.Crypto;
import jp.drasavia.ui.activity.share.cookie.CookieStore;
import jp.drasavia.ui.common.base.BaseActivity;

import tw.drasavia.R;

public class WebViewActivity extends BaseActivity{

	protected WebView webView;
	private View progressView;				//プログレスView
	private ShareWebViewClient webClient;	//シェアするWebViewClient
	private WindowManager windowManager;	//Window管理
	protected Context context = this;		//リソースを管理するContext
	private String cookiePrefName = "comic_share";	//Preference名

	/**
	 * Window Layout Params.
	 *
	 * @param gravity
	 */
	private LayoutParams createLayoutParams(int gravity){

		// Wrap-content overlay that is not focusable and uses a transparent pixel format, so the
		// spinner sits over the page without taking input focus.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				LayoutParams.LAST_APPLICATION_WINDOW,
				LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING,
				PixelFormat.TRANSPARENT);
		layoutParams.gravity = gravity;

		return layoutParams;
	}

	/**
	 * プログレスを出力
	 *
	 */
	public void showProgress(){

		// A second call while the spinner is already showing adds nothing; windowManager must
		// already have been set by onCreate.
		if(progressView == null){

			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			progressView = inflater.inflate(R.layout.progress_dialog_layout, null);
			progressView.setBackgroundColor(Color.TRANSPARENT);

			windowManager.addView(progressView, createLayoutParams(Gravity.CENTER));
		}
	}

	/**
	 * set up WebView.
	 *
	 * @param wb
	 */
	@SuppressLint("SetJavaScriptEnabled") protected void setupWebView(WebView wb){

		webView = wb;
		WebSettings settings = wb.getSettings();

		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSavePassword(false);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(false);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setSupportMultipleWindows(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);

		settings.setDatabaseEnabled(true);
		settings.setDatabasePath("/data/data/" + getPackageName() + "/database");

		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(true);
		// 8 × 1024 × 1024 = 8,388,608 bytes of app cache.
		settings.setAppCacheMaxSize(1024*1024*8);

		settings.setAppCachePath("/data/data/" + getPackageName() + "/cache");

		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath("/data/data/" + getPackageName());

		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setDefaultTextEncodingName("UTF-8");

		String machineName = Build.MODEL;

		// Light-touch mode is turned on for every device except a Galaxy Nexus running API level
		// 14 or 15.
		if(TextUtils.isEmpty(machineName) == false && machineName.equalsIgnoreCase("Galaxy Nexus") && (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)){}else{

			settings.setLightTouchEnabled(true);
		}

		settings.setNeedInitialFocus(false);

		enableZoomControls(wb);
		wb.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wb.setVerticalScrollbarOverlay(true);

		// webClient is created in onCreate, so calling setupWebView before super.onCreate would
		// install a null client.
		webView.setWebViewClient(webClient);
	}

	/**
	 * Save cookie on share.
	 *
	 * @param requestedUrl
	 *            : shareがリクエストされたURL, cookiekey : save時に使う key
	 */
	protected void saveCookie(String requestedUrl, String cookieKey){

		String cookie = CookieManager.getInstance().getCookie(requestedUrl);

		// A null or empty cookie for the URL saves nothing; otherwise any old value under
		// cookieKey is removed and the encrypted cookie stored, so a failing encryption leaves the
		// key removed.
		if(TextUtils.isEmpty(cookie) == false){

			CookieStore cookieStore = new CookieStore();
			cookieStore.init(context, cookiePrefName);

			if(cookieStore.contains(cookieKey)) cookieStore.remove(cookieKey);

			try{
				cookieStore.save(cookieKey, Crypto.encrypt(Crypto.getKey(this), cookie));
			}catch(Exception e){}
		}
	}

	/**
	 * set ShareListener.
	 *
	 * @param sl
	 */
	public void setShareListener(ShareListener sl){

		webClient.setSearchWebViewListener(sl);
	}

	/**
	 * ズームコントロールを許可.
	 *
	 * @param wb
	 */
	protected void enableZoomControls(WebView wb){

		WebSettings settings = wb.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);

		try{

			// After zoom support is enabled, the private mBuiltInZoomControls field is set to
			// false by reflection; when that field is missing or inaccessible, the public setter
			// turns built-in zoom controls off instead.
			Field const1 = settings.getClass().getDeclaredField("mBuiltInZoomControls");
			const1.setAccessible(true);
			const1.set(settings, false);
		}catch(Exception e){

			settings.setBuiltInZoomControls(false);
		}
	}

	/**
	 * @param view
	 *            WebView
	 * @param errorCode
	 *            error code
	 * @param description
	 *            description
	 * @param failingUrl
	 *            failingUrl
	 */
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){}

	/**
	 * 전달된 URL에 대해서 쿠키 값을 설정
	 *
	 * @param url
	 *            url
	 * @param key
	 *            쿠키 값
	 */
	protected void setWebCookie(String url, String key){

		// No-op when url or cookie is null or empty; any failure while setting or syncing is
		// swallowed, so the page then loads without the cookie.
		if(url != null && !url.equals("") && key != null && !key.equals("")){

			try{

				CookieSyncManager.createInstance(this);
				CookieManager.getInstance().setCookie(url, key);
				CookieSyncManager.getInstance().sync();
			}catch(Exception e){}
		}
	}

	/**
	 * WebView を Hideする.
	 *
	 */
	public void hideWebView(){

		webView.setVisibility(View.INVISIBLE);
	}

	/**
	 * URLを読みだす。
	 *
	 * @param url
	 */
	public void loadPage(String url){

		// Null and file: URLs are ignored, so no page is loaded from local files through this
		// method.
		if(url != null && !url.startsWith("file:")){

			webView.loadUrl(url);
		}
	}

	/**
	 * load saved cookie.
	 *
	 * @param key
	 */
	protected String getSavedCookie(String key){
		CookieStore cookieStore = new CookieStore();
		cookieStore.init(context, cookiePrefName);

		String value = cookieStore.load(key);
		String decryptValue = null;

		try{
			// Returns null whenever decryption throws; callers pass the result to setWebCookie,
			// which skips a null cookie.
			decryptValue = Crypto.decrypt(Crypto.getKey(this), value);
		}catch(Exception e){}

		return decryptValue;
	}

	/**
	 * Progressを削除する.
	 *
	 */
	public void dismissProgress(){

		// Posted to the UI thread so it can be called from any thread; the null check makes
		// repeated calls harmless.
		runOnUiThread(new Runnable(){

			public void run(){

				if(progressView != null){

					windowManager.removeView(progressView);
					progressView = null;
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// The hardware acceleration flag is set only on API level 11 and above.
		if(Build.VERSION.SDK_INT >= 11) getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		webClient = new ShareWebViewClient(this);
	}

	@Override
	protected void onDestroy(){

		// The spinner is removed first, then the WebView is detached from its client, cleared and
		// destroyed, and the field nulled so the destroyed view is not kept.
		dismissProgress();

		if(webView != null){

			webView.setWebViewClient(null);
			webView.clearCache(true);
			webView.destroyDrawingCache();
			webView.destroy();
			webView = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause(){

		super.onPause();
	}

	@Override
	protected void onResume(){

		super.onResume();
		AppEventsLogger.activateApp(this);
	}
}
