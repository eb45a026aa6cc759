package jp.drasavia.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The wish event screen's floating button: the Material floating action button, which its screen
 * hides while a list scrolls down and shows again.
 */
public class FloatingActionButtonCustom extends FloatingActionButton {

	public FloatingActionButtonCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHidden(boolean hidden) {
		if (hidden) {
			hide();
		} else {
			show();
		}
	}
}
