package jp.drasavia.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.view.View;

import org.json.JSONArray;

/**
 * Lets go of what views and bitmaps hold once a screen is done with them.
 */
public class MemoryUtil {

	/**
	 * Bitmaps are recycled; image views lose their image, and views their background. Nulls are
	 * skipped.
	 */
	public static void clear(Object... objects) {
		for (Object object : objects) {
			if (object instanceof Bitmap) {
				if (!((Bitmap) object).isRecycled()) ((Bitmap) object).recycle();
			}
			if (object instanceof ImageView) {
				((ImageView) object).setImageDrawable(null);
			}
			if (object instanceof View) {
				((View) object).setBackground(null);
			}
		}
	}

	/**
	 * clear on each element of the array. The array keeps its elements: callers read it again
	 * afterwards.
	 */
	public static void clearAll(JSONArray array) {
		if (array == null) return;
		for (int i = 0; i < array.length(); i++) clear(array.opt(i));
	}
}
