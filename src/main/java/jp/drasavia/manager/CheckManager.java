/*
 * getIns creates the single instance lazily under the class lock, and every instance method is
 * synchronized on it. A screen takes a number from getIndexActivityInstance and pairs it with its
 * class name through addActivityIndex, then drops it with removeActivityIndex. The count methods
 * raise and lower a per-name total separately from the index map. Each add logs the whole map it
 * changed.
 */
package jp.drasavia.manager;

import java.util.HashMap;
import java.util.LinkedHashMap;

import jp.drasavia.utils.DebugLog;

/**
 * Debug aid: keeps which screens are alive (index -> class name) and how many instances of each
 * class exist, so leaked activities and fragments show in the log.
 */
public class CheckManager {

	private static CheckManager instance = null;

	private int indexActivityInstance = 0;
	private final LinkedHashMap<Integer, String> activityIndex = new LinkedHashMap<Integer, String>();
	private final HashMap<String, Integer> activityInsCount = new HashMap<String, Integer>();

	public static synchronized CheckManager getIns() {
		if (instance == null) {
			instance = new CheckManager();
		}
		return instance;
	}

	/** 新しいインスタンス番号を払い出す */
	public synchronized int getIndexActivityInstance() {
		// Pre-increment, so the first number handed out is 1 and 0 never is.
		return ++indexActivityInstance;
	}

	public synchronized void addActivityIndex(int index, String name) {
		activityIndex.put(index, name);
		DebugLog.v("CheckManager", "alive " + activityIndex);
	}

	public synchronized void removeActivityIndex(int index) {
		activityIndex.remove(index);
	}

	public synchronized void addActivityInsCount(String name) {
		Integer count = activityInsCount.get(name);
		activityInsCount.put(name, count == null ? 1 : count + 1);
		DebugLog.v("CheckManager", "count " + activityInsCount);
	}

	public synchronized void removeActivityInsCount(String name) {
		Integer count = activityInsCount.get(name);
		// A name that was never added is ignored, and a count of 1 removes the entry instead of
		// storing 0, so the logged map only lists names still alive.
		if (count == null) return;
		if (count <= 1) {
			activityInsCount.remove(name);
		} else {
			activityInsCount.put(name, count - 1);
		}
	}
}
