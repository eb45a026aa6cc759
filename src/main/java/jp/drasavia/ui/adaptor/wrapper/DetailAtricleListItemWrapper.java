/*
 * Binds one row of the detail screen's article list, made of a ThumbnailDetailArticleView and a
 * title whose colour marks the current article. Dimming and grid lines are handed to the thumbnail
 * view.
 */
package jp.drasavia.ui.adaptor.wrapper;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.ui.views.ThumbnailDetailArticleView;

import tw.drasavia.R;

public class DetailAtricleListItemWrapper
{
	private ThumbnailDetailArticleView mThumbnail;
	private TextView mArticleTitleTextView;
	public DetailAtricleListItemWrapper(View view)
	{
		mThumbnail = (ThumbnailDetailArticleView) view.findViewById(R.id.DetailArticleListCellThumbnailImageview);
		mArticleTitleTextView = (TextView) view.findViewById(R.id.DetailArticleListCellTitleTextView);
	}
	
	public void setThumbnail(Bitmap bm)
	{
		mThumbnail.setThumbnail(bm);
	}
	
	public void setThumbnail(String url)
	{
		mThumbnail.setThumbnail(url);
	}
	
	public void setTitle(String title)
	{
		mArticleTitleTextView.setText(title);
	}

	public void setDim(boolean isDim)
	{
		mThumbnail.setDimImageVisibility(isDim);
	}
	
	public void setTextCurrentColor()
	{
		// Colours come from the application instance's resources, so DrasaviaApplication.instance
		// must be set first; orange here and white in setTextDefaultColor, and a reused row keeps
		// whichever was set last.
		int color = DrasaviaApplication.instance.getResources().getColor(R.color.color_orange);
		mArticleTitleTextView.setTextColor(color);
	}
	
	public void setTextDefaultColor()
	{
		int color = DrasaviaApplication.instance.getResources().getColor(R.color.color_white);
		mArticleTitleTextView.setTextColor(color);
	}
	
	public void setGridLineBig()
	{
		mThumbnail.setGridLineBig();
	}
	
	public void setGridLineClear()
	{
		mThumbnail.setGridLineClear();
	}
}
