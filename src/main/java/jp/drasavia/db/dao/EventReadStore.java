package jp.drasavia.db.dao;

import android.content.Context;

import jp.drasavia.manager.PreferenceManager;

/**
 * The events opened on this device, by key, so that the event list shows them as read.
 */
public class EventReadStore {
	private static final String NAME = "eventread.dat";

	/** how often the event was opened here; 0 for one never opened */
	public static int getReadCount(Context context, String eventNo) {
		return PreferenceManager.instance.pref(context, NAME).getInt(eventNo, 0);
	}

	public static void markRead(Context context, String eventNo) {
		PreferenceManager.instance.pref(context, NAME).setInt(eventNo, getReadCount(context, eventNo) + 1).save();
	}
}
