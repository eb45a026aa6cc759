/*
 * Flattens one level of a JSONObject into a HashMap; nested objects and arrays stay as org.json
 * values, because opt returns each value as it is stored.
 */
package com.milevo.mobill.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsonHelper {
	/** The object's top-level keys and values. */
	public static Map<String, Object> toMap(JSONObject json) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			map.put(key, json.opt(key));
		}
		return map;
	}
}
