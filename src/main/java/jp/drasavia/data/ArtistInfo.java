/*
 * Parses an author's page response into the name, picture addresses, introduction and the titles
 * in the server's order. A missing text key becomes an empty string, and a missing "titleList"
 * leaves the list empty. The no-argument constructor gives an author with empty fields.
 */
package jp.drasavia.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An author's page (AccountApi.requestArtistInfo): name, pictures, introduction and titles.
 */
public class ArtistInfo {
	public String artistName = "", profileImageUrl = "", introduction = "", backgroundImageUrl = "";
	public List<TitleItem> titleList = new ArrayList<TitleItem>();

	public ArtistInfo() {
	}

	public ArtistInfo(JSONObject data) {
		artistName = data.optString("artistName");
		profileImageUrl = data.optString("profileImageUrl");
		introduction = data.optString("introduction");
		backgroundImageUrl = data.optString("backgroundImageUrl");
		JSONArray list = data.optJSONArray("titleList");
		for (int i = 0; list != null && i < list.length(); i++) titleList.add(new TitleItem(list.optJSONObject(i)));
	}

	public static class TitleItem {
		public int titleNo;
		public String title, thumbnailUrl;

		public TitleItem(JSONObject item) {
			// A missing "titleNo" reads as 0.
			titleNo = item.optInt("titleNo");
			title = item.optString("title");
			thumbnailUrl = item.optString("thumbnailUrl");
		}
	}
}
