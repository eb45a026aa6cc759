package jp.drasavia.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, when expanded, takes the full height of its rows instead of scrolling, so it can
 * sit inside a list or a scroll view.
 */
public class DrasaviaGridView extends GridView {
    private boolean expanded = false;

    public DrasaviaGridView(Context context) {
        super(context);
    }

    public DrasaviaGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrasaviaGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // The largest height an AT_MOST spec can carry, so every row is measured.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
