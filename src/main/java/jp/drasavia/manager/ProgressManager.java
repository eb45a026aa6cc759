/*
 * getIns creates the shared instance lazily, and init stores the image ids that createView reads
 * later. Call init before showProgress, or the layer has no logo or animation; an id of 0 also
 * leaves that image out. showProgress builds the layer on the activity's UI thread and adds it to
 * the android.R.id.content frame. hideProgress removes it on the main thread whichever thread
 * calls it, and progressView holds the layer currently shown between the two.
 */
package jp.drasavia.manager;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The loading indicator: a layer over an activity's content that shows the logo and the loading
 * animation and holds back touches until it is hidden. One layer is shown at a time.
 */
public class ProgressManager {

	/**
	 * ARGB value: black with alpha 0x66, about 40% opaque, so the screen below stays dimly
	 * visible.
	 */
	private static final int DEFAULT_BACKGROUND = 0x66000000;

	private static ProgressManager ins;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int logoResId;
	private int animationResId;
	/**
	 * The one layer on screen, or null; it is only read and written on the main thread.
	 */
	private View progressView;

	public static ProgressManager getIns() {
		if (ins == null) ins = new ProgressManager();
		return ins;
	}

	/**
	 * Images of the layer. The layer lies over the whole content frame, so it also covers a root
	 * view of rootClass (the drawer); nothing more is needed from it.
	 */
	public void init(int logoResId, int animationResId, Class<?> rootClass) {
		// rootClass is not stored or used.
		this.logoResId = logoResId;
		this.animationResId = animationResId;
	}

	public void showProgress(Activity activity) {
		showProgress(activity, DEFAULT_BACKGROUND);
	}

	public void showProgress(final Activity activity, final int backgroundColor) {
		if (activity == null || activity.isFinishing()) return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
				if (content == null) return;
				if (progressView != null) {
					// A second show on the same activity does nothing. If the layer sits in
					// another activity's content, it is removed there and a new one is built here.
					if (progressView.getParent() == content) return;
					remove();
				}
				progressView = createView(activity, backgroundColor);
				content.addView(progressView, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
	}

	public void hideProgress() {
		// On the main thread removal happens at once; from other threads it is queued behind any
		// show already posted.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			remove();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					remove();
				}
			});
		}
	}

	/**
	 * The activity is ignored; the layer is removed from whichever activity holds it.
	 */
	public void hideProgress(Activity activity) {
		hideProgress();
	}

	private void remove() {
		if (progressView == null) return;
		if (progressView.getParent() instanceof ViewGroup) {
			((ViewGroup) progressView.getParent()).removeView(progressView);
		}
		// Cleared even when the layer was never attached, so the next show always builds a new
		// one.
		progressView = null;
	}

	private View createView(Activity activity, int backgroundColor) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(backgroundColor);
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps the views under the layer from reacting while it is
				// shown.
				return true;
			}
		});
		if (logoResId != 0) {
			ImageView logo = new ImageView(activity);
			logo.setImageResource(logoResId);
			layout.addView(logo);
		}
		if (animationResId != 0) {
			ImageView animation = new ImageView(activity);
			animation.setImageResource(animationResId);
			layout.addView(animation);
			Drawable d = animation.getDrawable();
			// Only an Animatable drawable, such as a frame animation, is started; a plain image is
			// just shown.
			if (d instanceof Animatable) ((Animatable) d).start();
		}
		return layout;
	}
}
