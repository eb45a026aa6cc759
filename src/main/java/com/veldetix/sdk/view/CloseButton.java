package com.veldetix.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

/** The close button of the SDK's ad views: a dark grey circle until an image is set. */
public class CloseButton extends ImageView {
	public CloseButton(Context context) {
		super(context);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(Color.DKGRAY);
		int size = (int) (32 * context.getResources().getDisplayMetrics().density);
		circle.setSize(size, size);
		setImageDrawable(circle);
		setContentDescription("Close");
	}

	public void setImage(Drawable image) {
		setImageDrawable(image);
	}
}
