/*
 * Full-screen WebView screen that loads a URL from its launching intent. When SMART_FLAG is "Y",
 * it closes itself with RESULT_OK once a finished page, with the relayfromapp query parameter
 * removed, equals a fixed URL. onStart builds the view and loads the page once, onStop clears
 * history and cache, onRestart reloads, and onDestroy detaches and destroys the WebView.
 */
package jp.drasavia.plus.ui.setting;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.utils.DebugLog;

public class MailAuthActivity extends BaseActivity {
	public static final int ACTIVITY_NOTICE = 2;
	private WebView mWebView;
	/**
	 * Overwritten from the WEB_TYPE extra, which defaults to 0 when absent; getCurrentView reads
	 * it.
	 */
	private int mCurrentView = ACTIVITY_NOTICE;
	private String mWebUrl = "";
	private String mSmartFlag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen returns to the foreground. The null check keeps view
		// building and the first load to the first call, while later returns reload through
		// onRestart.
		if (mWebView != null) {
			return;
		}
		initView();
		mCurrentView = getIntent().getIntExtra("WEB_TYPE", 0);
		mWebUrl = getIntent().getStringExtra("WEB_URL");
		mSmartFlag = getIntent().getStringExtra("SMART_FLAG");
		// The header path is taken only when the intent carries a category named WEB_HEADER; the
		// header value itself is read from a string extra of that same name.
		if(getIntent().hasCategory("WEB_HEADER")){
			loadURL(mWebUrl,getIntent().getStringExtra("WEB_HEADER"));
		}else{
			loadURL(mWebUrl);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dereferences mWebView without a null check, so it relies on onStart having created it.
		mWebView.clearHistory();
		mWebView.clearCache(true);
		mWebView.clearView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mWebView.reload();
	}

	@Override
	protected void onDestroy() {
		if(mWebView !=null){
		    // The WebView is taken out of its parent before destroy so no view still holds it.
		    final ViewGroup parent = (ViewGroup) mWebView.getParent();
		    if (parent != null) {
		        parent.removeView(mWebView);
		    }
		    mWebView.removeAllViews();
		    mWebView.destroy();
		}
		super.onDestroy();
	}

	private void initView() {
		setActionBarTitle(R.string.pages_mailadress_ajust);
		setContentView(R.layout.webview_fullscreen);
		mWebView = (WebView)findViewById(R.id.drasavia_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		String st = mWebView.getSettings().getUserAgentString();
		// A fixed token is appended to the default user agent, so the server sees the usual string
		// plus that suffix.
		mWebView.getSettings().setUserAgentString(st + " drasaviaUA");
		String aa  = mWebView.getSettings().getUserAgentString();
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load instead of proceeding.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				DebugLog.v("【SMART AUTH】shouldOverrideUrlLoading",url);
				// Every link is loaded in this same WebView, and returning true stops the default
				// handling because the load was already started here.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				DebugLog.v("【SMART AUTH】onPageFinished",mSmartFlag,cutTargetParam(url, "relayfromapp"));
				if(TextUtils.equals(mSmartFlag, "Y") ){
					if(TextUtils.equals(GlobalInfoPath.sendMailAppSnsURLForStamrt(), cutTargetParam(url, "relayfromapp"))){
						setResult(RESULT_OK);
						finish();
					}
				}
			}
		});
	    mWebView.setWebChromeClient(new WebChromeClient() {
	        public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}
	    });
	}


	public int getCurrentView() {
		return mCurrentView;
	}

	public void loadURL(String url){
		mWebView.loadUrl(url);
	}
	public void loadURL(String url,String header){
		Map<String, String> extraHeaders = new HashMap<String, String>();
		// The value is sent as a single request header named "cheader".
		extraHeaders.put("cheader", header);
		mWebView.loadUrl(url, extraHeaders);
	}

	/**
	 * リクエストクエリから対象のワードを排除
	 * @param uri
	 * @param targetparam 排除対象のリクエストクエリ名
	 * @return 排除したURl
	 */
	private String cutTargetParam(final String uri,final String targetparam){

		final int  index = uri.indexOf("?");
		String baseCut;
		if(index == -1){
			return uri;
		}
		if(uri.indexOf(targetparam) == -1 ){
			return uri;
		}else{
			baseCut = uri.substring(0,index);
		}

		final String query = uri.substring(index+1);

		final String [] param = query.split("&");
		if(param.length ==0){
			return uri;
		}


		StringBuilder url = new StringBuilder();
		String [] s;
		for (int i = 0; i < param.length; i++) {
			s = param[i].split("=");
			// Pairs with no value are dropped too, since split drops trailing empty strings and
			// "a=" yields one element.
			if(s.length ==1){
				continue;
			}
			// Only an exact key match is removed; the earlier indexOf check matches the name
			// anywhere in the URI.
			if( ! s[0].equals(targetparam)){
				url.append(param[i]).append("&");
			}
		}
		String result;
		// If no pair is kept, the base is returned without a "?".
		if(url.toString() == null || url.toString().equals("")){
			result = baseCut;
		}else{
			// The trailing "&" added after the last kept pair is trimmed.
			result = baseCut + "?" + url.toString().substring(0, url.length() -1);
		}
		return  result;
	}
}
