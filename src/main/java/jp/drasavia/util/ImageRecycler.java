package jp.drasavia.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Frees the bitmap memory of an image view, or of a bitmap, that is no longer shown.
 */
public class ImageRecycler {
	public static void recycle(ImageView view) {
		if (view == null) return;
		Drawable drawable = view.getDrawable();
		view.setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) recycle(((BitmapDrawable) drawable).getBitmap());
	}

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
	}
}
