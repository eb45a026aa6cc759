/*
 * Shows a card holding a web view that loads the "contenturl" of the first content entry; if that
 * entry cannot be read as a JSON object, the whole card is hidden instead.
 */
package jp.drasavia.plus.ui.main.fragment.home.card;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import jp.drasavia.plus.ui.common.view.DrasaviaWebView;
import jp.drasavia.ui.card.BaseCardView;

import org.json.JSONException;
import org.json.JSONObject;

public class CardWebviewTypeA extends BaseCardView{
	public CardWebviewTypeA(Context context, View view) {
		super(context, view);
	}

	@Override
	public void setData(JSONObject json) {
		super.setData(json);

		try {
			JSONObject content;
			// getJSONObject throws JSONException when index 0 is missing or is not an object,
			// which sends control to the catch.
			content = mListContent.getJSONObject(0);

			DrasaviaWebView webView = new DrasaviaWebView( getContext() );
			// Full width, with height following the loaded page.
			webView.setLayoutParams( new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
			) );

			webView.loadUrl( getString(content,"contenturl"));
			mContentView.addView(webView);
		} catch (JSONException e) {
			e.printStackTrace();
			// Hides the card's own view so an empty card takes no space.
			view.setVisibility(View.GONE);
		}
	}
}
