/*
 * Base activity that owns one WebView and its ShareWebViewClient. It configures the browser and
 * keeps per-service cookies in a private preference file, encrypted with the app seed. onCreate
 * creates the client, so subclasses must call super.onCreate before initBrowser or
 * setSearchWebViewListener, because both use it. onDestroy detaches and destroys the WebView. Also
 * gives navigation helpers and hex conversion for byte arrays.
 */
package jp.drasavia.plus.ui.activity.share;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.HashMap;

import jp.drasavia.plus.ui.activity.share.data.PreferenceWrapper;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.security.CryptoUtils;

public class WebViewActivity extends BaseActivity{
	protected WebView mWebView;
	private ShareWebViewClient mSearchWebViewClient;
	protected Context mContext = this;

	// Pref keys
	private String PREFERENCE_NAME = "comic_share";

	/**
	 * Never assigned here, so getHttpHeaders returns null unless a subclass sets it.
	 */
	private HashMap<String, String> headers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		mSearchWebViewClient = new ShareWebViewClient( this );
	}

	@Override
	protected void onResume() {
		super.onResume();
	}



	@Override
	protected void onPause() {
		super.onPause();
	}



	@Override
	protected void onDestroy() {
		if(mWebView != null){
			// The client is detached first so no callback reaches a finishing activity while the
			// view is torn down.
			mWebView.setWebViewClient(null);
			mWebView.clearCache(true);
			mWebView.destroyDrawingCache();
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}

	/**
	 * Stores the WebView, enables JavaScript, DOM storage, database, app cache and geolocation
	 * under the package's data directory, and attaches the shared client. Loading is set to
	 * LOAD_NO_CACHE.
	 */
	protected void initBrowser(WebView wv){
		mWebView = wv;
		WebSettings settings = mWebView.getSettings();

		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		// browser settings
		settings.setSavePassword(false); // password save X
		settings.setDomStorageEnabled(true); // DOMStorage(HTML5) use
		settings.setAllowFileAccess(true); // allow file access

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH); // rendering priority
		settings.setSupportMultipleWindows(false); // Multiple window forbidden
		settings.setJavaScriptCanOpenWindowsAutomatically(false); // window.open forbidden

		// relative to database
		settings.setDatabaseEnabled(true); // using  DataBase Storage
		settings.setDatabasePath("/data/data/" + this.getPackageName() + "/database");

		// Application cache
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(true);
		// 8388608 bytes is 8 × 1024 × 1024, i.e. 8 MB.
		settings.setAppCacheMaxSize(8388608); // Maximum Space 8M
		settings.setAppCachePath("/data/data/" + this.getPackageName() + "/cache");

		// geolocation strategy
		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath("/data/data/" + this.getPackageName());

		//enable JS
		settings.setJavaScriptEnabled(true);

		//use plug-in
		settings.setPluginState(WebSettings.PluginState.ON);


		// set encode
        settings.setDefaultTextEncodingName("UTF-8");

        String model = Build.MODEL;
        // Light touch is enabled everywhere except on one named device model running API level 14
        // or 15.
        if(!(!TextUtils.isEmpty(model) && model.equalsIgnoreCase("Galaxy Nexus") && (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)))
        	settings.setLightTouchEnabled(true); // REQ->네이티브 터치효과를 가능
		settings.setNeedInitialFocus(false); // focus option갱신

		setBuiltInZoom(mWebView);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setWebViewClient(mSearchWebViewClient);
	}

	/**
	 * Enables pinch zoom but hides the on-screen controls. API 11+ has a setter for this; older
	 * versions set the private field by reflection. If either way throws, built-in zoom is turned
	 * off altogether.
	 */
	protected void setBuiltInZoom(WebView wv){
		WebSettings settings = wv.getSettings();

		// builtin-zoom, zoom controls hidden
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				settings.setDisplayZoomControls(false);
			} else {
				Field f = settings.getClass().getDeclaredField("mBuiltInZoomControls");
				f.setAccessible(true);
				f.set(settings, false);
			}

		} catch (Exception e){
			e.printStackTrace();
			settings.setBuiltInZoomControls(false);
		}
	}

	protected String getText(){
		return mWebView.getTitle();
	}

	protected HashMap<String, String> getHttpHeaders(){
		return headers;
	}

	/**
	 * Null and file: URLs are dropped without notice, so local files cannot be opened through this
	 * method.
	 */
	public void loadUrl(String url){
		if(url != null && !url.startsWith("file:")){
			mWebView.loadUrl(url);
		}
	}

	public void showWebView(){
		mWebView.setVisibility(View.VISIBLE);
	}

	public void hideWebView(){
		mWebView.setVisibility(View.INVISIBLE);
	}

	public void showError(WebView webview, int errorCode, String description, String failingUrl) {

	}

	public void setSearchWebViewListener(WebViewListener listener){
		mSearchWebViewClient.setSearchWebViewListener(listener);
	}

	public boolean isCanGoBack(){
		return mWebView.canGoBack();
	}

	public boolean isCanGoFront(){
		return mWebView.canGoForward();
	}

	public void goBack(){
		mWebView.goBack();
	}

	public void goFront(){
		mWebView.goForward();
	}

	public void reload(){
		mWebView.reload();
	}

	public void goTop(){
		mWebView.pageUp(true);
	}

	/**
	 * Returns an empty Bundle when the WebView has already been destroyed.
	 */
	public Bundle getSavedStateBundle(){
		Bundle bundle = new Bundle();
		if(mWebView != null){
			mWebView.saveState(bundle);
		}
		return bundle;
	}

	/**
	 * URLアクセス時に使用される Cookie を暗号化して local-file(private pref file) に保存する
	 * @param URL
	 * @param key
	 */
	protected void saveCookieToLocal(String URL, String key){

		CookieManager cookieManager	= CookieManager.getInstance();
		String cookies = cookieManager.getCookie(URL);

		// With no cookie for the URL the method returns at once, so the value saved before is
		// kept.
		if(TextUtils.isEmpty(cookies)) return;

		PreferenceWrapper pref = new PreferenceWrapper();
		pref.init(mContext, PREFERENCE_NAME);

		// The old entry is removed before encrypting, so if encryption throws, the key ends up
		// with no value.
		if(pref.contains(key)){
			pref.remove(key);
		}

		try{
			String sKey = CryptoUtils.getAppSeed(this);
			pref.add(key, CryptoUtils.encrypt(sKey, cookies));
		}
		catch (Exception e){
		}
	}

	/**
	 * 保存済みの Cookie を URL に対して CookieManager に設定する
	 *
	 * @param url
	 * @param cookie
	 */
	protected void setCookiesToCookieManager(String url, String cookie){
		// Does nothing unless both the URL and the cookie string are non-empty. Any exception
		// while syncing is ignored.
		if(url != null && !url.equals("") && cookie != null && !cookie.equals("")){

			try{
				CookieSyncManager.createInstance(this);
				CookieManager.getInstance().setCookie(url, cookie);
				CookieSyncManager.getInstance().sync();
			}
			catch(Exception e){

			}
		}
	}

	/**
	 * Returns null when no value is stored or decryption fails, and setCookiesToCookieManager then
	 * skips it.
	 */
	protected String getCookiesFromLocal(String key){
		String result = null;

		PreferenceWrapper pref = new PreferenceWrapper();
		pref.init(mContext, PREFERENCE_NAME);
		String cookies = pref.getString(key);

		try{
			String sKey = CryptoUtils.getAppSeed(this);
			result = CryptoUtils.decrypt(sKey, cookies);
		}
		catch (Exception e){

		}

		return result;
	}


	/**
	 * Each byte becomes two upper-case hex digits; the mask makes it unsigned and one-digit
	 * results get a leading zero, e.g. byte 10 gives "a", padded to "0a", then "0A".
	 */
	protected String byte2hex(byte[] b) {
		StringBuilder hs = new StringBuilder();
		for(int i = 0 ; i < b.length ; i++) {
			String stmp = Integer.toHexString(b[i] & 0xFF);
			if(stmp.length() == 1) {
				hs.append("0" + stmp);
			} else {
				hs.append(stmp);
			}
		}
		return hs.toString().toUpperCase();
	}

	/**
	 * Expects an even number of hex digits; each pair is parsed base 16, so "0A1F" gives a 2-byte
	 * array {10, 31}.
	 */
	protected byte[] hex2byte(String str) {
		ByteBuffer bb = ByteBuffer.allocate(str.length() / 2);
		char[] chars = str.toCharArray();
		int i = 0;
		while (i < chars.length) {
			bb.put(Integer.valueOf(
					str.substring(i, i += 2), 16).byteValue());
		}

		return bb.array();
	}


	private WindowManager.LayoutParams getWinLayoutParams(int gravity) {

		WindowManager.LayoutParams pm = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING,
				PixelFormat.TRANSPARENT);

		pm.gravity = gravity;
		return pm;
	}
}
