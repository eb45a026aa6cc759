/*
 * Holds the views of one article list row, looked up once in the constructor so an adapter can
 * reuse them, and fills them from article data. Title, update date, like count, read state and
 * downloaded marker each have their own setter, while thumbnail calls go straight to
 * ThumbnailImageView.
 */
package jp.drasavia.ui.adaptor.wrapper;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.utils.DisplayUtil;

import tw.drasavia.R;

public class AtricleListItemWrapper
{
	private ThumbnailImageView mThumbnail;
	private TextView mTitleTextView;
	private TextView mUpdated;
	private TextView mGoodCntTextView;
	private LinearLayout mAcrticleCell;
	private LinearLayout mVerticalLine;
	private TextView mDownloadedTextView;
	
	public AtricleListItemWrapper(View view)
	{
		mTitleTextView = (TextView) view.findViewById(R.id.title_text_view);
		mUpdated = (TextView) view.findViewById(R.id.update_date);
		mThumbnail = (ThumbnailImageView) view.findViewById(R.id.thumbnail_image_view);
		mGoodCntTextView = (TextView) view.findViewById(R.id.article_text_goodcount);
		// The row cell is taken as the thumbnail's parent rather than by id, so the thumbnail must
		// sit directly inside a LinearLayout or this cast throws ClassCastException.
		mAcrticleCell = (LinearLayout) mThumbnail.getParent();
		mVerticalLine = (LinearLayout) view.findViewById(R.id.vertical_line);
		mDownloadedTextView = (TextView)view.findViewById(R.id.downloaded_text);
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
		mTitleTextView.setText(title);
	}
	
	
	public void setDate(long date)
	{
		// Uses the default time zone; Calendar.MONTH counts from 0, so March gives 2 and the +1
		// shows 3, and the year is appended unpadded, giving year.month.day.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		
		int year = calendar.get(Calendar.YEAR);
		String month = DisplayUtil.pad(calendar.get(Calendar.MONTH) + 1);
		String day = DisplayUtil.pad(calendar.get(Calendar.DAY_OF_MONTH));
		
		mUpdated.setText((new StringBuilder()).append(year).append((".")).append(month).append(".").append(day).toString());
	}

	public void setIconType(int type)
	{
	}
	
	public void setGoodCntText(long count){
		// Groups digits with the default locale's separator and pads to at least three characters,
		// so 1234567 shows as 1,234,567 in an English locale and 5 shows as two spaces then 5.
		mGoodCntTextView.setText(String.format("%1$,3d", count));
	}
	
	/**
	 * 已讀表示
	 * */
	public void setDim(boolean isDim)
	{
		if(isDim)
		{
			mAcrticleCell.setBackgroundResource(R.drawable.list_selector_readed);
		}
		else
		{
			mAcrticleCell.setBackgroundResource(R.drawable.list_selector);
		}
	}
	
	/**
	 * 已下载表示
	 * */
	public void setDownLoaded(boolean isDownLoaded)
	{
		if(isDownLoaded)
		{
			mVerticalLine.setVisibility(LinearLayout.VISIBLE);
			mDownloadedTextView.setVisibility(TextView.VISIBLE);
		}
		else
		{
			mVerticalLine.setVisibility(LinearLayout.GONE);
			mDownloadedTextView.setVisibility(TextView.GONE);
		}
	}
}
