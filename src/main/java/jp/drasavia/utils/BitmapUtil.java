package jp.drasavia.utils;

import android.graphics.Bitmap;

public class BitmapUtil {

	/** The width x height part of src whose top left corner is (x, y). */
	public static Bitmap cropBitmap(Bitmap src, int x, int y, int width, int height) {
		return Bitmap.createBitmap(src, x, y, width, height);
	}
}
