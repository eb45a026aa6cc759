package stubdevice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
 * (screen, tap, pick, type, back, menu, wait, shot, scroll, swipe, answer, start, open, link, quit; the host's side: intent, push, notifications, tapnotify, alarms;
 * hits: the NClick/LCS hits the server recorded).
 * Run: see README.md.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceHost {

	private final List<Activity> stack = new ArrayList<>();
	/** The last intent the app sent to another app. */
	private Intent asked;
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
	/** Activities started together with the one above them: as Android does, only the top one is created, each below when it comes to the front. */
	private final Map<Activity, Intent[]> covered = new HashMap<>();
	/** Finished activities whose results wait for the one below them: as on Android, it has them as it comes back to the front. */
	private final Map<Activity, List<Activity>> results = new HashMap<>();

	public static void main(String[] args) throws Exception {
		int port = stubserver.StubServer.start(0);
		System.setProperty("drasavia.server", "http://127.0.0.1:" + port);
		System.getProperties().put("drasavia.hits", stubserver.StubServer.hits);
		System.getProperties().put("drasavia.connection", (java.util.function.Consumer<String>) how -> {
			try {
				if (how.equals("stop")) stubserver.StubServer.stop();
				else stubserver.StubServer.start(port);
			} catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		});
		Result r = JUnitCore.runClasses(DeviceHost.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		prepare();
		vsync();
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
					case "screen": toast(); screen(root(), 0); break;
					case "tap": click(find(line.substring(4).trim())); break;
					case "type": ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
					case "enter": ((EditText) find(w[1])).onEditorAction(EditorInfo.IME_ACTION_DONE); break;
					case "back": key(KeyEvent.KEYCODE_BACK); break;
					case "menu": shadowOf(top()).clickMenuItem(id(w[1])); break;
					case "wait": waitFor(Long.parseLong(w[1])); break;
					case "answer": answer(w[1]); break;
					case "swipe": swipe(find(w[1]), Integer.parseInt(w[2])); break;
					case "shot": shot(w[1]); break;
					case "scroll": scroll(find(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 0); break;
					case "intent": intent(words(line.substring(6))); break;
					case "push": push(words(line.substring(4))); break;
					case "notifications": notifications(null); break;
					case "tapnotify": notifications(Integer.parseInt(w[1])); break;
					case "alarms": alarms(w.length > 1 ? Long.parseLong(w[1]) : 0); break;
					case "hits": hits(); break;
					case "server": server(w[1]); break;
					case "start": intent(words(line.substring(5))); break;
					case "pick": pick((ViewGroup) find(w[1]), Integer.parseInt(w[2])); break;
					case "open": jp.drasavia.plus.utils.UrlSchemeUtil.parse(top(), w[1]).execute(); break;
					case "link": link(root(), w[1]); break;
					default: System.out.println("unknown command");
				}
				settle();
			} catch (Exception | LinkageError e) {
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

	/** The display's vsync: a frame every 16 ms, so a running animation (the gacha dialog's never ends) waits for time to pass. */
	public static void vsync() {
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
	}

	public void start(Intent... started) throws Exception {
		Intent intent = started[started.length - 1];
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		if (!stack.isEmpty() && top().isResumed()) controllers.get(top()).pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(c.get(), c);
		stack.add(c.get());
		if (started.length > 1) covered.put(c.get(), java.util.Arrays.copyOf(started, started.length - 1));
		settle();
	}

	/**
	 * A finished activity on top goes away and its result is kept for the one below: the one started together with it
	 * is now created, else the one below has the results kept for it and comes back to the front.
	 */
	private void finishTop() throws Exception {
		Activity done = stack.remove(stack.size() - 1);
		try { controllers.remove(done).pause().stop().destroy(); } catch (RuntimeException e) { System.out.println("error: " + e); }
		if (!stack.isEmpty()) results.computeIfAbsent(top(), below -> new ArrayList<>()).add(done);
		Intent[] under = covered.remove(done);
		if (under != null) {
			start(under);
			return;
		}
		if (stack.isEmpty()) return;
		for (Activity finished : results.remove(top())) {
			try {
				shadowOf(top()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
			} catch (RuntimeException notForResult) {
				// started without startActivityForResult
			}
		}
		controllers.get(top()).resume();
	}

	/** Runs what is due on the main looper and starts the activities the app asked for. */
	private void settle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		List<Intent> started = new ArrayList<>();
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) { System.out.println("(intent " + next + ")"); asked = next; continue; }
			started.add(next);
		}
		// Robolectric gives the newest first; the last one started comes on top, as on Android
		java.util.Collections.reverse(started);
		if (!started.isEmpty()) start(started.toArray(new Intent[0]));
		while (!stack.isEmpty() && top().isFinishing()) finishTop();
		stack.removeIf(Activity::isFinishing);
	}

	public void waitFor(long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			settle();
			if (!stack.isEmpty()) frame();
		}
	}

	/** The words of a command: a word without '=' goes on the key=value before it (values may hold spaces). */
	private static List<String> words(String rest) {
		List<String> out = new ArrayList<>();
		for (String word : rest.trim().split("\\s+")) {
			if (!out.isEmpty() && out.get(out.size() - 1).contains("=") && !word.contains("=")) out.set(out.size() - 1, out.get(out.size() - 1) + " " + word);
			else out.add(word);
		}
		return out;
	}

	/** key=value as the extra's type: a whole number is an int, true/false a boolean, [a,b] an array (int[] of whole numbers, else String[]), else a string. */
	private static void extra(Intent i, String kv) {
		String k = kv.substring(0, kv.indexOf('=')), v = kv.substring(kv.indexOf('=') + 1);
		if (v.matches("\\[-?\\d{1,9}(,-?\\d{1,9})*]")) i.putExtra(k, java.util.Arrays.stream(v.substring(1, v.length() - 1).split(",")).mapToInt(Integer::parseInt).toArray());
		else if (v.matches("\\[.*]")) i.putExtra(k, v.substring(1, v.length() - 1).split(","));
		else if (v.matches("-?\\d{1,9}")) i.putExtra(k, Integer.parseInt(v));
		else if (v.equals("true") || v.equals("false")) i.putExtra(k, Boolean.parseBoolean(v));
		else i.putExtra(k, v);
	}

	/**
	 * intent <Activity class | action> [uri] [key=value ...]: an Activity class is started; an action goes to the
	 * activity its filter names in the manifest, or else is broadcast to the receivers.
	 */
	private void intent(List<String> a) throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent i = new Intent();
		try {
			i.setClassName(app, Class.forName(a.get(0)).asSubclass(Activity.class).getName());
		} catch (ClassNotFoundException | ClassCastException e) {
			i.setAction(a.get(0));
		}
		for (String s : a.subList(1, a.size())) {
			int c = s.indexOf(':'), e = s.indexOf('=');
			if (c > 0 && (e < 0 || c < e)) i.setData(android.net.Uri.parse(s));
			else extra(i, s);
		}
		android.content.pm.ResolveInfo r = i.getComponent() == null ? app.getPackageManager().resolveActivity(i, 0) : null;
		if (r != null) i.setClassName(r.activityInfo.packageName, r.activityInfo.name);
		if (i.getComponent() != null) start(i);
		else app.sendBroadcast(i);
	}

	/**
	 * push [onesignal|gcm] key=value ...: an FCM message to the app's MESSAGING_EVENT service (title and body are its
	 * notification part, the rest its data), with "onesignal" a OneSignal payload to the app's NotificationExtender
	 * service (title, body, and the rest as additional data), or with "gcm" a GCM message (its data) to the app's
	 * c2dm RECEIVE service.
	 */
	private void push(List<String> a) throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		if (a.get(0).equals("gcm")) {
			Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
			for (String kv : a.subList(1, a.size())) message.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			String gcm = app.getPackageManager().resolveService(message, 0).serviceInfo.name;
			Robolectric.buildIntentService(Class.forName(gcm).asSubclass(android.app.IntentService.class), message).create().handleIntent();
			return;
		}
		boolean oneSignal = a.get(0).equals("onesignal");
		Intent filter = new Intent(oneSignal ? "com.onesignal.NotificationExtender" : "com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		android.content.pm.ResolveInfo r = app.getPackageManager().resolveService(filter, 0);
		android.app.Service service = Robolectric.buildService(Class.forName(r.serviceInfo.name).asSubclass(android.app.Service.class)).create().get();
		android.os.Bundle b = new android.os.Bundle();
		org.json.JSONObject data = new org.json.JSONObject();
		for (String kv : a.subList(oneSignal ? 1 : 0, a.size())) {
			String k = kv.substring(0, kv.indexOf('=')), v = kv.substring(kv.indexOf('=') + 1);
			if (oneSignal) {
				if (k.equals("title") || k.equals("body")) b.putString(k.equals("body") ? "alert" : k, v);
				else data.put(k, v);
			} else if (k.equals("title") || k.equals("body")) {
				b.putString("gcm.n.e", "1");
				b.putString("gcm.n." + k, v);
			} else {
				b.putString(k, v);
			}
		}
		if (oneSignal) {
			org.json.JSONObject payload = new org.json.JSONObject();
			for (String k : b.keySet()) payload.put(k, b.getString(k));
			payload.put("custom", new org.json.JSONObject().put("i", java.util.UUID.randomUUID().toString()).put("a", data).toString());
			java.lang.reflect.Method work = com.onesignal.NotificationExtenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
			work.setAccessible(true);
			work.invoke(service, new Intent().putExtra("json_payload", payload.toString()).putExtra("timestamp", System.currentTimeMillis() / 1000));
		} else {
			((com.google.firebase.messaging.FirebaseMessagingService) service).onMessageReceived(new com.google.firebase.messaging.RemoteMessage(b));
		}
	}

	/** Lists the shown notifications (n, title, text), or taps notification n: its content intent is sent, and an auto-cancel one goes. */
	private void notifications(Integer tap) throws Exception {
		android.app.NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
		android.service.notification.StatusBarNotification[] shown = nm.getActiveNotifications();
		for (int n = 0; n < shown.length; n++) {
			android.app.Notification no = shown[n].getNotification();
			if (tap == null) {
				System.out.println(n + " \"" + no.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + "\" \"" + no.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + "\"");
			} else if (tap == n) {
				no.contentIntent.send();
				if ((no.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(shown[n].getTag(), shown[n].getId());
			}
		}
		if (shown.length == 0) System.out.println("(no notifications)");
	}

	/** Lists the set alarms (in how many ms, and what they start); those due within ms from now fire, as once that time has passed. */
	private void alarms(long ms) throws Exception {
		org.robolectric.shadows.ShadowAlarmManager am = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.AlarmManager.class));
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(am.getScheduledAlarms())) {
			long in = a.getTriggerAtMs() - (a.getType() <= android.app.AlarmManager.RTC ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime());
			Intent target = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
			System.out.println("alarm in " + in + " ms: " + (target == null ? "-" : target.getComponent().getShortClassName()) + (in <= ms ? " (fires)" : ""));
			if (in <= ms) am.fireAlarm(a);
		}
		if (am.getScheduledAlarms().isEmpty()) System.out.println("(no alarms set)");
	}

	/** The NClick/LCS hits of the server that main() started (outside Robolectric's class loader: main hands its list on). */
	@SuppressWarnings("unchecked")
	private void hits() {
		new ArrayList<>((List<String>) System.getProperties().get("drasavia.hits")).forEach(System.out::println);
	}

	/** A touch on the view: the click goes to it or, as touches do, to the nearest clickable view holding it; a list row's to its list. */
	public static void click(View v) {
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

	/** A hardware key press: down then up, through the key handling of the dialog that shows, else the activity's. */
	private void key(int code) {
		root().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		root().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private Activity top() {
		if (stack.isEmpty()) throw new IllegalStateException("no activity is open");
		return stack.get(stack.size() - 1);
	}

	private int id(String name) {
		return top().getResources().getIdentifier(name, "id", top().getPackageName());
	}

	/** A tap on a link of the web page shown: the page's WebView hands the URL to its client. */
	private boolean link(View v, String url) {
		if (v instanceof android.webkit.WebView) return shadowOf((android.webkit.WebView) v).getWebViewClient().shouldOverrideUrlLoading((android.webkit.WebView) v, url);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (link(((ViewGroup) v).getChildAt(i), url)) return true;
		return false;
	}

	/** The window on top: a dialog that shows, else the current activity's. */
	public View root() {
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

	/**
	 * The device's connection: "server stop" takes the stand-in server away, "server start" brings it back on its port.
	 * The server is main()'s, outside the sandbox's class loader: main() hands its switch across as a system property.
	 */
	@SuppressWarnings("unchecked")
	private void server(String how) {
		((java.util.function.Consumer<String>) System.getProperties().get("drasavia.connection")).accept(how);
	}

	private int toasts;

	/** A toast shown since the last screen. */
	private void toast() {
		if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
	}

	/** The shown view (one that screen lists) with this id name, else with this text; one that is there but hidden, or none at all, is an error that says so. */
	private View find(String key) {
		View root = root();
		int id = id(key);
		java.util.function.Predicate<View> byId = v -> id != 0 && v.getId() == id;
		java.util.function.Predicate<View> byText = v -> v instanceof TextView && key.contentEquals(((TextView) v).getText())
				|| key.contentEquals(String.valueOf(v.getContentDescription()));
		View v = first(root, byId, true);
		if (v == null) v = first(root, byText, true);
		if (v == null) throw new IllegalStateException(key + (first(root, byId, false) != null || first(root, byText, false) != null ? " is hidden" : " is not found"));
		return v;
	}

	/** The first view under v, in layout order, that matches; with shown, only among the shown views under a shown parent. */
	private static View first(View v, java.util.function.Predicate<View> matches, boolean shown) {
		if (shown && !shown(v)) return null;
		if (matches.test(v)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = first(((ViewGroup) v).getChildAt(i), matches, shown);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Visible and, on a pager, the page that shows: the one within the pager's scroll window. */
	private static boolean shown(View v) {
		if (v.getVisibility() != View.VISIBLE) return false;
		if (!(v.getParent() instanceof androidx.viewpager.widget.ViewPager)) return true;
		View pager = (View) v.getParent();
		int x = v.getLeft() - pager.getScrollX();
		return x >= 0 && x < pager.getWidth();
	}

	/** Taps the n-th child of the view; a scroll view's are those of the one view it holds (such as the genre picker's texts). */
	private static void pick(ViewGroup v, int n) {
		if (v instanceof android.widget.ScrollView || v instanceof android.widget.HorizontalScrollView) v = (ViewGroup) v.getChildAt(0);
		click(v.getChildAt(n));
	}

	private void screen(View v, int depth) {
		if (depth == 0) System.out.println(top().getClass().getName() + (v == top().getWindow().getDecorView() ? "" : "\n(dialog)"));
		if (!shown(v)) return;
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
		// the frame's time, as the display's draw sets it: animations such as an image's fade-in advance by it
		Object attached = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
		if (attached != null) org.robolectric.util.ReflectionHelpers.setField(attached, "mDrawingTime", android.os.SystemClock.uptimeMillis());
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		return b;
	}

	/** A finger drag on a list or scroll view: its content moves by dy pixels (negative: back up), or half its height when dy is 0 (not given); a list scrolls its rows. */
	private void scroll(View v, int dy) {
		if (dy == 0) dy = v.getHeight() / 2;
		if (v instanceof android.widget.AbsListView) ((android.widget.AbsListView) v).scrollListBy(dy);
		else v.scrollBy(0, dy);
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
