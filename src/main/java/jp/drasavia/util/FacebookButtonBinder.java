package jp.drasavia.util;

import android.view.View;

/**
 * Hands a screen's button presses to the screen itself (its onClick).
 */
public class FacebookButtonBinder {
	public static void bind(View.OnClickListener screen, View... buttons) {
		for (View button : buttons) if (button != null) button.setOnClickListener(screen);
	}
}
