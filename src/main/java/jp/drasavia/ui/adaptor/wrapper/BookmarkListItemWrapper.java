/*
 * Holds the views of one bookmark list row and shows it either as a bookmark entry, with
 * thumbnails, titles and a selection check box, or as a search tab label through setSearchTabMode.
 * The thumbnail views and the check box are also returned by getters, so the caller can work with
 * them directly.
 */
package jp.drasavia.ui.adaptor.wrapper;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.drasavia.plus.ui.common.view.ThumbnailImageView;

import tw.drasavia.R;

public class BookmarkListItemWrapper
{
	private ThumbnailImageView mThumbnail;
	private ThumbnailImageView mThumbnailBest;
	
	private TextView mTitleTextView;
	private TextView mArticleTitleTextView;
	
	private LinearLayout mCheckLayout;
	private CheckBox mCheckBox;
	
	private LinearLayout mTitleItemLayout;
	private TextView mSearchTabView;
	
	private LinearLayout mBottomLayout;
	
	public BookmarkListItemWrapper(View view)
	{
		// title_text_view takes the article title and synopsis_text_view the plain title, so
		// setArticleTitle and setTitle write to these two respectively.
		mArticleTitleTextView = (TextView) view.findViewById(R.id.title_text_view);
		mTitleTextView = (TextView) view.findViewById(R.id.synopsis_text_view);
		mThumbnail = (ThumbnailImageView) view.findViewById(R.id.thumbnail_image_view);
		mCheckLayout = (LinearLayout) view.findViewById(R.id.check_box_layout);
		mCheckBox = (CheckBox) view.findViewById(R.id.check_box);
		mTitleItemLayout = (LinearLayout) view.findViewById(R.id.content_layout);
		mSearchTabView = (TextView) view.findViewById(R.id.bookmark_tab_text_view);
		mThumbnailBest = (ThumbnailImageView) view.findViewById(R.id.thumbnail_image_view_best);
	}
	
	public void setThumbnail(Bitmap bm)
	{
		// A null bitmap is ignored, so in a reused row the thumbnail shown before stays in place.
		if( bm != null){
			mThumbnail.setThumbnail(bm);
		}
	}
	
	public void setThumbnail(String url)
	{
		mThumbnail.setThumbnail(url);
	}
	
	public ThumbnailImageView getThumbnail(){
		return mThumbnail;
	}
	
	public void setThumbnailBest(String imgUrl){
		mThumbnailBest.setThumbnail(imgUrl);
	}
	
	public ThumbnailImageView getThumbnailBest()
	{
		return mThumbnailBest;
	}
	
	public void setArticleTitle(String title){
		mArticleTitleTextView.setText(title);
	}
	
	public void setTitle(String title)
	{
		mTitleTextView.setText(title);
	}
	
	/**
	 * @param 勾選顯示
	 * */
	public void checkBoxVisible(int visibility)
	{
		// Only GONE clears the check; INVISIBLE hides the box but keeps its state.
		if(visibility == View.GONE)
		{
			mCheckBox.setChecked(false);
		}
		mCheckLayout.setVisibility(visibility);
	}
	
	/**
	 * @param chek ON
	 * */
	public void setChecked(boolean checked)
	{
		mCheckBox.setChecked(checked);
	}
	
	public CheckBox getCheckBox()
	{
		return mCheckBox;
	}

	
	public TextView getTabView()
	{
		return mSearchTabView;
	}
	
	/**
	 * 搜尋頁籤
	 * */
	public void setSearchTabMode(String text, boolean isVisible)
	{
		// findViewById returns null when the inflated layout lacks these ids, and then the call
		// does nothing.
		if(mTitleItemLayout != null && mSearchTabView != null)
		{
			if(isVisible)
			{
				mTitleItemLayout.setVisibility(View.GONE);
				mSearchTabView.setVisibility(TextView.VISIBLE);
				mSearchTabView.setText(text);
			}
			else
			{
				mTitleItemLayout.setVisibility(View.VISIBLE);
				mSearchTabView.setVisibility(TextView.GONE);
				// Clearing the text leaves no old tab label on a reused row.
				mSearchTabView.setText("");
			}
		}
	}
}
