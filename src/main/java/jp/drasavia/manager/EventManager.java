package jp.drasavia.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Passes named events (such as "login" or "responsehome") with an optional data object to the
 * listeners added for that name. Listeners are called on the main thread.
 */
public class EventManager {

	public interface IEventListener {
		void onEventListener(String type, Object data);
	}

	public static EventManager instance = new EventManager();

	private final HashMap<String, ArrayList<IEventListener>> listenerMap = new HashMap<String, ArrayList<IEventListener>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private EventManager() {
	}

	public void addEventListener(String type, IEventListener listener) {
		addEventListener(type, listener, true);
	}

	/**
	 * A listener is held once per name; adding it again changes nothing. Callers pass the flag
	 * either way, and it does not change the registration.
	 */
	public synchronized void addEventListener(String type, IEventListener listener, boolean flag) {
		if (type == null || listener == null) return;
		ArrayList<IEventListener> list = listenerMap.get(type);
		if (list == null) {
			list = new ArrayList<IEventListener>();
			listenerMap.put(type, list);
		}
		if (!list.contains(listener)) list.add(listener);
	}

	public synchronized void removeEventListener(String type, IEventListener listener) {
		ArrayList<IEventListener> list = listenerMap.get(type);
		if (list != null) list.remove(listener);
	}

	/** Removes every listener of this name. */
	public synchronized void removeEventListener(String type) {
		listenerMap.remove(type);
	}

	/** Removes this listener from every name. */
	public synchronized void removeEventListener(IEventListener listener) {
		for (ArrayList<IEventListener> list : listenerMap.values()) list.remove(listener);
	}

	public synchronized void removeEventListenerAll() {
		listenerMap.clear();
	}

	public void dispatcher(String type) {
		dispatcher(type, null);
	}

	public void dispatcher(final String type, final Object data) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					dispatcher(type, data);
				}
			});
			return;
		}
		ArrayList<IEventListener> copy;
		synchronized (this) {
			ArrayList<IEventListener> list = listenerMap.get(type);
			if (list == null || list.isEmpty()) return;
			// A listener may add or remove listeners while it runs.
			copy = new ArrayList<IEventListener>(list);
		}
		for (IEventListener listener : copy) {
			if (isListening(type, listener)) listener.onEventListener(type, data);
		}
	}

	private synchronized boolean isListening(String type, IEventListener listener) {
		ArrayList<IEventListener> list = listenerMap.get(type);
		return list != null && list.contains(listener);
	}
}
