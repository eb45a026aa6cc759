/*
 * Builds a notice card whose adapter inflates one row per JSON item in mListContent, up to columns
 * × line rows. Each row shows a title, a subtitle and a thumbnail loaded by URL. Once the content
 * view has been built, the content bottom margin is switched off.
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

import org.json.JSONException;
import org.json.JSONObject;

public class CardNoticeTypeB extends BaseCardView{
	public CardNoticeTypeB(Context context, View base){
		super(context, base);
	}
	@Override public void setData(JSONObject jsonObject){
		super.setData(jsonObject);
		createContentView(new ContentAdapter(), R.integer.card_notice_b_columns, R.integer.card_notice_b_line, 0, 16);
		// This runs after createContentView, so it applies to the content view just built.
		setVisibleContentBottomMargin(false);
	}
	private class ContentAdapter extends BaseAdapter{
		
		@Override public int getCount(){
			int cnt = (columns * line);
			// This caps the count at the list length. For example, 2 columns × 3 lines with only 4
			// items gives 4.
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
		 * Only a new view is filled. A recycled convertView is returned unchanged. A JSONException
		 * leaves the inflated row without its data.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent){
			View contentView = convertView;
			if(contentView == null){
				contentView = View.inflate(getContext(), R.layout.card_notice_b, null);
				try {
					JSONObject jsonRow = mListContent.getJSONObject(position);
					String thmUrl = getString(jsonRow, "thm");
					ImageView tv_thm = (ImageView) contentView.findViewById(R.id.card_notice_image);
					TextView tv_title = (TextView) contentView.findViewById(R.id.card_notice_title_text);
					TextView tv_sub = (TextView) contentView.findViewById(R.id.card_notice_sub_text);
					tv_title.setText(getString(jsonRow, "title"));
					tv_sub.setText(getString(jsonRow, "subtitle"));
					DefaultImageLoader.getInstance().displayImage(thmUrl, tv_thm);
					setScheme(contentView, jsonRow);
				}catch(JSONException e) {
					e.printStackTrace();
				}
			}
			return contentView;
		}
	}
}
