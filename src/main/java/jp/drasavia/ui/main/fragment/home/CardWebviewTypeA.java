/*
 * Embeds a web page as a card. setData reads the first entry of mListContent, creates a full-width
 * DrasaviaWebView whose height comes from getHeightSize of that entry, loads the entry's
 * contenturl, and hides the card view if the entry cannot be read.
 */
package jp.drasavia.ui.main.fragment.home;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import jp.drasavia.ui.common.view.DrasaviaWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class CardWebviewTypeA extends BaseCardView {
	
	public CardWebviewTypeA(Context context, View v) {
		super(context, v);
	}
	
	@Override
	public void setData(JSONObject data) {
		super.setData(data);
		
		try {
			JSONObject obj = mListContent.getJSONObject(0);
			DrasaviaWebView web = new DrasaviaWebView(getContext());
			web.setLayoutParams(new RelativeLayout.LayoutParams(-1, getHeightSize(obj)));
			web.setWebViewClient(new WebViewClient() {
				// Loads each followed link in this same web view and returns true, so the link is
				// not handed to another app.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			web.loadUrl(getString(obj, "contenturl"));
			mContentView.addView(web);
		} catch (JSONException e) {
			e.printStackTrace();
			view.setVisibility(View.GONE);
		}
	}
}
