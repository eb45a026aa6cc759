/*
 * Hosts the WebView that an impression request's web view transport supplies, swapping it in on
 * each show and removing it on close. Its WebViewClient treats any URL containing both "veldetix"
 * and "action/back" as a close command for the owning AFDefaultViewWrapper.
 */
package com.veldetix.sdk.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.veldetix.sdk.request.AFImpressionRequest;

class AFDefaultWebView extends LinearLayout {
	
	private WebView webView = null;
	private AFDefaultViewWrapper parentView = null;
	
	public AFDefaultWebView(Context context) {
		super(context);
	}

	private void removeWebView() {
		if(this.webView != null) {
			this.removeView(webView);
		}
	}
	
	void doCloseAd() {
		removeWebView();
	}
	
	void doShowAd(AFImpressionRequest impressionRequest) {
		// The previously attached WebView is removed first, so at most one is attached at a time.
		this.removeWebView();
		this.webView = impressionRequest.getWebViewTransport().getWebView();
		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading that URL; parentView must have
				// been set through setDefaultViewWrapper before such a URL arrives.
				if(url.contains("veldetix") && url.contains("action/back")){
					AFDefaultWebView.this.parentView.close();
					return true;
				}
				return false;
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(this.webView, lp);
		super.bringToFront();
		this.bringToFront();
		this.webView.bringToFront();
		this.setVisibility(View.VISIBLE);
	}
	
	public void setDefaultViewWrapper(AFDefaultViewWrapper parentView){
		this.parentView = parentView;
	}
}
