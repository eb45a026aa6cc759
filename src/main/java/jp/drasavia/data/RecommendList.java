/*
 * Parses one page of a user's recommended titles and keeps the cursor of the next page. A missing
 * "nextCursor" gives an empty string.
 */
package jp.drasavia.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the titles a user recommended (AccountApi.requestRecommendList), with the cursor of
 * the next page.
 */
public class RecommendList {
	public List<RecommendItem> items = new ArrayList<RecommendItem>();
	private String nextCursor = "";

	public RecommendList() {
	}

	public RecommendList(JSONObject data) {
		JSONArray list = data.optJSONArray("items");
		for (int i = 0; list != null && i < list.length(); i++) items.add(new RecommendItem(list.optJSONObject(i)));
		nextCursor = data.optString("nextCursor", "");
	}

	public String getNextCursor() {
		return nextCursor;
	}

	public static class RecommendItem {
		public int titleNo, articleNo, recommendTitleNo;
		public String title, subtitle;

		public RecommendItem(JSONObject item) {
			titleNo = item.optInt("titleNo");
			articleNo = item.optInt("articleNo");
			// An absent "recommendTitleNo" falls back to titleNo, so this line must stay after the
			// line that reads titleNo. For example, {"titleNo":12} sets both fields to 12.
			recommendTitleNo = item.optInt("recommendTitleNo", titleNo);
			title = item.optString("title");
			subtitle = item.optString("subtitle");
		}
	}
}
