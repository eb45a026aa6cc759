/*
 * Parses one page of a user's shared episodes into items in the server's order, with the cursor of
 * the next page. The cursor is empty when absent.
 */
package jp.drasavia.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a user's shared episodes (AccountApi.fetchShares), with the cursor of the next page.
 */
public class ShareListData {
	public List<Item> items = new ArrayList<Item>();
	private String nextCursor = "";

	public ShareListData() {
	}

	public ShareListData(JSONObject data) {
		JSONArray list = data.optJSONArray("items");
		for (int i = 0; list != null && i < list.length(); i++) items.add(new Item(list.optJSONObject(i)));
		nextCursor = data.optString("nextCursor", "");
	}

	public String getNextCursor() {
		return nextCursor;
	}

	public static class Item {
		public int userNo, titleNo, articleNo;
		public String title, text, date;

		public Item(JSONObject item) {
			userNo = item.optInt("userNo");
			titleNo = item.optInt("titleNo");
			articleNo = item.optInt("articleNo");
			title = item.optString("title");
			// Here text holds the episode's "subtitle". In ReplyListData.Item, text holds the
			// comment's "contents" instead.
			text = item.optString("subtitle");
			date = item.optString("date");
		}
	}
}
