package jp.drasavia.utils;

import android.graphics.Color;

public class ColorUtil {

	/** The color's RGB with the given alpha (0.0 to 1.0). */
	public static int getAlphaColor(int color, float alpha) {
		return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
	}
}
