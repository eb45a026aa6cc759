/*
 * Receives page start, finish and error events from a WebView client, and decides URL overrides
 * through its boolean result.
 */
package jp.drasavia.plus.ui.activity.share;

import android.webkit.WebView;

public interface WebViewListener {
	public void onPageStarted(String url);

	public void onPageFinished(String url);

	public void onPageError(WebView webView, int errorCode, String description, String failingUrl);

	public boolean shouldOverrideUrlLoading(WebView view, String url);
}
