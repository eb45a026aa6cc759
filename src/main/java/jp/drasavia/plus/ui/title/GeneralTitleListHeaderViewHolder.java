/*
 * Binds the header row of the title list: the title text, the description text and a background
 * colour for the root layout.
 */
package jp.drasavia.plus.ui.title;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import jp.drasavia.plus.R;

public class GeneralTitleListHeaderViewHolder extends RecyclerView.ViewHolder{

	private View mView;

	private FrameLayout mWrapperLayout;
	private TextView mHeaderTitle;
	private TextView mHeaderContent;

	private Context mContext;

	public GeneralTitleListHeaderViewHolder(Context context, View itemView) {
		super(itemView);
		this.mContext = context;
		this.mView = itemView;

		mWrapperLayout = itemView.findViewById(R.id.general_title_list_header_root);
		mHeaderTitle = mView.findViewById(R.id.general_title_list_header_title);
		mHeaderContent = mView.findViewById(R.id.general_title_list_header_content);
	}

	public void setContent(String title, String content, String bgcolor){
		mHeaderTitle.setText(title);
		mHeaderContent.setText(content);
		// A null or empty bgcolor falls back to the dark_red resource. Otherwise the value is
		// taken as hex digits without '#', so "FF8800" becomes "#FF8800". Color.parseColor throws
		// IllegalArgumentException for a value it cannot parse.
		if(TextUtils.isEmpty(bgcolor)){
			mWrapperLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.dark_red));
		}else{
			mWrapperLayout.setBackgroundColor(Color.parseColor("#" + bgcolor));
		}
	}
}
