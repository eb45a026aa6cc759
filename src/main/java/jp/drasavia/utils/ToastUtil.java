package jp.drasavia.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONObject;

import jp.drasavia.core.BaseDrasaviaApplication;

/**
 * Toasts on the application context. Calls from another thread are posted to the main thread.
 * Empty texts show nothing.
 */
public class ToastUtil {

	public static void show(String text) {
		toast(text, Toast.LENGTH_SHORT);
	}

	public static void show(int resId) {
		show(resId, Toast.LENGTH_SHORT);
	}

	public static void show(int resId, int duration) {
		toast(BaseDrasaviaApplication.getIns().getString(resId), duration);
	}

	public static void showShort(String text) {
		toast(text, Toast.LENGTH_SHORT);
	}

	public static void showShort(int resId) {
		show(resId, Toast.LENGTH_SHORT);
	}

	public static void showLong(String text) {
		toast(text, Toast.LENGTH_LONG);
	}

	public static void showLong(int resId) {
		show(resId, Toast.LENGTH_LONG);
	}

	/**
	 * For a server response: shows its "message" (or "data.message") when the text is a JSON
	 * object, otherwise the text itself.
	 */
	public static void showJsonMessage(String text) {
		try {
			JSONObject json = new JSONObject(text);
			if (!json.has("message") && json.has("data")) json = json.getJSONObject("data");
			text = json.optString("message");
		} catch (Exception e) {
			// not JSON: shown as it is
		}
		toast(text, Toast.LENGTH_SHORT);
	}

	private static void toast(final String text, final int duration) {
		if (TextUtils.isEmpty(text)) return;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(BaseDrasaviaApplication.getIns(), text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(BaseDrasaviaApplication.getIns(), text, duration).show();
				}
			});
		}
	}
}
