/*
 * Builds the notice card: an adapter shows up to columns × line entries from mListContent, each
 * filled from one JSON item with a category label, title, subtitle, description and thumbnail. On
 * smartphones each main row also lists up to two more entries as compact sub-rows. setTypeColor
 * picks the label's colour by matching the category text to known notice categories, so it must
 * run after that text is set.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.common.R;
import jp.drasavia.core.State;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class CardNoticeTypeA extends BaseCardView{
	public CardNoticeTypeA(Context context, View base){
		super(context, base);
	}
	@Override public void setData(JSONObject jsonObject){
		super.setData(jsonObject);
		// The padding is cleared before the grid is built.
		mContentView.setPadding(0, 0, 0, 0);
		createContentView(new ContentAdapter(), R.integer.card_notice_a_columns, R.integer.card_notice_a_line, 0, 0);
	}
	/**
	 * Any JSONException or NullPointerException is only printed, so the caller may get a row that
	 * is partly filled.
	 */
	private View createView(boolean pbIsSmartphone, int index){
		View row = View.inflate(getContext(), R.layout.card_notice_a, null);
		try {
			JSONObject jsonRow = mListContent.getJSONObject(index);
			String thmUrl = getString(jsonRow, "thm");
			CustomImageView tv_thm = (CustomImageView) row.findViewById(R.id.card_notice_image);
			TextView typeLabel = (TextView) row.findViewById(R.id.card_notice_type_text);
			RelativeLayout type = (RelativeLayout) row.findViewById(R.id.card_notice_type_layout);
			TextView tv_title = (TextView) row.findViewById(R.id.card_notice_title_text);
			TextView tv_datetime = (TextView) row.findViewById(R.id.card_notice_date_text);
			TextView tv_desc = (TextView) row.findViewById(R.id.card_notice_desc_text);
			typeLabel.setText(getString(jsonRow, "category"));
			tv_title.setText(getString(jsonRow, "title"));
			tv_datetime.setText(getString(jsonRow, "subtitle"));
			tv_desc.setText(getString(jsonRow, "description"));
			// This must follow the setText on typeLabel, since setTypeColor reads the label's
			// current text to choose a colour.
			setTypeColor(typeLabel, type);
			tv_thm.setRate(getFloat(jsonRow, "hrate"));
			DefaultImageLoader.getInstance().displayImage(thmUrl, tv_thm);
			setScheme(row, jsonRow);
			// Sub-rows always come from list items 1 onward, whatever index is. For example, 5
			// items give limit 3, so items 1 and 2 are added and item 2 is flagged as last.
			if(pbIsSmartphone == true){
				LinearLayout descLayout = (LinearLayout) row.findViewById(R.id.card_notice_desc_text_layout);
				int limit = mListContent.length();
				if(limit > 3) limit = 3;
				for(int i = 1; i < limit; i++){
					// The last sub-row is flagged so its bottom margin can be hidden.
					descLayout.addView(createSubView(i, (i == limit - 1 ? true : false)));
				}
			}
		}catch(JSONException e) {
			e.printStackTrace();
		}catch(NullPointerException e) {
			e.printStackTrace();
		}
		return row;
	}
	/**
	 * Fills a compact row with category, title and subtitle but no description or image. When
	 * pbIsLast is true, the trailing margin view is set to GONE.
	 */
	private View createSubView(int index, boolean pbIsLast){
		View row = View.inflate(getContext(), R.layout.include_card_notice_text, null);
		try {
			JSONObject jsonRow = mListContent.getJSONObject(index);
			TextView typeLabel = (TextView) row.findViewById(R.id.card_notice_type_text);
			RelativeLayout type = (RelativeLayout) row.findViewById(R.id.card_notice_type_layout);
			TextView tv_title = (TextView) row.findViewById(R.id.card_notice_title_text);
			TextView tv_datetime = (TextView) row.findViewById(R.id.card_notice_date_text);
			if(pbIsLast == true){
				((RelativeLayout) row.findViewById(R.id.include_card_notice_bottom_margin)).setVisibility(View.GONE);
			}
			typeLabel.setText(getString(jsonRow, "category"));
			tv_title.setText(getString(jsonRow, "title"));
			tv_datetime.setText(getString(jsonRow, "subtitle"));
			setTypeColor(typeLabel, type);
			setScheme(row, jsonRow);
		}catch(JSONException e) {
			e.printStackTrace();
		}catch(NullPointerException e) {
			e.printStackTrace();
		}
		return row;
	}
	/**
	 * Compares the label text with six category strings from resources. A match sets the label's
	 * text colour and the layout's background to that category's colour, while the label's own
	 * background becomes colorCard. With no match, or if a lookup throws, the colour stays
	 * transparent.
	 */
	private void setTypeColor(TextView tv_type, RelativeLayout layout_type){
		Resources res = getContext().getResources();
		String text = tv_type.getText().toString();		
		int color = Color.TRANSPARENT;
		try{
			if(text.equals(res.getString(R.string.notice_list_notice))){
				color = Color.parseColor("#ff3c00");
			}else if(text.equals(res.getString(R.string.notice_list_importance))){
				color = Color.parseColor("#e60012");
			}else if(text.equals(res.getString(R.string.notice_list_events))){
				color = Color.parseColor("#8957a1");
			}else if(text.equals(res.getString(R.string.notice_list_maintenance))){
				color = Color.parseColor("#30c6a8");
			}else if(text.equals(res.getString(R.string.notice_list_cartoon_introduction))){
				color = Color.parseColor("#00a8ff");
			}else if(text.equals(res.getString(R.string.notice_list_novel_introduction))){
				color = Color.parseColor("#c000ff");
			}
		}catch (Exception e){}
		tv_type.setTextColor(color);
		tv_type.setBackgroundColor(colorCard);
		layout_type.setBackgroundColor(color);
	}
	private class ContentAdapter extends BaseAdapter{
		
		@Override public int getCount(){
			// Shows at most columns × line items, or fewer if the list is shorter.
			return Math.min(columns * line, mListContent.length());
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
		 * A recycled convertView is returned as it is and is not refilled for the new position.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent){
			View contentView = convertView;
			if(contentView == null){
				boolean pbIsSmartPhone = true;
				if(State.isSmartphone==true){
					pbIsSmartPhone = true;
				}else{
					pbIsSmartPhone = false;
				}
				contentView = createView(pbIsSmartPhone, position);
			}
			return contentView;
		}
	}
}
