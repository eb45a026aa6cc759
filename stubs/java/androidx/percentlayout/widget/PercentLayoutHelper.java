// Stand-in for androidx.percentlayout (not served here): width and height given as a fraction of the parent, read from
// the layout attributes layout_widthPercent / layout_heightPercent (declared in res/values/attrs_percentlayout.xml).
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Before each measure pass, sets every child with a percent size to that fraction of the host's size. */
public class PercentLayoutHelper {
    private final ViewGroup mHost;

    public PercentLayoutHelper(ViewGroup host) {
        mHost = host;
    }

    /**
     * Reads only layout_widthPercent and layout_heightPercent, finding them by name in the app's
     * resources and giving null if either is absent there; the library also reads its
     * margin-percent and aspect-ratio attributes.
     */
    public static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        int[] attrIds = {
                context.getResources().getIdentifier("layout_widthPercent", "attr", context.getPackageName()),
                context.getResources().getIdentifier("layout_heightPercent", "attr", context.getPackageName()),
        };
        if (attrIds[0] == 0 || attrIds[1] == 0) {
            return null;
        }
        // obtainStyledAttributes wants the ids in ascending order.
        boolean swapped = attrIds[0] > attrIds[1];
        if (swapped) {
            attrIds = new int[] {attrIds[1], attrIds[0]};
        }
        TypedArray array = context.obtainStyledAttributes(attrs, attrIds);
        float width = array.getFraction(swapped ? 1 : 0, 1, 1, -1f);
        float height = array.getFraction(swapped ? 0 : 1, 1, 1, -1f);
        array.recycle();
        if (width < 0 && height < 0) {
            return null;
        }
        PercentLayoutInfo info = new PercentLayoutInfo();
        info.widthPercent = width;
        info.heightPercent = height;
        return info;
    }

    /**
     * Only width and height are set here; the library also sets percent margins on children whose
     * params are margin params, and restoreOriginalParams there puts those margins back too.
     */
    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int widthHint = View.MeasureSpec.getSize(widthMeasureSpec) - mHost.getPaddingLeft() - mHost.getPaddingRight();
        int heightHint = View.MeasureSpec.getSize(heightMeasureSpec) - mHost.getPaddingTop() - mHost.getPaddingBottom();
        for (int i = 0; i < mHost.getChildCount(); i++) {
            ViewGroup.LayoutParams params = mHost.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.fillLayoutParams(params, widthHint, heightHint);
                }
            }
        }
    }

    public void restoreOriginalParams() {
        for (int i = 0; i < mHost.getChildCount(); i++) {
            ViewGroup.LayoutParams params = mHost.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.restoreLayoutParams(params);
                }
            }
        }
    }

    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    /** Fractions of the parent's size (0.5 for 50%); a negative value leaves that side as the layout gives it. */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        private int mPreservedWidth;
        private int mPreservedHeight;
        private boolean mPreserved;

        public void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            if (!mPreserved) {
                mPreservedWidth = params.width;
                mPreservedHeight = params.height;
                mPreserved = true;
            }
            if (widthPercent >= 0) {
                params.width = Math.round(widthHint * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(heightHint * heightPercent);
            }
        }

        public void restoreLayoutParams(ViewGroup.LayoutParams params) {
            if (mPreserved) {
                params.width = mPreservedWidth;
                params.height = mPreservedHeight;
                mPreserved = false;
            }
        }
    }
}
