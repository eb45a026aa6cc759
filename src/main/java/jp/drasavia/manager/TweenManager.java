package jp.drasavia.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tweens on the main thread. A tween moves each of its named values through its key values
 * (two or more, spread evenly over the duration). Each frame calls onUpdate once per name, the end
 * calls onComplete once per name with the value reached. The names alpha, y (translation),
 * scaleX, scaleY, rotation, translateX and translateY (position) are also set on the target view.
 */
public class TweenManager {

	public static abstract class TweenListener {
		public boolean onUpdate(String key, float value) {
			return true;
		}

		public boolean onComplete(String key, float value) {
			return true;
		}
	}

	public static TweenManager instance = new TweenManager();

	private TweenManager() {
	}

	/** Every caller passes true; the flag does not change the tween. */
	public TweenObject create(boolean flag) {
		return new TweenObject();
	}

	public static class TweenObject {
		public boolean isRunning = false;
		private final LinkedHashMap<String, float[]> values = new LinkedHashMap<String, float[]>();
		private final LinkedHashMap<String, Float> current = new LinkedHashMap<String, Float>();
		private View target;
		private TweenListener listener;
		private TimeInterpolator interpolator;
		private long duration = 300;
		private long delay = 0;
		private boolean oneShot = false;
		private ValueAnimator animator;

		public TweenObject setTarget(View target) {
			this.target = target;
			return this;
		}

		public TweenObject setListener(TweenListener listener) {
			this.listener = listener;
			return this;
		}

		public TweenObject setInterpolator(TimeInterpolator interpolator) {
			this.interpolator = interpolator;
			return this;
		}

		public TweenObject setDuration(long duration) {
			this.duration = duration;
			return this;
		}

		public TweenObject setDelay(long delay) {
			this.delay = delay;
			return this;
		}

		/** A one-shot tween is destroyed once it has completed. */
		public TweenObject setOneShot(boolean oneShot) {
			this.oneShot = oneShot;
			return this;
		}

		/** A single value moves from the target's value at start to that value. */
		public TweenObject setValue(String key, float[] keyValues) {
			values.put(key, keyValues);
			return this;
		}

		public TweenObject setValue(float[] keyValues) {
			return setValue(null, keyValues);
		}

		public TweenObject setAlpha(float... v) {
			return setValue("alpha", v);
		}

		public TweenObject setY(float... v) {
			return setValue("y", v);
		}

		public TweenObject setScaleX(float... v) {
			return setValue("scaleX", v);
		}

		public TweenObject setScaleY(float... v) {
			return setValue("scaleY", v);
		}

		public TweenObject setRotate(float... v) {
			return setValue("rotation", v);
		}

		/** Moves the target to this position. */
		public TweenObject setTranslate(float x, float y) {
			return setValue("translateX", new float[]{x}).setValue("translateY", new float[]{y});
		}

		public TweenObject start(long duration) {
			this.duration = duration;
			return start();
		}

		/** Starts again from the first key values. */
		public TweenObject start() {
			run(false);
			return this;
		}

		/** Turns a running tween back toward its first key values, or plays it backward. */
		public void reverse() {
			if (animator != null && isRunning) animator.reverse();
			else run(true);
		}

		public void stop() {
			stop(false);
		}

		/** With complete true, onComplete is called with the values reached. */
		public void stop(boolean complete) {
			if (animator != null) {
				animator.removeAllListeners();
				animator.removeAllUpdateListeners();
				animator.cancel();
				animator = null;
			}
			boolean wasRunning = isRunning;
			isRunning = false;
			if (complete && wasRunning) complete();
		}

		/** Stops and forgets the values. */
		public void clear() {
			stop(false);
			values.clear();
			current.clear();
		}

		public void destroy() {
			clear();
			listener = null;
			target = null;
		}

		private void run(boolean backward) {
			stop(false);
			final LinkedHashMap<String, float[]> frames = new LinkedHashMap<String, float[]>();
			for (Map.Entry<String, float[]> e : values.entrySet()) {
				float[] v = e.getValue();
				if (v == null || v.length == 0) continue;
				if (v.length == 1) v = new float[]{read(e.getKey(), v[0]), v[0]};
				frames.put(e.getKey(), v);
			}
			current.clear();
			for (Map.Entry<String, float[]> e : frames.entrySet()) {
				float[] v = e.getValue();
				current.put(e.getKey(), backward ? v[v.length - 1] : v[0]);
			}
			animator = ValueAnimator.ofFloat(0f, 1f);
			animator.setDuration(duration);
			animator.setStartDelay(delay);
			// No interpolator means linear.
			animator.setInterpolator(interpolator);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator a) {
					float f = (Float) a.getAnimatedValue();
					for (Map.Entry<String, float[]> e : frames.entrySet()) {
						float value = valueAt(e.getValue(), f);
						current.put(e.getKey(), value);
						write(e.getKey(), value);
						if (listener != null) listener.onUpdate(e.getKey(), value);
					}
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator a) {
					animator = null;
					isRunning = false;
					complete();
					if (oneShot) destroy();
				}
			});
			isRunning = true;
			if (backward) animator.reverse();
			else animator.start();
		}

		private void complete() {
			TweenListener l = listener;
			if (l == null) return;
			for (Map.Entry<String, Float> e : new LinkedHashMap<String, Float>(current).entrySet()) {
				l.onComplete(e.getKey(), e.getValue());
			}
		}

		private static float valueAt(float[] v, float f) {
			int n = v.length - 1;
			float pos = f * n;
			int i = Math.max(0, Math.min((int) pos, n - 1));
			return v[i] + (v[i + 1] - v[i]) * (pos - i);
		}

		private float read(String key, float fallback) {
			if (target == null || key == null) return fallback;
			switch (key) {
				case "alpha": return target.getAlpha();
				case "y": return target.getTranslationY();
				case "scaleX": return target.getScaleX();
				case "scaleY": return target.getScaleY();
				case "rotation": return target.getRotation();
				case "translateX": return target.getX();
				case "translateY": return target.getY();
				default: return fallback;
			}
		}

		private void write(String key, float value) {
			if (target == null || key == null) return;
			switch (key) {
				case "alpha": target.setAlpha(value); break;
				case "y": target.setTranslationY(value); break;
				case "scaleX": target.setScaleX(value); break;
				case "scaleY": target.setScaleY(value); break;
				case "rotation": target.setRotation(value); break;
				case "translateX": target.setX(value); break;
				case "translateY": target.setY(value); break;
			}
		}
	}
}
