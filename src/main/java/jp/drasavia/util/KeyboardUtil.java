/*
 * Shows or hides the soft keyboard for a given view, reaching the input method service through
 * that view's context.
 */
package jp.drasavia.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view.
 */
public class KeyboardUtil {
	public static void showKeyboard(View view) {
		// The view must hold focus before showSoftInput, or the keyboard request is ignored.
		view.requestFocus();
		imm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(View view) {
		imm(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private static InputMethodManager imm(View view) {
		return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
