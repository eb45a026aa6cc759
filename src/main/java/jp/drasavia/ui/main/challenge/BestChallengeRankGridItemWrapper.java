/*
 * Holds one ranking cell's image and text views, looked up once from the cell view, and offers
 * setters that fill them. The title image is loaded through the shared ListImageLoader.
 */
package jp.drasavia.ui.main.challenge;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.ui.detailview.imageloader.ListImageLoader;

import tw.drasavia.R;

public class BestChallengeRankGridItemWrapper {

	private ImageView mTitleImg;
	private TextView mRankTextView;
	private TextView mTitleTextView;
	private TextView mAutherTextView;
	private TextView mGoodCntTextView;

	public BestChallengeRankGridItemWrapper(View parent, Context context) {
		mTitleImg = (ImageView) parent.findViewById(R.id.challenge_grid_cell_image);
		mRankTextView = (TextView) parent.findViewById(R.id.challenge_grid_cell_text_ranking);
		mTitleTextView = (TextView) parent.findViewById(R.id.challenge_grid_cell_text);
		mAutherTextView = (TextView) parent.findViewById(R.id.challenge_grid_cell_auther);
		mGoodCntTextView = (TextView) parent.findViewById(R.id.challenge_grid_cell_text_goodcount);
	}

	public void setTitleImage(String url) {
		ListImageLoader.getInstance().displayImage(url, mTitleImg);
	}

	/**
	 * Ranks 1 to 3 show an empty label on their own rank drawable; any other number, for example
	 * 4, shows its digits on the shared other-rank drawable.
	 */
	public void setRank(int number) {
		switch (number) {
			case 1:
				mRankTextView.setText("");
				mRankTextView.setBackgroundResource(R.drawable.challenge_rank_1);
				break;
			case 2:
				mRankTextView.setText("");
				mRankTextView.setBackgroundResource(R.drawable.challenge_rank_2);
				break;
			case 3:
				mRankTextView.setText("");
				mRankTextView.setBackgroundResource(R.drawable.challenge_rank_3);
				break;
			default:
				mRankTextView.setText(String.valueOf(number));
				mRankTextView.setBackgroundResource(R.drawable.challenge_other_rank);
				break;
		}
	}

	public void setTitleTextView(CharSequence value) {
		mTitleTextView.setText(value);
	}

	public void setAutherTextView(CharSequence value) {
		mAutherTextView.setText(value);
	}

	public void setGoodCount(long goodcnt) {
		// Formats with grouping separators and a minimum width of 3, in the default locale: 12345
		// becomes "12,345" and 5 becomes "  5".
		mGoodCntTextView.setText(String.format("%1$,3d", goodcnt));
	}

	public void setImageScaleType(ImageView.ScaleType s) {
		mTitleImg.setScaleType(s);
	}
}
