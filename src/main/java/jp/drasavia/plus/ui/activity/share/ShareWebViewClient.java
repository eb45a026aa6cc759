/*
 * WebViewClient for the share screens that passes page start, finish, error and URL-override
 * events to an optional WebViewListener. It finishes the owning activity once the page reaches a
 * posted-story or tweet-complete URL. Without a listener the URL overrides fall back to the
 * default WebViewClient handling.
 */
package jp.drasavia.plus.ui.activity.share;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ShareWebViewClient extends WebViewClient{

	private boolean isShowWaitingProgress = true;
	private WebViewActivity mWebViewActivity;
	private WebViewListener mWebViewListener;


	public ShareWebViewClient(WebViewActivity activity){
		mWebViewActivity = activity;
	}

	public void setSearchWebViewListener(WebViewListener listner){
		mWebViewListener = listner;
	}


	/**
	 * Any SSL error cancels the load rather than proceeding. The page then does not open.
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if(isShowWaitingProgress){
		}

		if(mWebViewListener != null){
			mWebViewListener.onPageStarted(url);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// The listener hears the finish first, so the activity can save cookies before finish()
		// closes it.
		if (mWebViewListener != null) {
			mWebViewListener.onPageFinished(url);
		}

		// A Facebook post ending on a story page, or a tweet ending on the complete page, means
		// the share is done, and the activity closes.
		boolean isFB = url.indexOf("m.facebook.com/story.php") > -1;
		if(isFB){
			// 投稿が終わったら
			mWebViewActivity.finish();
		}
		else{
			boolean isTW = url.indexOf("twitter.com/intent/tweet/complete") > -1;
			if(isTW){
				mWebViewActivity.finish();
			}
		}
	}

	@Override
	public void onReceivedError(WebView view,int errorCode,String description,String failingUrl){
		// The activity's showError runs before the view is cleared, and the listener is told last.
		// ShareActivity uses that call to set the error flag read in its onPageFinished.
		if(mWebViewActivity != null){
			mWebViewActivity.showError(view, errorCode, description, failingUrl);
		}
		view.clearView();
		if(mWebViewListener != null){
			mWebViewListener.onPageError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(mWebViewListener != null){
			return mWebViewListener.shouldOverrideUrlLoading(view, url);
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	public boolean isShowWaitingProgress() {
		return isShowWaitingProgress;
	}

	public void setShowWaitingProgress(boolean isShowWaitingProgress) {
		this.isShowWaitingProgress = isShowWaitingProgress;
	}

}
