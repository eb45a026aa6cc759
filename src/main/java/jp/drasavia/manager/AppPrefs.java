package jp.drasavia.manager;

/**
 * The older screens' names for the app's event bus: AnalyticsLogger posts a named event, with an
 * optional value, to the listeners registered under that name, through EventManager.
 */
public class AppPrefs {

	public interface EventListener extends EventManager.IEventListener {
	}

	public static final AnalyticsLogger analyticsLogger = new AnalyticsLogger();

	public static class AnalyticsLogger {
		public static final AnalyticsLogger instance = analyticsLogger;

		public interface EventListener extends AppPrefs.EventListener {
		}

		public static void addEventListener(String name, EventManager.IEventListener listener, boolean flag) {
			EventManager.instance.addEventListener(name, listener, flag);
		}

		public static void register(String name, EventManager.IEventListener listener, boolean flag) {
			addEventListener(name, listener, flag);
		}

		public static void addListener(String name, EventManager.IEventListener listener, boolean flag) {
			addEventListener(name, listener, flag);
		}

		public static void addListener(String name, EventManager.IEventListener listener) {
			addEventListener(name, listener, true);
		}

		public static void removeEventListener(EventManager.IEventListener listener) {
			EventManager.instance.removeEventListener(listener);
		}

		public static void unregister(EventManager.IEventListener listener) {
			removeEventListener(listener);
		}

		public static void removeListener(EventManager.IEventListener listener) {
			removeEventListener(listener);
		}

		public static void dispatchEvent(String name, Object value) {
			EventManager.instance.dispatcher(name, value);
		}

		public static void dispatchEvent(String name) {
			dispatchEvent(name, null);
		}

		public static void dispatch(String name, Object value) {
			dispatchEvent(name, value);
		}

		public static void sendEvent(String name, Object value) {
			dispatchEvent(name, value);
		}

		public static void send(String name) {
			dispatchEvent(name, null);
		}

		public static void postEvent(String name) {
			dispatchEvent(name, null);
		}

		public static void logEvent(String name) {
			dispatchEvent(name, null);
		}

		public static void log(String name) {
			dispatchEvent(name, null);
		}
	}
}
