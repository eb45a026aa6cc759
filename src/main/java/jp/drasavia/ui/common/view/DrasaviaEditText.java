/*
 * Single-line edit text whose input type, IME action and default hint come from one numeric type.
 * The type index is stored as one bit, 1 << index. applyStyle resets line count, colors and size,
 * then switches on that exact value, and then applies the hint, colors, background and padding.
 * setType reapplies the whole style.
 */
package jp.drasavia.ui.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import tw.drasavia.R;
import tw.drasavia.resource.Styleable;

public class DrasaviaEditText extends EditText {

    private Resources resources;

    // 種別は 1 << (属性値) のビットで保持する
    private int type = 1 << 1;

    private String hintText = "";
    private int hintColor = 0;
    private int textColor = 0;
    private int textSize = 10;

    /**
     * コンストラクタ
     */
    public DrasaviaEditText(Context context) {
        super(context);
        applyStyle();
    }

    /**
     * コンストラクタ
     */
    public DrasaviaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.DrasaviaEditText);
        // Reads the first entry of Styleable.DrasaviaEditText. When the attribute is absent, index
        // 0 becomes type 1, which matches no case and leaves hintText empty.
        setType(a.getInteger(0, 0));
        a.recycle();
    }

    /**
     * dip値をpx値に変換
     */
    private int dpToPx(int value) {
        // Stays 0 if the conversion throws, and the cast truncates the float pixel value.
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

        // These defaults are reset on every call, so a new type never inherits colors, size or
        // line count from the previous type.
        setLines(1);
        hintColor = resources.getColor(R.color.text_color_02);
        textColor = resources.getColor(R.color.text_color_01);
        textSize = 16;

        switch (type) {
        case (1 << 2): {
            setImeOptions(EditorInfo.IME_ACTION_GO);
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            hintText = resources.getString(R.string.mail_adress);
            break;
        }
        case 132: {
            setImeOptions(EditorInfo.IME_ACTION_GO);
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            hintText = resources.getString(R.string.mail_adress);
            break;
        }
        case (1 << 3): {
            setImeOptions(EditorInfo.IME_ACTION_GO);
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            hintText = resources.getString(R.string.password);
            setTransformationMethod(new PasswordTransformationMethod());
            break;
        }
        case (1 << 4): {
            setInputType(InputType.TYPE_CLASS_TEXT);
            hintText = resources.getString(R.string.nickname_title);
            break;
        }
        case (1 << 9): {
            setInputType(InputType.TYPE_CLASS_TEXT);
            hintText = resources.getString(R.string.nickname);
            break;
        }
        default:
            break;
        }

        // A hint that is already present, from android:hint read by the super constructor or from
        // an earlier call, wins. A later setType therefore does not replace the hint once one is
        // set.
        setHint((getHint() == null ? hintText : getHint()));

        setHintTextColor(hintColor);
        setTextColor(textColor);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // Padding is set after the background so that it overrides any padding the drawable
        // applies: 10 dp at left, right and bottom, and none on top.
        setBackgroundResource(R.drawable.drasavia_edit_text);
        int padding = dpToPx(10);
        setPadding(padding, 0, padding, padding);

    }

    /**
     * テキスト種別を設定
     */
    public void setType(int type) {
        this.type = 1 << type;
        applyStyle();
    }

}
