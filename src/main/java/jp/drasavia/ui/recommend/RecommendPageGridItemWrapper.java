/*
 * Holds the views of one recommendation grid cell and fills them: title and description text, a
 * "new" flag, and an image loaded asynchronously through ListImageLoader. When the image finishes
 * loading, the cell layout's height is set from its measured width, with a taller ratio for title
 * cells, and the layout is made visible.
 */
package jp.drasavia.ui.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import jp.drasavia.ui.detailview.imageloader.ListImageLoader;

import tw.drasavia.R;

public class RecommendPageGridItemWrapper {
	private RelativeLayout mViewLayout;
	private ImageView mTitleImg;
	private ImageView mFlagNewImg;
	private TextView mTitleTextView;
	private TextView mDescTextView;
	private boolean isTitleInCell;

	public RecommendPageGridItemWrapper(View view, Context context, boolean isTitleInCell) {
		this.isTitleInCell = isTitleInCell;
		mViewLayout = (RelativeLayout) view.findViewById(R.id.recommend_grid_cell_layout);
		mTitleImg = (ImageView) view.findViewById(R.id.recommend_grid_cell_image);
		mFlagNewImg = (ImageView) view.findViewById(R.id.recommend_grid_cell_flag);
		mTitleTextView = (TextView) view.findViewById(R.id.recommend_grid_cell_text);
		mDescTextView = (TextView) view.findViewById(R.id.recommend_grid_cell_desc);
		// The flag stays hidden until setFlagImg receives "new".
		mFlagNewImg.setVisibility(View.GONE);
	}
	
	public void setTitleImage( String imgUrl ){
		ListImageLoader.getInstance().displayImage(imgUrl, mTitleImg, new ImageLoadingListener(){
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				try{
					float d_h;
					if( isTitleInCell ){
						// The math is done in integers before the float store, so a 300 px wide
						// title cell becomes 400 px tall, and a 100 px one becomes 133.
						d_h = mViewLayout.getMeasuredWidth()*4/3;
						mViewLayout.getLayoutParams().height = (int)d_h;
						mViewLayout.requestLayout();
					} else {
						// A 300 px wide regular cell becomes 200 px tall.
						d_h = mViewLayout.getMeasuredWidth()*2/3;  //倍数　３：２
						mViewLayout.getLayoutParams().height = (int)d_h;
						mViewLayout.requestLayout();
					}
					// A NullPointerException in this block, such as getLayoutParams() returning
					// null, is ignored, and the cell keeps its current height and visibility.
					mViewLayout.setVisibility(View.VISIBLE);
				}catch(NullPointerException e){
					
				}
				
			}
			@Override
			public void onLoadingFailed(String arg0, View arg1,
					FailReason arg2) {
			}
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}
		});
	}
	
	public void setFlagImg(String icon) {
		// Checks null first; only the exact string "new" shows the flag, so "New" or "" hides it.
		if ((icon != null) && icon.equals("new")) {
			mFlagNewImg.setVisibility(View.VISIBLE);
		} else {
			mFlagNewImg.setVisibility(View.GONE);
		}
	}
	
	public void setTitleTextView(CharSequence title) {
		mTitleTextView.setText(title);
	}

	public void setDescTextView(CharSequence desc) {
		mDescTextView.setText(desc);
	}
	
}
