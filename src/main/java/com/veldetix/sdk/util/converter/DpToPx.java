package com.veldetix.sdk.util.converter;

import android.content.Context;
import android.util.TypedValue;

public class DpToPx {
	public static Float convert(float dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/** dp scaled by the screen's size ratio, in whole pixels. */
	public static int convert(float dp, float screenRate, Context context) {
		return (int) (convert(dp * screenRate, context) + 0.5f);
	}
}
