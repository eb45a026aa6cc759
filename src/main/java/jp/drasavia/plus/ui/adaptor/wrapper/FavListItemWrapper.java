/*
 * Binds one favorites row: title, author, update date, a status icon, a notification bell and a
 * selection check box, all looked up once in the constructor. The thumbnail setters mirror each
 * other, so only the last one called stays visible. setIconUp, setIconReset and setIconHoliday
 * share one ImageView, so the last call wins, and calling any of them with false hides the icon no
 * matter which one showed it. The bell layout, bell image and date view are exposed to callers,
 * and the check box follows the same rule as the other row wrappers: hiding its layout also
 * unchecks it.
 */
package jp.drasavia.plus.ui.adaptor.wrapper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.utils.DisplayUtil;

public class FavListItemWrapper
{
	private ImageView mNewIcon;

	private LinearLayout mCheckLayout;
	private CheckBox mCheckBox;

	private TextView mTitleTextView;
	private TextView mAuth;
	public TextView mUpdated;
	public ImageView mBellImageView;
	private LinearLayout mBellImageLayout;

	private ThumbnailImageView mThumbnail;
	private ThumbnailImageView mStoreThumbnail;

	public FavListItemWrapper(View v)
	{
		mTitleTextView		= (TextView) v.findViewById(R.id.title_text_view);
		mThumbnail					= (ThumbnailImageView) v.findViewById(R.id.thumbnail_image_view);
		mStoreThumbnail				= (ThumbnailImageView) v.findViewById(R.id.store_thumbnail_image_view);
		mNewIcon					= (ImageView) v.findViewById(R.id.new_image_icon);

		mAuth 				= (TextView) v.findViewById(R.id.auther_text_view);
		mUpdated			= (TextView) v.findViewById(R.id.update_date);
		mBellImageView		= (ImageView) v.findViewById(R.id.push_on_off_icon);
		mBellImageLayout	= (LinearLayout)v.findViewById(R.id.push_on_off_layout);
		mCheckLayout		= (LinearLayout) v.findViewById(R.id.check_box_layout);
		mCheckBox			= (CheckBox) v.findViewById(R.id.check_box);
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

	public void setTitle(String strText)
	{
		mTitleTextView.setText(strText);
	}

	public void setArtistName(String author)
	{
		mAuth.setText(author);
	}

	/**
	 * time is epoch milliseconds, read in the device's default time zone and shown as
	 * year.month.day. MONTH is shifted by one because Calendar months start at 0, so for a time in
	 * March MONTH is 2 and pad receives 3.
	 */
	public void setDate(long time)
	{
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(time);
		String str = "" + date.get(Calendar.YEAR) + "." + DisplayUtil.pad((date.get(Calendar.MONTH) + 1)) + "." + DisplayUtil.pad(date.get(Calendar.DAY_OF_MONTH)) ;
		mUpdated.setText(str);
	}

	/**
	 * Shows the up drawable in the shared status icon; false hides that icon even if setIconReset
	 * or setIconHoliday showed it, so only the call that applies should pass true, or the true
	 * call must come last.
	 */
	public void setIconUp(boolean bFlg)
	{
		if(bFlg)
		{
			mNewIcon.setImageResource(R.drawable.up);
			mNewIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			mNewIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the same shared icon as setIconUp, with the rest drawable.
	 */
	public void setIconReset(boolean bFlg)
	{
		if(bFlg)
		{
			mNewIcon.setImageResource(R.drawable.rest);
			mNewIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			mNewIcon.setVisibility(View.GONE);
		}
	}

	public void setIconHoliday(boolean bFlg)
	{
		if(bFlg)
		{
			mNewIcon.setImageResource(R.drawable.rest);
			mNewIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			mNewIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * i is a View visibility constant; passing View.GONE also clears the check, so a row is
	 * unchecked when its box is shown again.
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
	public CheckBox getCheckBox()
	{
		return mCheckBox;
	}
	public LinearLayout getBellLayout(){
		return mBellImageLayout;
	}
	/**
	 * Only swaps the bell image between the active and off drawables; no setting is stored here.
	 */
	public void setBellView(boolean isOn){
		int imgResId = R.drawable.notifications_off;
		if(isOn){
			imgResId = R.drawable.notifications_active;
		}
		mBellImageView.setImageResource(imgResId);
	}
}
