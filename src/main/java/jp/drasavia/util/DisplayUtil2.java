package jp.drasavia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

/**
 * Sizes and number formats of the older screens.
 */
public class DisplayUtil2 {
	public static float dpToPx(float dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/** 1 to 9 get a leading zero. */
	public static String padZero(int value) {
		return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
	}

	public static String toTwoDigits(int value) {
		return padZero(value);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayWidth(Context context) {
		return getScreenWidth(context);
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** Whether some part of the view lies on the screen. */
	public static boolean isVisibleOnScreen(View view, Context context) {
		Rect rect = new Rect();
		return view.isShown() && view.getGlobalVisibleRect(rect);
	}

	/** The average colour of the bitmap, as the tool bar colour of its title. */
	public static int getDominantColor(Bitmap bitmap) {
		Bitmap one = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
		int color = one.getPixel(0, 0);
		if (one != bitmap) one.recycle();
		return color;
	}
}
