package jp.drasavia.library.display;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ImageView that keeps a fixed height-to-width rate: with a rate set, its height is its measured
 * width times the rate. With a size set by setWidthSize, the fixed side (the width, or the height
 * when isFixWidth is false) takes that size and the other side follows the width/height ratio.
 */
public class ImageView extends android.widget.ImageView {
    private float mRate = 0f;
    private boolean mFixWidth = true;
    private int mSize = 0;
    private float mRatio = 0f;

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** height / width; 0 or less keeps the normal measuring. */
    public void setRate(float rate) {
        mRate = rate;
        requestLayout();
    }

    public boolean isFixWidth() {
        return mFixWidth;
    }

    public void setFixWidth(boolean fixWidth) {
        mFixWidth = fixWidth;
        requestLayout();
    }

    /** size in pixels of the fixed side; ratio is width / height. */
    public void setWidthSize(int size, float ratio) {
        mSize = size;
        mRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mSize > 0 && mRatio > 0) {
            if (mFixWidth) {
                setMeasuredDimension(mSize, (int) (mSize / mRatio));
            } else {
                setMeasuredDimension((int) (mSize * mRatio), mSize);
            }
        } else if (mRate > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width * mRate));
        }
    }
}
