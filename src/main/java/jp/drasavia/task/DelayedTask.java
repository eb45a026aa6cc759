package jp.drasavia.task;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot timers on the main thread: a timer built with a delay calls its listener once that
 * delay after each start, unless it was made inactive.
 */
public class DelayedTask {

	public interface CompleteListener {
		void onComplete(int index);
	}

	public static class TimerBuilder {
		private long delay;

		public static TimerBuilder create() {
			return new TimerBuilder();
		}

		public TimerBuilder setDelay(long delay) {
			this.delay = delay;
			return this;
		}

		public Timer build(CompleteListener listener) {
			return new Timer(delay, listener);
		}
	}

	public static class Timer {
		private static final Handler handler = new Handler(Looper.getMainLooper());
		private final long delay;
		private final CompleteListener listener;
		private int count = 0;
		private final Runnable fire = new Runnable() {
			@Override
			public void run() {
				listener.onComplete(count++);
			}
		};

		Timer(long delay, CompleteListener listener) {
			this.delay = delay;
			this.listener = listener;
		}

		public void start() {
			handler.removeCallbacks(fire);
			handler.postDelayed(fire, delay);
		}

		/** false cancels a pending call; true changes nothing until the next start */
		public void setActive(boolean active) {
			if (!active) handler.removeCallbacks(fire);
		}
	}
}
