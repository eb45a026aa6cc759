package stubdevice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device: starts the stand-in server, points the app at it (system property drasavia.server),
 * starts the app from its launcher intent under Robolectric and reads typed commands from standard input
 * (screen, tap, type, back, menu, wait, shot, start, scroll, quit). Run: see README.md.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceHost {

	private final List<Activity> stack = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		int port = stubserver.StubServer.start(0);
		System.setProperty("drasavia.server", "http://127.0.0.1:" + port);
		Result r = JUnitCore.runClasses(DeviceHost.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		prepare();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		start(launch);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		System.out.println("> ready");
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			System.out.println("> " + line);
			String[] w = line.split("\\s+", 3);
			try {
				switch (w[0]) {
					case "touch": touch(line.substring(5).trim()); break;
					case "quit": return;
					case "screen": screen(window().getDecorView(), 0); break;
					case "tap": click(find(line.substring(4).trim())); break;
					case "type": ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
					case "back": key(KeyEvent.KEYCODE_BACK); break;
					case "menu": shadowOf(top()).clickMenuItem(id(w[1])); break;
					case "wait": waitFor(Long.parseLong(w[1])); break;
					case "shot": shot(w[1]); break;
					case "start": start(intent(line.substring(5).trim().split("\\s+"))); break;
					case "scroll": find(w[1]).scrollBy(0, Integer.parseInt(w[2])); break;
					default: System.out.println("unknown command");
				}
				settle();
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
		}
	}

	/**
	 * The device: the user allows what the app asks for (as once its permission dialog was answered), there is
	 * no Google Play services app to bind to (its advertising-id service is not there), and its storage is there.
	 */
	public static void prepare() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(asked);
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		android.os.Environment.getExternalStorageDirectory().mkdirs();
	}

	private void start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.add(Robolectric.buildActivity(cls, intent).setup().get());
		settle();
	}

	/** An intent to an activity class, as another app or screen sends it: extras key=value (int, float with a dot, true/false, else text). */
	private Intent intent(String[] w) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(w[0]));
		for (int i = 1; i < w.length; i++) {
			String k = w[i].substring(0, w[i].indexOf('=')), v = w[i].substring(w[i].indexOf('=') + 1);
			if (v.matches("-?\\d+")) intent.putExtra(k, Integer.parseInt(v));
			else if (v.matches("-?\\d*\\.\\d+")) intent.putExtra(k, Float.parseFloat(v));
			else if (v.equals("true") || v.equals("false")) intent.putExtra(k, Boolean.parseBoolean(v));
			else intent.putExtra(k, v);
		}
		return intent;
	}

	/** Runs what is due on the main looper and starts the activities the app asked for. */
	private void settle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) { System.out.println("(intent " + next + ")"); continue; }
			start(next);
		}
		stack.removeIf(Activity::isFinishing);
	}

	private void waitFor(long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			settle();
			if (!stack.isEmpty()) frame();
		}
	}

	/** A touch on the view: the click goes to it or, as touches do, to the nearest clickable view holding it. */
	private void click(View v) {
		while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
	}

	/** A hardware key press: down then up, through the activity's key handling. */
	private void key(int code) {
		window().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		window().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private Activity top() { return stack.get(stack.size() - 1); }

	private int id(String name) {
		return top().getResources().getIdentifier(name, "id", top().getPackageName());
	}

	/** The window in front: a dialog that is showing, else the top activity's. */
	private android.view.Window window() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d.getWindow() : top().getWindow();
	}

	private View find(String key) {
		View root = window().getDecorView();
		int id = id(key);
		View v = id != 0 ? root.findViewById(id) : null;
		return v != null ? v : byText(root, key);
	}

	private View byText(View v, String text) {
		if (v.isShown() && (v instanceof TextView && text.contentEquals(((TextView) v).getText())
				|| text.contentEquals(String.valueOf(v.getContentDescription())))) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = byText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	private void screen(View v, int depth) {
		if (depth == 0) System.out.println(top().getClass().getName());
		if (v.getVisibility() != View.VISIBLE) return;
		String name = "-";
		try { if (v.getId() > 0) name = v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		if (!name.equals("-") || !text.isEmpty()) System.out.println("  ".repeat(depth) + name + " " + v.getClass().getSimpleName() + text);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) screen(((ViewGroup) v).getChildAt(i), depth + 1);
		}
	}

	/** Draws a frame of the current window, as the display does every vsync (scrolls and drawer slides advance in it). */
	private Bitmap frame() {
		View root = top().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		return b;
	}

	private void shot(String file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) { frame().compress(Bitmap.CompressFormat.PNG, 100, out); }
	}

	/**
	 * touch <view> [x y]: a finger on the view (at its middle, or at x, y given as fractions of its width and height),
	 * down then up on its window, which hands the touch on as a screen does.
	 */
	private void touch(String what) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+?) (\\d*\\.?\\d+) (\\d*\\.?\\d+)").matcher(what);
		boolean at2 = m.matches();
		View v = find(at2 ? m.group(1) : what);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() * (at2 ? Float.parseFloat(m.group(2)) : .5f), y = at[1] + v.getHeight() * (at2 ? Float.parseFloat(m.group(3)) : .5f);
		long t = android.os.SystemClock.uptimeMillis();
		View root = v.getRootView();
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}
}
