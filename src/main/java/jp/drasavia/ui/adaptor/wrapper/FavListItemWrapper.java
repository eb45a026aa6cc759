/*
 * Holds the views of one favourite list row: thumbnails, title, artist, update date, a status
 * icon, a push bell and a selection check box, plus a search tab mode that swaps the row for a
 * label. Status icons are split between the thumbnail view, which handles new and complete, and
 * the single mNewIcon image, which up, reset and holiday share. mBellOn records which bell image
 * is shown so the caller can read the state back with ismBellOn.
 */
package jp.drasavia.ui.adaptor.wrapper;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.utils.DisplayUtil;

import tw.drasavia.R;

public class FavListItemWrapper
{
	private ThumbnailImageView mThumbnail;
	private ThumbnailImageView mThumbnailBest;
	private TextView mTitleTextView;
	private ImageView mNewIcon;
	private TextView mAuth;
	private TextView mUpdated;
	private ImageView mBellImageView;
	private LinearLayout mBellImageLayout;
	
	private LinearLayout mCheckLayout;
	private CheckBox mCheckBox;
	
	private LinearLayout mTitleItemLayout;
	private TextView mSearchTabView;
	
	/**
	 * Set together with the bell image by setBellView; setmBellOn changes only this flag and
	 * leaves the image as it was.
	 */
	private boolean mBellOn;
	
	public FavListItemWrapper(View view)
	{
		mTitleTextView = (TextView) view.findViewById(R.id.title_text_view);
		mThumbnail = (ThumbnailImageView) view.findViewById(R.id.thumbnail_image_view);
		mNewIcon = (ImageView) view.findViewById(R.id.new_image_icon);
		mAuth = (TextView) view.findViewById(R.id.auther_text_view);
		mUpdated = (TextView) view.findViewById(R.id.update_date);
		mBellImageView = (ImageView) view.findViewById(R.id.push_on_off_icon);
		mBellImageLayout = (LinearLayout) view.findViewById(R.id.push_on_off_layout);
		mCheckLayout = (LinearLayout) view.findViewById(R.id.check_box_layout);
		mCheckBox = (CheckBox) view.findViewById(R.id.check_box);
		mTitleItemLayout = (LinearLayout) view.findViewById(R.id.favrote_layout);
		mSearchTabView = (TextView) view.findViewById(R.id.favrote_tab_text_view);
		mThumbnailBest = (ThumbnailImageView) view.findViewById(R.id.thumbnail_image_view_best);
	}
	
	public void setThumbnail(Bitmap bm)
	{
		// A null bitmap is ignored, so a reused row keeps its previous thumbnail.
		if(bm != null)
		{
			mThumbnail.setThumbnail(bm);
		}
	}
	
	public void setThumbnail(String url)
	{
		mThumbnail.setThumbnail(url);
	}
	
	public ThumbnailImageView getThumbnail()
	{
		return mThumbnail;
	}

	public void setThumbnailBest(String imgUrl){
		mThumbnailBest.setThumbnail(imgUrl);
	}

	public ThumbnailImageView getThumbnailBest()
	{
		return mThumbnailBest;
	}
	
	public void setTitle(String title)
	{
		mTitleTextView.setText(title);
	}
	
	public void setArtistName(String artist)
	{
		mAuth.setText(artist);
	}
	
	
	public void setDate(long date)
	{
		// Same format as the article list: default time zone, zero-based month plus one, giving
		// year.month.day with month and day passed through DisplayUtil.pad.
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
	
	public void setIconNew(boolean type){
		mThumbnail.setIconNew(type);
	}

	public void setIconUp(boolean type){
		// mNewIcon is shared with setIconReset and setIconHoliday, so the last of these calls
		// wins, and calling any of them with false hides the icon even if another call showed it.
		if(type){
			mNewIcon.setImageResource(R.drawable.common_title_icon_up);
			mNewIcon.setVisibility(ImageView.VISIBLE);
		}else{
			mNewIcon.setVisibility(ImageView.GONE);
		}
	}

	public void setIconComplete(boolean type){
		mThumbnail.setIconComplete(type);
	}

	public void setIconReset(boolean type){
		if(type){
			// Reset and holiday show the same stop drawable.
			mNewIcon.setImageResource(R.drawable.common_title_icon_stop);
			mNewIcon.setVisibility(ImageView.VISIBLE);
		}else{
			mNewIcon.setVisibility(ImageView.GONE);
		}
	}

	public void setIconHoliday(boolean type){
		if(type){
			mNewIcon.setImageResource(R.drawable.common_title_icon_stop);
			mNewIcon.setVisibility(ImageView.VISIBLE);
		}else{
			mNewIcon.setVisibility(ImageView.GONE);
		}
	}

	public void setDim(boolean isDim)
	{
		if(isDim)
		{
			// This thumbnail type takes a visibility constant, VISIBLE or GONE, where the detail
			// list's thumbnail takes a boolean.
			mThumbnail.setDimImageVisibility(ImageView.VISIBLE);
		}
		else
		{
			mThumbnail.setDimImageVisibility(ImageView.GONE);
		}
	}
	
	/**
	 * @param 勾選顯示
	 * */
	public void checkBoxVisible(int visibility)
	{
		// Hiding with GONE also unchecks the box, so a row shown again later starts unchecked;
		// INVISIBLE keeps the check.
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
	
	public ImageView getBellView()
	{
		return mBellImageView;
	}
	
	public LinearLayout getBellLayout()
	{
		return mBellImageLayout;
	}
	
	public TextView getTabView()
	{
		return mSearchTabView;
	}
	
	public void setBellView(boolean isOn)
	{
		if(isOn)
		{
			mBellImageView.setImageResource(R.drawable.icon_bell_on);
			mBellOn = true;
		}
		else
		{
			mBellImageView.setImageResource(R.drawable.icon_bell_off);
			mBellOn = false;
		}
	}
	
	public boolean ismBellOn()
	{
		return mBellOn;
	}

	public void setmBellOn(boolean mBellOn)
	{
		this.mBellOn = mBellOn;
	}
	
	/**
	 * 搜尋頁籤
	 * */
	public void setSearchTabMode(String text, boolean isVisible)
	{
		// Does nothing when the layout lacks favrote_layout or favrote_tab_text_view, since
		// findViewById then returns null.
		if(mTitleItemLayout != null && mSearchTabView != null)
		{
			if(isVisible)
			{
				// In tab mode the favourite content is hidden and only the label shows; leaving it
				// restores the content and clears the label so a reused row shows no stale text.
				mTitleItemLayout.setVisibility(View.GONE);
				mSearchTabView.setVisibility(TextView.VISIBLE);
				mSearchTabView.setText(text);
			}
			else
			{
				mTitleItemLayout.setVisibility(View.VISIBLE);
				mSearchTabView.setVisibility(TextView.GONE);
				mSearchTabView.setText("");
			}
		}
	}
}
