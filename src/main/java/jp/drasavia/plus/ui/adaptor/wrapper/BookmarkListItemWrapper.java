/*
 * Holds the views of one bookmark row, looked up once in the constructor, and lets callers fill
 * them through setters. The two thumbnail setters mirror each other: each shows its own image view
 * and hides the other, so only the thumbnail set last is visible. The check box sits inside its
 * own layout, and hiding that layout also clears the check.
 */
package jp.drasavia.plus.ui.adaptor.wrapper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;

public class BookmarkListItemWrapper
{
	private LinearLayout mCheckLayout;
	private CheckBox mCheckBox;

	private TextView mArticleTitleTextView;
	private TextView mTitleTextView;
	private ThumbnailImageView mThumbnail;
	private ThumbnailImageView mStoreThumbnail;

	/**
	 * Each view is looked up by id in v, so v must be a row that contains all six ids; otherwise
	 * the field stays null and the matching setter throws NullPointerException.
	 */
	public BookmarkListItemWrapper(View v)
	{
		mArticleTitleTextView		= (TextView) v.findViewById(R.id.title_text_view);
		mTitleTextView 				= (TextView) v.findViewById(R.id.synopsis_text_view);
		mThumbnail					= (ThumbnailImageView) v.findViewById(R.id.thumbnail_image_view);
		mStoreThumbnail				= (ThumbnailImageView) v.findViewById(R.id.store_thumbnail_image_view);

		mCheckLayout			= (LinearLayout) v.findViewById(R.id.check_box_layout);
		mCheckBox				= (CheckBox) v.findViewById(R.id.check_box);
	}
	public void setThumbnail(String url)
	{
		mStoreThumbnail.setVisibility(View.GONE);
		mThumbnail.setVisibility(View.VISIBLE);
		mThumbnail.setThumbnail(url);
	}
	public void setStoreThumbnail(String url)
	{
		mThumbnail.setVisibility(View.GONE);
		mStoreThumbnail.setVisibility(View.VISIBLE);
		mStoreThumbnail.setThumbnail(url);
	}
	public void setArticleTitle(String strText)
	{
		mArticleTitleTextView.setText(strText);
	}
	public void setTitle(String strText)
	{
		mTitleTextView.setText(strText);
	}
	/**
	 * i is a View visibility constant; only View.GONE also unchecks the box, so a row comes back
	 * unchecked when it is shown again, while INVISIBLE and VISIBLE keep the current check state.
	 */
	public void checkBoxVisible(int i)
	{
		if(i == View.GONE)
		{
			mCheckBox.setChecked(false);
		}
		mCheckLayout.setVisibility(i);
	}
	public void setChecked(boolean bool)
	{
		mCheckBox.setChecked(bool);
	}
	/**
	 * Callers that read isChecked on the returned box see the state left by setChecked or
	 * checkBoxVisible.
	 */
	public CheckBox getCheckBox()
	{
		return mCheckBox;
	}
}
