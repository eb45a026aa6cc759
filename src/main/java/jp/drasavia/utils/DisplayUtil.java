package jp.drasavia.utils;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

/**
 * Sizes of the screen in pixels for the current orientation, dp/px conversion, on-screen checks
 * and a few views built in code.
 */
public class DisplayUtil {

	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/** dp to whole pixels, rounded. */
	public static int dpToPx(int dp, Context context) {
		return Math.round(convertDpToPixel(dp, context));
	}

	public static float dpToPx(Context context, float dp) {
		return convertDpToPixel(dp, context);
	}

	public static float pxFromDp(Context context, float dp) {
		return convertDpToPixel(dp, context);
	}

	public static float dpFromPx(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDiscplayWidth(Context context) {
		return getDisplayWidth(context);
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** Width of the screen as it is now turned: the long side in landscape. */
	public static int getScreenWidthForPortrateLandscape(Context context) {
		return getDisplayWidth(context);
	}

	public static int getScreenHeightForPortrateLandscape(Context context) {
		return getScreenHeight(context);
	}

	/** Two digits at least: 3 gives "03", 12 gives "12". */
	public static String pad(int value) {
		return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
	}

	/**
	 * True when the point (x, y) lies within view, the point taken in the coordinates of a
	 * full-screen view (the pager of the reader), i.e. of the screen.
	 */
	public static boolean isTouchInside(View view, float x, float y) {
		if (view == null) return false;
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return x >= location[0] && x < location[0] + view.getWidth() && y >= location[1] && y < location[1] + view.getHeight();
	}

	/** True when any part of view is on the screen. */
	public static boolean isViewHitScreen(View view, Context context) {
		Rect rect = screenRect(view);
		return rect != null && rect.intersects(0, 0, getDisplayWidth(context), getScreenHeight(context));
	}

	/** True when the whole of view is on the screen. */
	public static boolean isViewInsideScreen(View view, Context context) {
		Rect rect = screenRect(view);
		return rect != null && new Rect(0, 0, getDisplayWidth(context), getScreenHeight(context)).contains(rect);
	}

	private static Rect screenRect(View view) {
		if (view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) return null;
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}

	/** A text view with the text size of dimension sizeRes and the colour of resource colorRes. */
	public static TextView createTextViewRes(Context context, int sizeRes, int colorRes, int minLines, int maxLines, String text) {
		return createTextViewResSize(context, sizeRes, context.getResources().getColor(colorRes), minLines, maxLines, text);
	}

	/**
	 * A text view with the text size of dimension sizeRes and the colour value color, between
	 * minLines and maxLines lines, cut with an ellipsis.
	 */
	public static TextView createTextViewResSize(Context context, int sizeRes, int color, int minLines, int maxLines, String text) {
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(sizeRes));
		textView.setTextColor(color);
		textView.setMinLines(minLines);
		textView.setMaxLines(maxLines);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setText(text);
		return textView;
	}

	/**
	 * A full-width thumbnail of height width * aspect, with the icon (when its URL is given) over
	 * its top-left corner. Both images load through the application's ImageLoader.
	 */
	public static View createThumnailLayout(Context context, final float aspect, String thumbnailUrl, String iconUrl) {
		FrameLayout layout = new FrameLayout(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int height = Math.round(MeasureSpec.getSize(widthMeasureSpec) * aspect);
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
		};
		ImageView thumbnail = new ImageView(context);
		thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layout.addView(thumbnail, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		if (!TextUtils.isEmpty(thumbnailUrl)) DefaultImageLoader.getInstance().displayImage(thumbnailUrl, thumbnail);
		if (!TextUtils.isEmpty(iconUrl)) {
			ImageView icon = new ImageView(context);
			layout.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			DefaultImageLoader.getInstance().displayImage(iconUrl, icon);
		}
		return layout;
	}
}
