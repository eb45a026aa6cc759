/*
 * Text view that takes its color, size, padding, line count and background from one numeric text
 * type. An index from the layout attribute or from setType is stored as the bit 1 << index.
 * applyStyle then switches on that exact value, and hasType tests bit masks against it. Style
 * fields keep their values between applyStyle calls, and setType always reapplies the style.
 */
package jp.drasavia.plus.ui.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import jp.drasavia.plus.R;

public class DrasaviaTextView extends TextView {

    private Resources resources;

    // 種別は 1 << (属性値) のビットで保持する
    private int type = 1 << 1;

    private int textColor = 0;
    private int textSize = 10;

    /**
     * コンストラクタ
     */
    public DrasaviaTextView(Context context) {
        super(context);
        applyStyle();
    }

    /**
     * コンストラクタ
     */
    public DrasaviaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrasaviaTextView);
        // A missing attribute gives index 0, so type becomes 1, which matches no case, and
        // textColor and textSize keep their initial 0 and 10.
        setType(a.getInteger(R.styleable.DrasaviaTextView_drasaviaTextType, 0));
        a.recycle();
    }

    /**
     * dip値をpx値に変換
     */
    private int dpToPx(int value) {
        // Stays 0 if the conversion throws. The cast truncates, so 3 dp at density 1.5 gives 4.5
        // and then 4 px.
        float px = 0;
        try {
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, this.getResources().getDisplayMetrics());
        }
        catch (Exception e) {

        }
        return (int) px;
    }

    /**
     * TextViewのスタイルを適用
     */
    protected void applyStyle() {
        resources = getResources();

        // The argument is a mask: 20 is binary 10100, bits 2 and 4, so only types 1 << 2 and 1 <<
        // 4 get a single line.
        setSingleLine(hasType(20));
        setEllipsize(TextUtils.TruncateAt.END);
        switch (type) {
        case (1 << 1): {
            textColor = resources.getColor(R.color.text_color_01);
            textSize = 10;
            break;
        }
        case (1 << 2): {
            textColor = resources.getColor(R.color.text_color_01);
            textSize = 16;
            break;
        }
        case (1 << 6): {
            textColor = resources.getColor(R.color.text_color_00);
            textSize = 18;
            setBackgroundResource(R.drawable.drasavia_text_view_button);
            break;
        }
        case (1 << 8): {
            textColor = resources.getColor(R.color.text_color_01);
            textSize = 16;
            setPadding(5, 5, 5, 5);
            setEllipsize(TextUtils.TruncateAt.END);
            setLines(2);
            break;
        }
        // Only the color is set here, so textSize stays at whatever the previous style left.
        case (1 << 3): {
            textColor = resources.getColor(R.color.text_color_01);
            break;
        }
        case (1 << 7): {
            textColor = resources.getColor(R.color.text_color_05);
            setPadding(0, 5, 0, 0);
            textSize = 12;
            break;
        }
        case (1 << 4): {
            textColor = resources.getColor(R.color.text_color_03);
            textSize = 12;
            setPadding(0, dpToPx(3), 0, 0);
            break;
        }
        case (1 << 5): {
            textColor = resources.getColor(R.color.text_color_02);
            textSize = 13;
            setPadding(0, dpToPx(3), 0, 0);
            setLines(2);
            break;
        }
        case (1 << 9): {
            textColor = resources.getColor(R.color.text_color_02);
            textSize = 14;
            setPadding(0, dpToPx(3), 0, 0);
            setLines(1);
            break;
        }
        default:
            break;
        }
        setTextColor(textColor);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

    }

    /**
     * テキスト種別に指定ビットが含まれるか判定
     */
    public boolean hasType(int type) {
        // True when type and the mask share any set bit; for example, type 1 << 4 with mask 20
        // gives 16.
        return ((this.type & type) > 0);
    }

    /**
     * テキスト種別を設定
     */
    public void setType(int type) {
        // Java shifts use only the low five bits of an int shift count, so index 33 stores the
        // same bit as index 1.
        this.type = 1 << type;
        applyStyle();
    }
}
