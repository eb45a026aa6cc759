package jp.drasavia.plus.ui.detail.item.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page shown as one page of the touch viewer (content type 4). Links open inside the page.
 */
public class DetailWebView extends WebView {

	private Activity mActivity;

	@SuppressLint("SetJavaScriptEnabled")
	public DetailWebView(Context context, Activity activity) {
		super(context);
		mActivity = activity;
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
	}
}
