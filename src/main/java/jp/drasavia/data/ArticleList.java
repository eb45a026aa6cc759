/*
 * Parses a title's episode-list response into the title, its episodes in the server's order, and
 * its favourite, sort and share values. Every key is read with opt methods, so a missing key
 * leaves a default instead of throwing. The no-argument constructor gives an empty list with a
 * blank TitleInfo. The getters only read what the JSON constructor set, and the episodes are read
 * by index.
 */
package jp.drasavia.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A title's episode list (AccountApi.loadArticles): the title, its episodes in the server's
 * order, the favourite state and the share texts.
 */
public class ArticleList {
	public TitleInfo titleInfo = new TitleInfo();
	public boolean favorite, isFavorite, isAscending, isDescending;
	public String shareCode = "", shareImage = "", shareUrl = "", shareText = "", artistThumbnailPath = "";
	private final List<Article> articles = new ArrayList<Article>();
	private boolean error;

	public ArticleList() {
	}

	public ArticleList(JSONObject data) {
		JSONObject title = data.optJSONObject("dtl");
		if (title != null) titleInfo = new TitleInfo(title);
		// "td" goes in front of the title's "thm", so the thumbnail becomes a full address (a
		// missing "td" adds ""). This runs before shareImage, so shareImage can fall back to the
		// joined value.
		titleInfo.thumbnailUrl = data.optString("td") + titleInfo.thumbnailUrl;
		favorite = isFavorite = data.optInt("fav") == 1;
		// Only the exact text "asc" gives ascending, and a missing "sort" counts as "desc". The
		// two flags are therefore always opposite.
		isAscending = "asc".equals(data.optString("sort", "desc"));
		isDescending = !isAscending;
		shareCode = data.optString("shareCode");
		shareImage = data.optString("shareImage", titleInfo.thumbnailUrl);
		shareUrl = data.optString("su");
		shareText = data.optString("sw", titleInfo.title);
		artistThumbnailPath = data.optString("af");
		JSONArray list = data.optJSONArray("its");
		for (int i = 0; list != null && i < list.length(); i++) articles.add(new Article(list.optJSONObject(i)));
		// Only the presence of the "error" key sets the flag, whatever its value, and the episodes
		// are still parsed.
		error = data.has("error");
	}

	public TitleInfo getTitleInfo() { return titleInfo; }
	public Article getArticle(int index) { return articles.get(index); }
	public int size() { return articles.size(); }
	public int getCount() { return articles.size(); }
	public boolean isEmpty() { return articles.isEmpty(); }
	public boolean isError() { return error; }
	public String getFavoriteFlag() { return favorite ? "Y" : "N"; }
	public String getShareUrl() { return shareUrl; }
	public String getShareText() { return shareText; }
	public String getShareTitle() { return titleInfo.title; }
	public String getShareMessage() { return shareText; }
	public String getArtistThumbnailPath() { return artistThumbnailPath; }

	public static class Article {
		public int titleNo, articleNo;
		public String title, subtitle, thumbnailPath, date;
		public boolean isNew, isRead;

		public Article(JSONObject json) {
			titleNo = json.optInt("tid");
			articleNo = json.optInt("no");
			title = json.optString("itl");
			subtitle = json.optString("subtitle");
			thumbnailPath = json.optString("thm");
			date = json.optString("date");
			isNew = json.optBoolean("new");
		}
	}
}
