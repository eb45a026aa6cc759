package jp.drasavia.manager;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibration of the reader's animated pages: vibe starts it for a duration, stop ends it.
 */
public class VibrationManager {

	private static final VibrationManager instance = new VibrationManager();

	private VibrationManager() {
	}

	public static VibrationManager getInstance() {
		return instance;
	}

	public void vibe(Context context, long duration) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(duration);
		}
	}

	public void stop(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.cancel();
		}
	}
}
