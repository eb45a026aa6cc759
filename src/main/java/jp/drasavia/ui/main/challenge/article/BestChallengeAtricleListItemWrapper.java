/*
 * Caches the subviews of one article-list row, looked up once from the row's root view, and writes
 * title, thumbnail, update date, good count and read-state background into them.
 */
package jp.drasavia.ui.main.challenge.article;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.utils.DisplayUtil;

import tw.drasavia.R;

public class BestChallengeAtricleListItemWrapper
{
	private TextView mTitleTextView;
	private ThumbnailImageView mThumbnail;
	private TextView mUpdated;
	private TextView mGoodCntTextView;
	private LinearLayout mAcrticleCell;


	public BestChallengeAtricleListItemWrapper(View base)
	{
		mTitleTextView = (TextView)base.findViewById(R.id.title_text_view);
		mUpdated = (TextView)base.findViewById(R.id.update_date);
		mThumbnail = (ThumbnailImageView)base.findViewById(R.id.thumbnail_image_view);
		mGoodCntTextView = (TextView)base.findViewById(R.id.challenge_article_text_goodcount);

		// The row cell is the thumbnail's direct parent, which must be a LinearLayout; setDim
		// recolours it.
		mAcrticleCell = (LinearLayout)mThumbnail.getParent();

	}

	public void setThumbnail(String path)
	{
		mThumbnail.setThumbnail(path);
	}

	public void setTitle(String title)
	{
		mTitleTextView.setText(title);
	}

	/**
	 * Converts epoch milliseconds in the default time zone to "year.month.day", with month and day
	 * passed through DisplayUtil.pad. Calendar months start at 0, so March is read as 2 and the
	 * added 1 shows it as 3.
	 */
	public void setDate(long updateDate)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(updateDate);

		int year = c.get(Calendar.YEAR);
		String month = DisplayUtil.pad(c.get(Calendar.MONTH) + 1);//月(0始まり)
		String day = DisplayUtil.pad(c.get(Calendar.DATE));//日

		mUpdated.setText(year + "." + month + "." + day);
	}

	public void setIconType(int type)
	{

	}

	public void setGoodCntText(long value)
	{
		// Uses the same grouped, three-wide format as the list header.
		mGoodCntTextView.setText(String.format("%1$,3d", value));
	}

	/**
	 * Dimmed rows get the read-state selector, and all other rows get the normal list selector.
	 */
	public void setDim(boolean isDim)
	{
		if(isDim){
			mAcrticleCell.setBackgroundResource(R.drawable.list_selector_readed);
		}else{
			mAcrticleCell.setBackgroundResource(R.drawable.list_selector);
		}
	}

}
