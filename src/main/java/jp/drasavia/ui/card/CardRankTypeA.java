/*
 * Builds a ranking card: each adapter row shows a thumbnail, a rank number, a title, a subtitle
 * and an optional formatted count, for up to columns × line entries from mListContent. Text
 * colours come from the card's colour fields, and the rank uses colorFont at full alpha.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.common.R;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.ColorUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CardRankTypeA extends BaseCardView{
	public CardRankTypeA(Context context, View base){
		super(context, base);
	}
	@Override public void setData(JSONObject jsonObject){
		super.setData(jsonObject);
		createContentView(new ContentAdapter(), R.integer.card_rank_a_columns, R.integer.card_rank_a_line, 16, 1);
	}
	private class ContentAdapter extends BaseAdapter{
		
		@Override public int getCount(){
			int cnt = (columns * line);
			if(cnt > mListContent.length()){
				cnt = mListContent.length();
			}
			return cnt;
		}
		
		@Override public Object getItem(int position){
			try {
				return mListContent.getJSONObject(position);
			}catch(JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		@Override public long getItemId(int position){
			return 0;
		}
		
		/**
		 * Only new views are filled, so a recycled convertView keeps what it showed before.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent){
			View contentView = convertView;
			if(contentView == null){
				try {
					contentView = View.inflate(getContext(), R.layout.card_rank_a, null);
					JSONObject jsonRow = mListContent.getJSONObject(position);
					String thmUrl = getString(jsonRow, "thm");
					ImageView tv_thm = (ImageView) contentView.findViewById(R.id.card_rank_image);
					tv_thm.setScaleType(ImageView.ScaleType.CENTER_CROP);
					TextView tv_order = (TextView) contentView.findViewById(R.id.card_rank_text);
					TextView tv_title = (TextView) contentView.findViewById(R.id.text_title);
					TextView tv_sub = (TextView) contentView.findViewById(R.id.text_sub);
					TextView tv_count = (TextView) contentView.findViewById(R.id.card_rank_count);
					// The count stays hidden unless description holds an integer.
					tv_count.setVisibility(ViewGroup.GONE);
					tv_title.setTextColor(colorA85);
					tv_sub.setTextColor(colorA70);
					tv_order.setTextColor(ColorUtil.getAlphaColor(colorFont, 1.0f));
					tv_title.setText(getString(jsonRow, "title"));
					tv_sub.setText(getString(jsonRow, "subtitle"));
					// order is zero-based in the data. For example, order 0 is shown as "1".
					int order = getInt(jsonRow, "order") + 1;
					tv_order.setText(order + "");
					String pv = getString(jsonRow, "description");
					// An empty description skips the block and leaves the count hidden.
					if(pv.equals("") == false){
						try{
							// Adds grouping separators for the default locale, with a minimum
							// width of 3. For example, "12345" becomes "12,345" and "7" becomes "
							// 7". Text that is not an integer, or a value beyond int range, throws
							// NumberFormatException and hides the count.
							pv = String.format("%1$,3d", Integer.parseInt(pv));
							tv_count.setText(pv);
							tv_count.setVisibility(ViewGroup.VISIBLE);
						}catch(NumberFormatException e){
							tv_count.setVisibility(ViewGroup.GONE);
						}
					}
					DefaultImageLoader.getInstance().displayImage(thmUrl, tv_thm);
				}catch(JSONException e) {
					e.printStackTrace();
				}
			}
			return contentView;
		}
	}
}
