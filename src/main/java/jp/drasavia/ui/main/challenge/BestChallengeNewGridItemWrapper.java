/*
 * Holds the views of one challenge grid cell, looked up once in the constructor from the inflated
 * cell, and fills them through setters that take the title image URL, title, author and good
 * count; ctx is not used.
 */
package jp.drasavia.ui.main.challenge;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.ui.detailview.imageloader.ListImageLoader;

import tw.drasavia.R;

/**
 * グリッドセルのViewを保持するクラス
 */
public class BestChallengeNewGridItemWrapper {
    private TextView                    mTitleTextView;
    private TextView                    mAutherTextView;
    private ImageView                   mTitleImg;
    private TextView                    mGoodCntTextView;
    private ImageView                   mFlagImg;

    public BestChallengeNewGridItemWrapper(View entryView, Context ctx) {
        this.mTitleImg = (ImageView)entryView.findViewById(R.id.challenge_grid_cell_image);
        this.mTitleTextView = (TextView)entryView.findViewById(R.id.challenge_grid_cell_text);
        this.mAutherTextView = (TextView)entryView.findViewById(R.id.challenge_grid_cell_auther);
        this.mGoodCntTextView = (TextView)entryView.findViewById(R.id.challenge_grid_cell_text_goodcount);
    }

    /**
     * mTitleImg setter
     *
     * @param imgUrl
     */
    public void setTitleImage(String imgUrl) {

        // ListImageLoader loads the image at imgUrl into the cached title image view.
        ListImageLoader.getInstance().displayImage(imgUrl, this.mTitleImg);

    }

    /**
     * mTitleTextView setter
     *
     * @param titleTest
     */
    public void setTitleTextView(CharSequence titleTest) {
        this.mTitleTextView.setText(titleTest);
    }

    /**
     * mAutherTextView setter
     *
     * @param authorTest
     */
    public void setAutherTextView(CharSequence authorTest) {
        this.mAutherTextView.setText(authorTest);
    }

    /**
     * good数をテキストに反映する
     *
     * @param goodCnt
     */
    public void setGoodCount(long goodCnt) {
        // "%1$,3d" adds grouping separators in the default locale and pads to at least three
        // characters: 5 becomes "  5", 12345 becomes "12,345".
        this.mGoodCntTextView.setText(String.format("%1$,3d", goodCnt));
    }

    public void setImageScaleType(ImageView.ScaleType type) {
        // Scale type applies only to the title image.
        this.mTitleImg.setScaleType(type);
    }
}
