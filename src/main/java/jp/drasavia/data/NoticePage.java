package jp.drasavia.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the notice centre (AccountApi.getNoticeCenterList), with the key of the next page.
 */
public class NoticePage {
	public List<NoticeEntry> entries = new ArrayList<NoticeEntry>();
	private String nextKey = "";

	public NoticePage() {
	}

	public NoticePage(JSONObject data) {
		JSONArray list = data.optJSONArray("items");
		for (int i = 0; list != null && i < list.length(); i++) entries.add(new NoticeEntry(list.optJSONObject(i)));
		nextKey = data.optString("nextKey", "");
	}

	public String getNextKey() {
		return nextKey;
	}
}
