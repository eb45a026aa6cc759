/*
 * Parses the favourites response into items in the server's order. A missing "items" array, or the
 * no-argument constructor, leaves the list empty.
 */
package jp.drasavia.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The titles a user keeps as favourites (AccountApi.requestFavouriteList).
 */
public class FavouriteList {
	public List<FavouriteItem> items = new ArrayList<FavouriteItem>();

	public FavouriteList() {
	}

	public FavouriteList(JSONObject data) {
		JSONArray list = data.optJSONArray("items");
		for (int i = 0; list != null && i < list.length(); i++) items.add(new FavouriteItem(list.optJSONObject(i)));
	}

	public static class FavouriteItem {
		public int titleNo, count;
		public String title, subtitle;
		public boolean flag;

		public FavouriteItem(JSONObject item) {
			titleNo = item.optInt("titleNo");
			count = item.optInt("count");
			title = item.optString("title");
			subtitle = item.optString("subtitle");
			flag = item.optBoolean("flag");
		}

		/**
		 * The title number, widened to long, is used as the row id. Two rows of the same title
		 * would share an id.
		 */
		public long getItemId() {
			return titleNo;
		}
	}
}
