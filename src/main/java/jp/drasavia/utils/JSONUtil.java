package jp.drasavia.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Null-safe reads of server JSON. A null object, a missing key or a value of another type gives
 * the default (0, "", null or the given one) instead of an exception.
 */
public class JSONUtil {

	/** True when json holds every one of the keys. */
	public static boolean has(JSONObject json, String... keys) {
		if (json == null) return false;
		for (String key : keys) {
			if (!json.has(key)) return false;
		}
		return true;
	}

	/** True when every key holds a non-empty, non-null value. */
	public static boolean isPossibleString(JSONObject json, String... keys) {
		if (!has(json, keys)) return false;
		for (String key : keys) {
			if (json.isNull(key) || json.optString(key).isEmpty()) return false;
		}
		return true;
	}

	public static String get(JSONObject json, String key, String def) {
		if (!has(json, key) || json.isNull(key)) return def;
		return json.optString(key, def);
	}

	public static int get(JSONObject json, String key, int def) {
		return has(json, key) ? json.optInt(key, def) : def;
	}

	public static float get(JSONObject json, String key, float def) {
		return has(json, key) ? (float) json.optDouble(key, def) : def;
	}

	public static String getString(JSONObject json, String key) {
		return get(json, key, "");
	}

	public static int getInt(JSONObject json, String key) throws JSONException {
		return get(json, key, 0);
	}

	public static long getLong(JSONObject json, String key) throws JSONException {
		return has(json, key) ? json.optLong(key, 0) : 0;
	}

	/** True when the value equals trueValue ("Y" and the like); def when the key is missing. */
	public static boolean getBoolean(JSONObject json, String key, String trueValue, boolean def) {
		return has(json, key) ? trueValue.equals(json.optString(key)) : def;
	}

	/** True when the value is the number trueValue (1, 200, ...); def when the key is missing. */
	public static boolean getBoolean(JSONObject json, String key, int trueValue, boolean def) {
		return has(json, key) ? json.optInt(key, trueValue - 1) == trueValue : def;
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}

	/** Length of the array under key, 0 when there is none. */
	public static int getCountJsonArray(JSONObject json, String key) {
		JSONArray array = getJSONArray(json, key);
		return array == null ? 0 : array.length();
	}

	/**
	 * A new array of the objects of array in ascending order of their int value under key (a
	 * missing value counts as 0); equal values keep their order.
	 */
	public static JSONArray sort(JSONArray array, final String key) {
		if (array == null) return null;
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) list.add(item);
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Integer.compare(get(a, key, 0), get(b, key, 0));
			}
		});
		return new JSONArray(list);
	}
}
