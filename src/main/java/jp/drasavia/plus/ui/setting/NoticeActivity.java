/*
 * Shows a web page in a full-screen WebView, taking the URL and an optional title from the
 * launching Intent's WEB_URL and WEB_TITLE extras. onCreate sets up the view through initView, may
 * route the URL through a relay, and loads it with a certification header. After that, every link
 * the page follows goes through shouldOverrideUrlLoading, which loads it in place, hands it to
 * another app or runs an in-app action. mNextUrl keeps the last URL loaded in place so that
 * onActivityResult can reload it after a login screen returns, and onDestroy unregisters the
 * "purchasecomplete" listener, tears down the WebView and clears its cookies.
 */
package jp.drasavia.plus.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.DebugUtil;

public class NoticeActivity extends BaseActivity implements EventManager.IEventListener
{
	/**
	 * Request codes checked in onActivityResult; TYPE_DEFAULT is also the fallback when the
	 * WEB_TYPE extra is absent.
	 */
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_LOGIN = 1;
	public static final int TYPE_FROM_GCM = 9;

	private int type = 0;
	private String mTitle = "";
	private String mWebUrl = "";
	/**
	 * Last URL loaded in place. It starts equal to the initial URL, relayed or not, and is the
	 * page reloaded after a successful login return.
	 */
	private String mNextUrl = "";
	private WebView mWebView;
	/**
	 * Holds the single "cheader" entry; later navigations get this map only when headersFor
	 * accepts the host.
	 */
	private Map<String, String> extraHeaders = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		Intent intent = getIntent();
		type = intent.getIntExtra("WEB_TYPE", TYPE_DEFAULT);
		mWebUrl = intent.getStringExtra("WEB_URL");
		mNextUrl = mWebUrl;
		mTitle = intent.getStringExtra("WEB_TITLE");
		getSupportActionBar().setTitle(mTitle);
		// Any apptoweblogin value other than exactly "N", including a missing parameter, sends the
		// URL through the relay. mNextUrl is reset so that a later login reload also targets the
		// relayed URL.
		if(TextUtils.equals(Uri.parse(mWebUrl).getQueryParameter("apptoweblogin"), "N" ) == false){
			mWebUrl = GlobalInfoPath.getURLtoRelayAppToWeb(mWebUrl);
			mNextUrl = mWebUrl;
		}
		extraHeaders.put("cheader", DrasaviaUtil.getCertification());
		// The first load passes the header map directly, without the host check that headersFor
		// applies to later loads.
		mWebView.loadUrl(mWebUrl,extraHeaders);
		// Paired with the removal in onDestroy; without that removal the listener would outlive
		// the activity.
		EventManager.instance.addEventListener("purchasecomplete", this, false);
	}

	@Override
	protected void onStart(){
		super.onStart();
	}


	@Override
	protected void onStop(){
		super.onStop();
	}

	@Override
	protected void onRestart(){
		super.onRestart();
	}

	@Override
	protected void onDestroy(){
		try{
			if(mWebView != null){
				// The view is detached from its parent before destroy() so that the layout no
				// longer holds a destroyed WebView.
				ViewGroup parent = (ViewGroup) mWebView.getParent();
				if(parent != null) parent.removeView(mWebView);
				mWebView.removeAllViews();
				mWebView.clearCache(true);
				mWebView.destroy();

	        }
			EventManager.instance.removeEventListener("purchasecomplete", this);
			// On Lollipop and later, cookies are removed and then flushed to storage. Older
			// releases wrap the removal calls in a CookieSyncManager so the change is synced.
			// Either way every WebView cookie is dropped, not only this page's.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager.getInstance().removeAllCookies(null);
				CookieManager.getInstance().flush();
			} else {
				CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getApplicationContext());
				cookieSyncMngr.startSync();
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				cookieManager.removeSessionCookie();
				cookieSyncMngr.stopSync();
				cookieSyncMngr.sync();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NClickUtil.lcs(getApplicationContext(),NClickUtil.LcsParamerter.Webview);
	}

	private void initView(){
		setContentView(R.layout.webview_fullscreen);
		mWebView = (WebView)findViewById(R.id.drasavia_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(true);

		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setAppCacheEnabled(false);
		String ua = mWebView.getSettings().getUserAgentString();
		// Adds an app marker and the app version to the default user agent, so served pages can
		// tell that requests come from the app.
		mWebView.getSettings().setUserAgentString(ua +" drasaviaUA/"+DrasaviaState.appVersion);
		mWebView.getSettings().getUserAgentString();
		mWebView.setWebViewClient(new WebViewClient(){
			String startUrl;
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				startUrl = url;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				if(url.startsWith("comicoplus://imagedownload")){
					String imageUrl = uri.getQueryParameter("url");
					ActivityUtil.webViewImageSave(getApplicationContext(),imageUrl);
				}else if(url.startsWith("comicoplus://webbrowserReload")){

					mWebView.reload();
				}else if(url.startsWith("comicoplus://dispalert") || url.startsWith("drasavia://dispalert")){
					String message = uri.getQueryParameter("message");
					PopupDialog.create(NoticeActivity.this)
						.setContent(message)
						.setButton(R.string.web_limited_title_popup_button)
						.setEnableCancel(true, true, false)
						.show();
				}else if(url.startsWith("comicoplus://") || url.startsWith("drasavia://")){
					ActivityUtil.startUrlScheme(getActivity(), url);
				}else if(url.equals("https://play.google.com/store/apps/details?id=jp.drasavia.plus")){
					ActivityUtil.startActivityMarket(getApplicationContext());
				}else if("true".equals(uri.getQueryParameter("outbrowser")) || "true".equals(uri.getQueryParameter("shoplogin"))){
					ActivityUtil.startUrlScheme(getActivity(), url);
				}else if(url.startsWith("http://") || url.startsWith("https://")){
					// Recording the URL here lets onActivityResult resume at this page after
					// login; headersFor decides whether the certification header goes along.
					mNextUrl = url;
					view.loadUrl(mNextUrl, headersFor(mNextUrl));
				}else if(url.startsWith("line://")){
					ActivityUtil.startActivityLine(getApplicationContext(), url);
				}else if(url.startsWith("intent://") && url.contains("jp.quatenex.line.android")){
					Intent intent;
					try{
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					}catch(Exception e){
						return true;
					}
					// Clearing the component and selector and pinning the package restricts
					// delivery to that package; the intent is started only if isIntentRecieve
					// reports a receiver.
					intent.setComponent(null);
					intent.setSelector(null);
					intent.setPackage("jp.quatenex.line.android");
					if(ActivityUtil.isIntentRecieve(intent)){
						startActivity(intent);
					}
				}else{
					ActivityUtil.startUrlScheme(getActivity(), url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl){

			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling aborts the load on any certificate error instead of proceeding.
				handler.cancel();
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// A non-empty title passed in the Intent always wins; the page's own title fills
				// the action bar only when none was given.
				if(TextUtils.isEmpty(mTitle)&&!TextUtils.isEmpty(url)&&!TextUtils.isEmpty( view.getTitle() )){
					getSupportActionBar().setTitle(view.getTitle());
				}
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}
		});
	}

	private String getDownloadEventOverrideUrl(String url) {
		Uri uri = Uri.parse(url);
		if(!"true".equals(uri.getQueryParameter("comicoapps_dl_flag"))){return url;}
		int idx = url.indexOf("?");
		if(idx == -1) return url;
		String query = url.substring(idx);
			String[] params = query.split("&");
		if(params.length < 2 ) return url;

		Map<String, String> tmpParams = new HashMap<String, String>();
		String[] param = null;
		for(int i = 0; i < params.length; i++) {
			param = params[i].split("=");
			tmpParams.put( param[0], param[1]);
		}
		String getValue = tmpParams.get("comicoapps_dl_list");
		if( getValue == null) return url;
		String[] apps = getValue.split("#");
		if(apps == null) return url;
		int appsLength = apps.length;
		if( appsLength == 0 ) return url;
		boolean result = false;
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i< appsLength; i++){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apps[i] + "://execute"));
			result = ActivityUtil.isIntentRecieve(intent);
			if(result)
				sb.append("Y");
			else
				sb.append("N");

			if(i < appsLength -1 )
				sb.append("#");
		}
		sb.append(";" + GlobalInfoUser.deviceUUID);
		String encodeParams = DrasaviaUtil.encrypt(sb.toString());
		// Other parameters of the original query are not carried over; only the flag and the
		// encrypted list are sent.
		String returnUrl = uri.getScheme() +"://" + uri.getHost() +uri.getPath() + "?comicoapps_dl_flag=false&";
		returnUrl += "comicoapps_dl_list=" + encodeParams;
		DebugUtil.d("download event path", returnUrl);
		return returnUrl;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If there is history, back steps one page back and returns without calling super. If
		// there is none, the activity finishes and super still runs.
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			if(mWebView.canGoBack()){
				mWebView.goBack();
				return false;
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// OK and cancelled results are treated alike; only the request code and the login state
		// decide what happens.
		if(resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED){
			// Returning from login while logged in reloads the pending page, with headers chosen
			// by headersFor; if no page is pending, the screen closes. If the user is not logged
			// in, the page stays as it was.
			if(requestCode == TYPE_LOGIN && DrasaviaState.isLogin){
				if(!TextUtils.isEmpty(mNextUrl)){
					mWebView.loadUrl(mNextUrl, headersFor(mNextUrl));
				}else{
					finish();
				}
			}else if(requestCode == TYPE_FROM_GCM){
				finish();
			}
		}
	}

	@Override
	public void onEventListener(String event, Object obj) {
		DebugUtil.v("NOTICE",event);
		// Any other event is only logged.
		if("purchasecomplete".equals(event)){
			finish();
		}
	}

	/**
	 * Lets the anonymous WebViewClient pass this activity where an Activity is expected.
	 */
	public Activity getActivity(){
		return this;
	}

	/** The certification header goes only to the app's own server hosts (GlobalInfoPath's, all under content-platform.example). */
	private Map<String, String> headersFor(String url){
		String host = Uri.parse(url).getHost();
		// The suffix includes the leading dot, so subdomains match. The bare parent domain, a host
		// ending in the same letters without the dot, and a null host from an unparsable URL all
		// get a fresh empty map.
		return host != null && host.endsWith(".content-platform.example") ? extraHeaders : new HashMap<String, String>();
	}
}
