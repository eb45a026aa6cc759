/*
 * Turns a WebView's page-load outcome into an ad content status and passes it to the global
 * content listener. Callbacks for ads already DONE or CANCELED are ignored, so nothing is reported
 * after a cancel or a success; an ERROR status can still be replaced by a later page finish.
 */
package com.veldetix.sdk.request;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.etc.AFGlobal;

class  ContentWebViewClient extends WebViewClient {

	private final AFRequest request;
	private final AdInfo adInfo;
	
	ContentWebViewClient(final AdInfo adInfo, AFRequest request) {
		super();
		
		this.adInfo = adInfo;
		this.request = request;
	}
	
	  /*
	* Methods
	*/
	@Override
	public void onPageFinished(WebView view, String url) {
		// The check keeps a second finish callback from reporting the same ad twice.
		if (adInfo.content.status == AdInfo.CONTET_STATUS.DONE || adInfo.content.status == AdInfo.CONTET_STATUS.CANCELED) {
			return;
		}
		adInfo.content.status = AdInfo.CONTET_STATUS.DONE;
		AFGlobal.getContentRequestListener().onLoadContent(request, adInfo);
	}
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (adInfo.content.status == AdInfo.CONTET_STATUS.DONE || adInfo.content.status == AdInfo.CONTET_STATUS.CANCELED) {
			return;
		}
		
		adInfo.content.status = AdInfo.CONTET_STATUS.ERROR;
		AFGlobal.getContentRequestListener().onLoadContent(request, adInfo);
	}
}
