/*
 * Serves as the WebViewClient for WebViewActivity. It adds the activity's progress view when a
 * page starts, if isShowWaitingProgress is set (true by default), and removes it when the page
 * finishes or fails. Each event is also forwarded to an optional WebViewListener. When a finished
 * URL contains the Facebook story page or the Twitter tweet-complete path, the client finishes the
 * activity, treating either as the end of a share.
 */
package jp.drasavia.ui.activity.share;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.drasavia.plus.ui.activity.share.WebViewListener;

public class ShareWebViewClient extends WebViewClient {
	/**
	 * 是否显示等待
	 */
	private boolean isShowWaitingProgress = true;
	private WebViewActivity mWebViewActivity = null;
	private WebViewListener mWebViewListener;

	public ShareWebViewClient(final WebViewActivity webViewActivity) {
		mWebViewActivity = webViewActivity;
	}

	public void setSearchWebViewListener(final WebViewListener webViewListener) {
		mWebViewListener = webViewListener;
	}

	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		if (isShowWaitingProgress) {
			if (mWebViewActivity != null) {
				mWebViewActivity.addProgressView();
			}
		}
		if (mWebViewListener != null) {
			mWebViewListener.onPageStarted(url);
		}
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		if (mWebViewActivity != null) {
			mWebViewActivity.removeProgressView();
		}

		if (mWebViewListener != null) {
			mWebViewListener.onPageFinished(url);
		}
		// 检测分享
		if (url.indexOf("m.facebook.com/story.php") > -1) {// facebook登陆后页面有响应则结束
			mWebViewActivity.finish();
		} else if (url.indexOf("twitter.com/intent/tweet/complete") > -1) {// twitter是否分享成功
			mWebViewActivity.finish();
		}
	}

	@Override
	public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
		if (mWebViewActivity != null) {
			mWebViewActivity.removeProgressView();
			mWebViewActivity.showError(webView, errorCode, description, failingUrl);
		}
		// The failed page's content is cleared after the activity has been told about the error.
		webView.clearView();
		if (mWebViewListener != null) {
			mWebViewListener.onPageError(webView, errorCode, description, failingUrl);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		if (mWebViewListener != null) {
			// The listener's answer is returned unchanged, so true means the listener has handled
			// the URL and the WebView does not load it.
			return mWebViewListener.shouldOverrideUrlLoading(view, url);
		} else {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	public boolean isShowWaitingProgress() {
		return isShowWaitingProgress;
	}

	/**
	 * Setting false before a load skips adding the progress view when the page starts. Finish and
	 * error still call removeProgressView.
	 */
	public void setShowWaitingProgress(final boolean isShowWaitingProgress) {
		this.isShowWaitingProgress = isShowWaitingProgress;
	}
}
