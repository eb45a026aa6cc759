package stubdevice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device: starts the stand-in server, points the app at it (system property drasavia.server),
 * starts the app from its launcher intent under Robolectric and reads typed commands from standard input
 * (screen, tap, type, back, menu, wait, scroll, swipe, answer, shot, quit). Run: see README.md.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceHost {

	private final List<Activity> stack = new ArrayList<>();
	/** The last intent the app sent to another app. */
	private Intent asked;
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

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
					case "quit": return;
					case "screen": screen(root(), 0); break;
					case "tap": click(find(line.substring(4).trim())); break;
					case "type": ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
					case "back": key(KeyEvent.KEYCODE_BACK); break;
					case "menu": shadowOf(top()).clickMenuItem(id(w[1])); break;
					case "wait": waitFor(Long.parseLong(w[1])); break;
					case "scroll": scroll(find(w[1]), Integer.parseInt(w[2])); break;
					case "answer": answer(w[1]); break;
					case "swipe": swipe(find(w[1]), Integer.parseInt(w[2])); break;
					case "shot": shot(w[1]); break;
					default: System.out.println("unknown command");
				}
				settle();
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
		}
	}

	/**
	 * The device: the user allows what the app asks for (as once its permission dialog was answered), and there is
	 * no Google Play services app to bind to (its advertising-id service is not there).
	 */
	public static void prepare() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(asked);
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}

	private void start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		if (!stack.isEmpty()) controllers.get(top()).pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(c.get(), c);
		stack.add(c.get());
		settle();
	}

	/** A finished activity on top goes away: its result goes to the one below, which comes back to the front. */
	private void finishTop() {
		Activity done = stack.remove(stack.size() - 1);
		try { controllers.remove(done).pause().stop().destroy(); } catch (RuntimeException e) { System.out.println("error: " + e); }
		if (stack.isEmpty()) return;
		try {
			shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		} catch (RuntimeException notForResult) {
			// started without startActivityForResult
		}
		controllers.get(top()).resume();
	}

	/** Runs what is due on the main looper and starts the activities the app asked for. */
	private void settle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) { System.out.println("(intent " + next + ")"); asked = next; continue; }
			start(next);
		}
		while (!stack.isEmpty() && top().isFinishing()) finishTop();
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

	/** A touch on the view: the click goes to it or, as touches do, to the nearest clickable view holding it, or to the list row holding it. */
	private void click(View v) {
		while (!v.isClickable() && v.getParent() instanceof View) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** A finger drags across the view by dx pixels (left for dx < 0) and lifts. */
	private void swipe(View v, int dx) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View window = root();
		long t = android.os.SystemClock.uptimeMillis();
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	/**
	 * Another app answers the intent the app sent last (a gallery pick, a camera, a crop): the picture goes to the
	 * intent's EXTRA_OUTPUT if it names one, and comes back as the result's data.
	 */
	private void answer(String picture) throws Exception {
		android.net.Uri out = asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.io.File file = new java.io.File(out != null ? out.getPath() : picture);
		if (out != null) java.nio.file.Files.copy(java.nio.file.Paths.get(picture), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(top()).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
	}

	/** A swipe that scrolls the view (a list, or any scrolling view) by dy pixels, down for dy > 0. */
	private void scroll(View v, int dy) {
		if (v instanceof android.widget.AbsListView) ((android.widget.AbsListView) v).scrollListBy(dy);
		else v.scrollBy(0, dy);
	}

	/** A hardware key press: down then up, through the key handling of the dialog that shows, else the activity's. */
	private void key(int code) {
		android.app.Dialog d = dialog();
		android.view.Window.Callback target = d != null ? d : top();
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private Activity top() { return stack.get(stack.size() - 1); }

	private int id(String name) {
		return top().getResources().getIdentifier(name, "id", top().getPackageName());
	}

	/** The window on top: a dialog of the current activity that shows, else the activity's. */
	private View root() {
		android.app.Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	private android.app.Dialog dialog() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) return null;
		android.content.Context c = d.getContext();
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
		return c == top() ? d : null;
	}

	private View find(String key) {
		View root = root();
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
		if (depth == 0) System.out.println(top().getClass().getName() + (v == top().getWindow().getDecorView() ? "" : "\n(dialog)"));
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
}
