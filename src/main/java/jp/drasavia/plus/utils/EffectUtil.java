/*
 * Gives views a pressed look: each overload may attach a click listener, and all install a touch
 * listener that tints the view semi-transparent black on finger down and clears the tint on
 * release or cancel. The touch listener always returns false, so the view's normal click handling
 * still runs. It also replaces any touch listener the view already had.
 */
package jp.drasavia.plus.utils;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

public class EffectUtil {
	
	/**
	 * Attaches the same click listener and press effect to each view in turn. Passing no views
	 * does nothing.
	 */
	public static void addButtonClickEffect(OnClickListener listener, View... views) {
		for(View view : views)
			addButtonClickEffect(view, listener);
	}
	
	public static void addButtonClickEffect(final View view, OnClickListener listener) {
		view.setOnClickListener(listener);
		addButtonClickEffect(view);
	}
	
	public static void addButtonClickEffect(final View view) {
		view.setOnTouchListener(new OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
							// The background wins: an ImageView with both a background and an
							// image only has its background dimmed. A view with neither is just
							// invalidated.
							if(view.getBackground() != null)
								view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
							else if(view instanceof ImageView && ((ImageView)view).getDrawable() != null)
								((ImageView)view).getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
							view.invalidate();
						break;
					}
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP: {
						if(view.getBackground() != null)
							view.getBackground().clearColorFilter();
						else if(view instanceof ImageView && ((ImageView)view).getDrawable() != null)
							((ImageView)view).getDrawable().clearColorFilter();
						
						view.invalidate();
						break;
					}
				}
				return false;
			}
		});
	}
}
