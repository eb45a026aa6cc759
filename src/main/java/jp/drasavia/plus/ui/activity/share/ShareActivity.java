/*
 * Loads a Twitter or Facebook share page in a WebView, chosen by the "shareType" extra. onCreate
 * builds the share URL, puts that service's saved cookies into the cookie manager, loads the page,
 * and registers itself as the listener of the base class's WebView client. The page callbacks then
 * either hide the view after an error or save the service's cookies again.
 */
package jp.drasavia.plus.ui.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.activity.share.data.IShareConstant;

public class ShareActivity extends WebViewActivity implements WebViewListener, IShareConstant{

	private static final String TAG = "ShareActivity";

	private final int TWITTER_FLAG=0;
	private final int FACEBOOK_FLAG=1;
	private final int MIXI_FLAG=2;
	private String mShareUrl;

	// Web-View errorが発生したのかを
	private boolean isError = false;

	/**
	 * Set by getShareUrl and read by saveCookieToLocal(String); for an unknown share type it keeps
	 * its default 0, the same value as TWITTER_FLAG.
	 */
	private int mFlag;	// 公開先サービス

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		isError = false;

		mWebView = (WebView)findViewById(R.id.share_wb);

		// Web設定
		Intent intent = getIntent();
		String shareType = intent.getExtras().getString("shareType");
		String url = intent.getExtras().getString("shareUrl");

		initBrowser(mWebView);
		mShareUrl = getShareUrl(shareType, url);
		loadUrl(mShareUrl);
		setSearchWebViewListener(this);
	}

	private String getShareUrl(String shareType, String url){
		Intent intent = getIntent();
		String shareText = intent.getStringExtra("shareText");
		String shareUrl="";
		String shareImgUrl="";
		String cookies = "";

		if(shareText==null) shareText = "";
		if(url==null) url = "http://drasavia.jp";

		// Text and URL are percent-encoded in UTF-8 so they can be placed in a query string.
		try {
			shareText = URLEncoder.encode(shareText, ENC_UTF8);
			url = URLEncoder.encode(url, ENC_UTF8);
		} catch (UnsupportedEncodingException e) {}

		// The Twitter URL carries only the text. Any other type than the two checked returns an
		// empty URL, and no cookies are set for it.
		if ("TWITTER".equals(shareType)){
			mFlag = TWITTER_FLAG;
			shareImgUrl = "";
			shareUrl = String.format("http://twitter.com/share?url=%s&text=%s", shareImgUrl, shareText );
			cookies = getCookiesFromLocal("twitter_cookie");
		}
		else if ("FACEBOOK".equals(shareType)){
			mFlag = FACEBOOK_FLAG;
			shareUrl = String.format("http://m.facebook.com/sharer.php?u=%s", url);
			cookies = getCookiesFromLocal("facebook_cookie");
		}

		setCookiesToCookieManager(shareUrl, cookies);

		return shareUrl;
	}

	@Override
	public void onPageStarted(String url) {
		isError = false;
	}

	@Override
	public void onPageFinished(String url) {
		// onPageError sets isError and onPageStarted clears it, so a failed load is detected here
		// once the page finishes.
		if(isError){
			hideWebView();
			showError(mWebView, -1, null, url);
		}
		else{
			mWebView.setVisibility(View.VISIBLE);
			saveCookieToLocal(url);
		}
	}

	private void saveCookieToLocal(String url){
		int idx = -1;
		String key = "";

		switch(mFlag){
		case TWITTER_FLAG:
			 idx = url.indexOf("twitter.com/intent/tweet?");
			 key = "twitter_cookie";
			break;

		case FACEBOOK_FLAG:
			idx = url.indexOf("m.facebook.com/sharer.php?");
			key = "facebook_cookie";
			break;

		case MIXI_FLAG:
			idx = url.indexOf("mixi.jp/share.pl?");
			key = "mixi_cookie";
			break;
		}

		// Cookies are stored only once the WebView reaches the service's own share form; a Twitter
		// flow starting at twitter.com/share is saved when it lands on twitter.com/intent/tweet?.
		if(idx > -1){
			saveCookieToLocal(url, key);
		}
	}

	@Override
	public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
		isError = true;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every navigation stays in this WebView, and loadUrl skips file: URLs; returning true
		// tells the WebView the load was handled here.
		loadUrl(url);
		return true;
	}
}
