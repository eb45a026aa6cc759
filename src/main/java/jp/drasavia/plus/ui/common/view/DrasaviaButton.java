/*
 * RelativeLayout button that keeps its own background color fields and switches to a fixed gray
 * while disabled, restoring the last color set while enabled once it is enabled again.
 * setBackgroundColor records the color and invalidates without calling the parent implementation,
 * and makePressColor derives a translucent darker shade of the current color.
 */
package jp.drasavia.plus.ui.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DrasaviaButton extends RelativeLayout {
    public int backgroundColor = Color.parseColor("#ff5926");
    public final int disabledBackgroundColor = Color.parseColor("#E2E2E2");
    /**
     * Starts at 0, so enabling the button before any color was set while enabled restores the
     * value 0.
     */
    public int beforeBackground;
    public int enableBackgroundColor;
    /**
     * Each RGB channel drops by 30 and is clamped at 0, with alpha fixed at 70; for #ff5926, (255,
     * 89, 38) becomes argb(70, 225, 59, 8).
     */
    protected int makePressColor()
    {
        int a = 70;
        int r = (backgroundColor >> 16 & 0xFF) - 30;
        int g = (backgroundColor >> 8 & 0xFF) - 30;
        int b = (backgroundColor >> 0 & 0xFF) - 30;
        if(r < 0) {
            r = 0;
        }
        if(g < 0) {
            g = 0;
        }
        if(b < 0) {
            b = 0;
        }
        return Color.argb(a, r, g, b);
    }


    public int countFrame = 0;

    private int currentFrame = 0;
    private int minimumSize = 48;
    public DrasaviaButton(Context context) {
        super(context);
    }

    public DrasaviaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(attrs);
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        // Only colors set while enabled are remembered, so the gray applied on disabling does not
        // overwrite beforeBackground.
        if(isEnabled()) {
            this.beforeBackground = this.backgroundColor;
        }
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super runs first so isEnabled() already reflects the new state when setBackgroundColor
        // checks it.
        super.setEnabled(enabled);
        if(enabled){
            setBackgroundColor(beforeBackground);
        }else{
            setBackgroundColor(disabledBackgroundColor);
        }
    }

    protected void setAttributes(AttributeSet attrs) {
    }
}
