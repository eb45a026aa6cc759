package jp.drasavia.manager;

import android.os.Handler;
import android.os.Looper;

/**
 * Timers on the main thread. A timer runs for its duration, split into count ticks: each tick
 * calls onUpdate with the ticks so far, and the last tick also calls onComplete.
 */
public class TimerManager {

	public static abstract class TimerListener {
		public void onUpdate(int count) {
		}

		public void onComplete(int count) {
		}
	}

	public static TimerManager instance = new TimerManager();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private TimerManager() {
	}

	public TimerObject create() {
		return new TimerObject();
	}

	public class TimerObject {
		public boolean isRunning = false;
		private long duration = 0;
		private int count = 1;
		private int current = 0;
		private TimerListener listener;

		private final Runnable tick = new Runnable() {
			@Override
			public void run() {
				int n = ++current;
				boolean last = n >= count;
				if (last) isRunning = false;
				else handler.postDelayed(this, duration / count);
				TimerListener l = listener;
				if (l == null) return;
				l.onUpdate(n);
				// Skipped when onUpdate destroyed the timer. onComplete may start it again.
				if (last && listener == l) l.onComplete(n);
			}
		};

		public TimerObject setDuration(long duration) {
			this.duration = duration;
			return this;
		}

		public TimerObject setCount(int count) {
			this.count = Math.max(1, count);
			return this;
		}

		public TimerObject setListener(TimerListener listener) {
			this.listener = listener;
			return this;
		}

		/** Starts again from the first tick. */
		public TimerObject start() {
			handler.removeCallbacks(tick);
			current = 0;
			isRunning = true;
			handler.postDelayed(tick, duration / count);
			return this;
		}

		public TimerObject start(long duration) {
			this.duration = duration;
			return start();
		}

		public void stop() {
			stop(false);
		}

		/** With complete true, onComplete is called with the ticks run so far. */
		public void stop(boolean complete) {
			handler.removeCallbacks(tick);
			boolean wasRunning = isRunning;
			isRunning = false;
			if (complete && wasRunning && listener != null) listener.onComplete(current);
		}

		public void destroy() {
			stop(false);
			listener = null;
		}
	}
}
