/*
 * Parses one page of a user's comment replies into items in the server's order, with the cursor of
 * the next page. The cursor is "" when the response has none.
 */
package jp.drasavia.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a user's comment replies (AccountApi.fetchReplies), with the cursor of the next page.
 */
public class ReplyListData {
	public List<Item> items = new ArrayList<Item>();
	private String nextCursor = "";

	public ReplyListData() {
	}

	public ReplyListData(JSONObject data) {
		JSONArray list = data.optJSONArray("items");
		for (int i = 0; list != null && i < list.length(); i++) items.add(new Item(list.optJSONObject(i)));
		nextCursor = data.optString("nextCursor", "");
	}

	public String getNextCursor() {
		return nextCursor;
	}

	public static class Item {
		public int userNo, titleNo, articleNo, commentNo;
		public String title, text, date;

		public Item(JSONObject item) {
			userNo = item.optInt("userNo");
			titleNo = item.optInt("titleNo");
			articleNo = item.optInt("articleNo");
			commentNo = item.optInt("commentNo");
			title = item.optString("title");
			// The reply text comes from the "contents" key. Missing keys give "" for text fields
			// and 0 for numbers.
			text = item.optString("contents");
			date = item.optString("date");
		}
	}
}
