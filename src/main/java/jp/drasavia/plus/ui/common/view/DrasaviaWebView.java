package jp.drasavia.plus.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for in-app content (such as a web home card): JavaScript and DOM storage on, and links
 * open inside the view.
 */
public class DrasaviaWebView extends WebView {
	public DrasaviaWebView(Context context) {
		this(context, null);
	}

	public DrasaviaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient());
	}
}
