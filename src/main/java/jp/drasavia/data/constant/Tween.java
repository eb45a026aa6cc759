/*
 * Three easing curves, each mapping progress t from 0 to 1 onto an eased value that starts at 0
 * and ends at 1.
 */
package jp.drasavia.data.constant;

import android.view.animation.Interpolator;

/** Easing curves for TweenManager and view animations. */
public class Tween {

	public static class QuintEaseIn implements Interpolator {
		@Override
		public float getInterpolation(float t) {
			return t * t * t * t * t;
		}
	}

	public static class QuintEaseOut implements Interpolator {
		@Override
		public float getInterpolation(float t) {
			float u = 1f - t;
			// The mirror of QuintEaseIn, so it moves fast first and slowly at the end. At t=0.5,
			// u=0.5 and the result is 1−0.03125=0.96875.
			return 1f - u * u * u * u * u;
		}
	}

	/** Ends in three falling bounces. */
	public static class BounceInterpolator implements Interpolator {
		@Override
		public float getInterpolation(float t) {
			// Four parabolic arcs of 7.5625·t², with t shifted to each arc's centre. At t=1 the
			// last arc gives 0.015625+0.984375=1.
			if (t < 1f / 2.75f) return 7.5625f * t * t;
			if (t < 2f / 2.75f) {
				t -= 1.5f / 2.75f;
				return 7.5625f * t * t + 0.75f;
			}
			if (t < 2.5f / 2.75f) {
				t -= 2.25f / 2.75f;
				return 7.5625f * t * t + 0.9375f;
			}
			t -= 2.625f / 2.75f;
			return 7.5625f * t * t + 0.984375f;
		}
	}
}
