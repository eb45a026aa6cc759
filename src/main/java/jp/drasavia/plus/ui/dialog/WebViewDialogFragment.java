/*
 * Shows a web page inside a fragment whose root view is a WebView built in code, loading the URL
 * and auth flag passed to newInstance. When the flag is set, the page is opened through the relay
 * URL from GlobalInfoPath. A "cheader" certification header goes with that first load and with
 * later https loads to the relay host or the page host. The WebViewClient intercepts every
 * navigation and routes it to the store, to an external handler, to finishing the activity, or
 * back into the WebView.
 */
package jp.drasavia.plus.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;

public class WebViewDialogFragment extends BaseFragment{

	private Context context;
	private String mNextUrl = "";
	private Map<String, String> extraHeaders = new HashMap<>();

	/**
	 * Returns null for a null or empty URL, so callers must handle a missing fragment; otherwise
	 * the URL and flag travel in the arguments Bundle that onCreateView reads.
	 */
	public static final WebViewDialogFragment newInstance(String url,boolean isAuth) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}

		WebViewDialogFragment f = new WebViewDialogFragment();
		Bundle args = new Bundle();
		args.putString("WEB_URL", url);
		args.putBoolean("WEB_AUTH",isAuth);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String url = getArguments().getString("WEB_URL");
		mNextUrl = url;
		boolean isAuth = getArguments().getBoolean("WEB_AUTH");

		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		String loadUrl = url;
		if(isAuth){
			// With auth, the WebView opens the relay URL, while pageHost below still comes from
			// the original URL, so both hosts count as known hosts.
			loadUrl = GlobalInfoPath.getURLtoRelayAppToWeb(url);
			mNextUrl = loadUrl;
		}
		// The same header map is reused for later same-host https loads in
		// shouldOverrideUrlLoading.
		extraHeaders.put("cheader", DrasaviaUtil.getCertification());
		webView.loadUrl(loadUrl,extraHeaders);
		final String loadHost = Uri.parse(loadUrl).getHost();
		final String pageHost = Uri.parse(url).getHost();
		webView.setWebViewClient(new WebViewClient() {
			String startUrl;

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling stops the load on any certificate error; there is no path that
				// proceeds.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String rawUrl) {
				Uri uri = Uri.parse(rawUrl);

				if(rawUrl.equals("https://play.google.com/store/apps/details?id=jp.drasavia.plus")) {
					// Google Playアプリを開く
					ActivityUtil.startActivityMarket(getActivity());
				} else if (rawUrl.startsWith("comicoplus://popupclose")){
					getActivity().finish();
				} else {
					// Either query flag set to "true" sends the URL out of the WebView, and
					// close=Y also ends the host activity.
					if ("true".equals(uri.getQueryParameter("outbrowser")) ||
							"true".equals(uri.getQueryParameter("shoplogin"))) {
						ActivityUtil.startUrlScheme(getActivity(), rawUrl);
						if(TextUtils.equals(uri.getQueryParameter("close"),"Y")){
							getActivity().finish();
						}
					} else if(rawUrl.startsWith("http://") || rawUrl.startsWith("https://")) {
						mNextUrl = rawUrl;
						// Example: with loadHost relay.example and pageHost page.example, an https
						// link to either host is loaded with the certification header, and any
						// http link or other host is loaded without it.
						if ("https".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null
								&& (uri.getHost().equalsIgnoreCase(loadHost) || uri.getHost().equalsIgnoreCase(pageHost))) {
							view.loadUrl(mNextUrl, extraHeaders);
						} else {
							view.loadUrl(mNextUrl);
						}
					} else if (rawUrl.startsWith("comicoplus://close")) {
						getActivity().finish();
					} else {
						ActivityUtil.startUrlScheme(getActivity(), rawUrl);
					}
				}

				// Returning true in every branch means the WebView never follows a link by itself;
				// each case above does its own loading or hand-off.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				startUrl = url;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});

		return webView;
	}
}
