/*
 * Opens a Twitter or Facebook share page in a WebView and keeps that site's cookie for the next
 * share. onCreate sets up the WebView through the parent class, builds the share URL and loads it.
 * The page callbacks track whether an error occurred between start and finish, and a clean finish
 * on the share page stores the site's cookie.
 */
package jp.drasavia.ui.activity.share;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tw.drasavia.R;

/**
 * ShareActivity 서버상에서 지정을 쉐어 한다.
 *
 *
 */
public class ShareActivity extends WebViewActivity implements ShareListener{

	private String shareUrl;
	private int shareType;		//shareTypeを保存
	private boolean errorOccurred;	//エラーの保存
	private final int twitterType = 0;
	private final int facebookType = 1;
	private final int mixiType = 2;

	/**
	 * web上での共有データを取り込み
	 *
	 * @param type
	 *            シェア(Share)タイプ(TWITTER or FACEBOO K)
	 * @param url
	 *            シェア(Share)のURL
	 * @return シェア(Share)のURL
	 */
	private String buildShareUrl(String type, String url){

		String text = getIntent().getStringExtra("shareText");
		// A missing text or URL extra is replaced before URL-encoding, so format receives non-null
		// strings; an encoding failure leaves the raw values.
		text = (text == null) ? "" : text;

		url = (url == null) ? "http://www.share-default.example" : url;

		try{

			text = URLEncoder.encode(text, "utf-8");
			url = URLEncoder.encode(url, "utf-8");

		}catch(UnsupportedEncodingException e){}

		String ret = "";
		String cookie = "";

		if("TWITTER".equals(type)){

			shareType = twitterType;
			ret = String.format("http://twitter.com/share?url=%s&text=%s", "", text);
			cookie = getSavedCookie("twitter_cookie");
		}else if("FACEBOOK".equals(type)){

			shareType = facebookType;
			ret = String.format("http://m.facebook.com/sharer.php?u=%s", url);
			cookie = getSavedCookie("facebook_cookie");
		}else cookie = ret = "";

		// Restores the cookie saved by an earlier share before loading; setWebCookie does nothing
		// when either value is null or empty, as on a first share.
		setWebCookie(ret, cookie);

		return ret;
	}

	/**
	 * シェア(Share)時にクッキーを保存
	 *
	 * @param url
	 *            CookieをSaveする URL
	 */
	private void saveCookieOnShare(String url){

		int finder = -1;
		String cookieKey = "";

		switch(shareType){

			case twitterType:

				finder = url.indexOf("twitter.com/intent/tweet?");
				cookieKey = "twitter_cookie";
				break;

			case facebookType:

				finder = url.indexOf("m.facebook.com/sharer.php?");
				cookieKey = "facebook_cookie";
				break;

			case mixiType:

				finder = url.indexOf("mixi.jp/share.pl?");
				cookieKey = "mixi_cookie";
				break;
		}

		// Saves only when the finished URL contains the marker for the current type, e.g. a
		// Facebook share ending on m.facebook.com/sharer.php? is stored under facebook_cookie.
		if(finder > -1) saveCookie(url, cookieKey);
	}

	@Override
	public void onReceivedError2(WebView view, int errorCode, String description, String failingUrl){

		errorOccurred = true;
	}

	@Override
	public void onPageStarted(String url){

		errorOccurred = false;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url){

		// Every navigation goes back through loadPage, so file: URLs are dropped, and returning
		// true keeps the WebView from loading the URL a second time.
		loadPage(url);
		return true;
	}

	@Override
	public void onPageFinished(String url){

		if(errorOccurred){

			hideWebView();
			onReceivedError(webView, -1, null, url);
		}else{

			webView.setVisibility(View.VISIBLE);
			saveCookieOnShare(url);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_layout);
		errorOccurred = false;
		webView = (WebView)findViewById(R.id.share_wb);

		String shareType = getIntent().getExtras().getString("shareType");
		String shareUrl = getIntent().getExtras().getString("shareUrl");

		setupWebView(webView);
		this.shareUrl = buildShareUrl(shareType, shareUrl);

		loadPage(this.shareUrl);
		setShareListener((ShareListener)this);
	}
}
