/*
 * Button container whose background color switches between a stored enabled color and a fixed grey
 * disabled color as its enabled state changes.
 */
package jp.drasavia.ui.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DrasaviaButton extends RelativeLayout {

    public final int disabledColor = Color.parseColor("#E2E2E2");
    public int state = 0;
    private int extraFlag = 0;
    private int minHeight = 48;

    public int backgroundColor = Color.parseColor("#ff5926");

    public int enabledColor;

    /**
     * コンストラクタ
     */
    public DrasaviaButton(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     */
    public DrasaviaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(attrs);
    }

    /**
     * 押した時の色を取得
     */
    protected int getPressedColor() {

        // Takes the RGB bytes, darkens each by 30 with a floor of 0, and sets alpha 70: the
        // default ff5926 gives 255,89,38 and then 225,59,8.
        int r = (backgroundColor >> 16) & 0xff;
        int g = (backgroundColor >> 8) & 0xff;
        int b = (backgroundColor >> 0) & 0xff;

        r = ((r - 30) < 0 ? 0 : r - 30);
        g = ((g - 30) < 0 ? 0 : g - 30);
        b = ((b - 30) < 0 ? 0 : b - 30);

        return Color.argb(70, r, g, b);
    }

    /**
     * 属性値を設定する
     */
    protected void setAttributes(AttributeSet attrs) {}

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        // enabledColor only follows colors set while enabled, so the grey set on disable never
        // overwrites it. It stays 0 until such a call.
        if (isEnabled()) {
            enabledColor = backgroundColor;
        }
        invalidate();
    }

    @Override
    public void setEnabled(boolean b) {
        // super must run first so that isEnabled already reports b when setBackgroundColor decides
        // whether to record the color.
        super.setEnabled(b);
        if (b) {
            setBackgroundColor(enabledColor);
        }
        else {
            setBackgroundColor(disabledColor);
        }
    }

}
