/*
 * Shows the card's contents as a grid of image banners, with column and row counts from integer
 * resources and no padding or spacing; each tile loads its thm image, gets its hrate and opens its
 * contenturl on click.
 */
package jp.drasavia.ui.main.fragment.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.image.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;

public class CardBannerTypeA extends BaseCardView {

	public CardBannerTypeA(Context context, View itemView) {
		super(context, itemView);
	}

	@Override
    public void setData(JSONObject data) {
        super.setData(data);

        createContentView(new ContentAdapter(), R.integer.card_banner_a_columns, R.integer.card_banner_a_line, 0, 0);

        // The cast requires mContentView to sit in a LinearLayout; clearing its margins and the
        // content bottom margin lets the banners sit flush.
        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams)mContentView.getLayoutParams();
        contentParams.setMargins(0, 0, 0, 0);

        setVisibleContentBottomMargin(false);
    }

	private class ContentAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Caps the shown items at columns * line; with 1 column, 2 lines and 5 items, 2 are
			// shown.
			int max = (columns * line);
			return ((max > mListContent.length()) ? mListContent.length() : max);
		}
		@Override
		public Object getItem(int position){
			JSONObject data = null;
			try {
				data = mListContent.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return data;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View content = null;
			if(convertView == null || mListContent != null){
				// A new tile is built on each call; setRate receives the item's hrate, which is 0
				// when absent.
				content = new CustomImageView(getContext());
				try {
					JSONObject json = mListContent.getJSONObject(position);
					String strOrgFileName = getString(json, "thm");
					((CustomImageView)content).setRate(getFloat(json, "hrate"));
					((CustomImageView)content).setScaleType(ImageView.ScaleType.CENTER_CROP);
					setScheme(content, json);
					ImageLoader.getInstance().load(strOrgFileName, (ImageView)content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				content = convertView;
			}
			return content;
		}
	}
}
