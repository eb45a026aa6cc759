/*
 * Builds a card of thumbnail tiles. Each adapter view is a vertical LinearLayout made in code,
 * with a thumbnail layout on top and a title below it. Tiles are capped at columns × line and use
 * contentsAspect for the image shape. Missing JSON fields fall back to empty strings through
 * JSONUtil.get.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.drasavia.common.R;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CardQuadrupleTypeA extends BaseCardView implements AdapterView.OnItemClickListener{
	public CardQuadrupleTypeA(Context context, View base){
		super(context, base);
	}
	@Override public void setData(JSONObject json){
		super.setData(json);
		createContentView(new ContentAdapter(), R.integer.card_quadruple_a_columns, R.integer.card_quadruple_a_line, 16, 16);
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
		 * Any exception is only printed. The returned LinearLayout can then be empty or hold only
		 * the image part. Recycled views are returned without being refilled.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent){
			View contentView = convertView;
			if(contentView == null){
				try {
					contentView = new LinearLayout(getContext());
					((LinearLayout)contentView).setOrientation(LinearLayout.VERTICAL);
					
					JSONObject jsonRow = mListContent.getJSONObject(position);
					String thumbnail = JSONUtil.get(jsonRow, "thm", "");
					String icon = JSONUtil.get(jsonRow, "icon", "");
					View img_layout = DisplayUtil.createThumnailLayout(getContext(), contentsAspect, thumbnail, icon);
					((LinearLayout)contentView).addView(img_layout);
					
					// The title takes the fs_12 text size and colorA50. The two 2 arguments are
					// passed to DisplayUtil as they stand.
					TextView tv_title = DisplayUtil.createTextViewResSize(getContext(), R.dimen.fs_12, colorA50, 2, 2, JSONUtil.get(jsonRow, "title", ""));
					// An 8 dp top padding separates the title from the thumbnail, converted to
					// pixels for the current display.
					tv_title.setPadding(0, (int)DisplayUtil.convertDpToPixel(8, getContext()), 0, 0);
					((LinearLayout)contentView).addView(tv_title);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			return contentView;
		}
	}
}
