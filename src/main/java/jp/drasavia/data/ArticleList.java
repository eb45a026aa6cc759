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
		JSONObject title = data.optJSONObject("titleInfo");
		if (title != null) titleInfo = new TitleInfo(title);
		favorite = isFavorite = "Y".equals(data.optString("favorite"));
		isAscending = "asc".equals(data.optString("sort", "desc"));
		isDescending = !isAscending;
		shareCode = data.optString("shareCode");
		shareImage = data.optString("shareImage", titleInfo.thumbnailUrl);
		shareUrl = data.optString("shareUrl");
		shareText = data.optString("shareText", titleInfo.title);
		artistThumbnailPath = data.optString("artistThumbnailPath");
		JSONArray list = data.optJSONArray("articleList");
		for (int i = 0; list != null && i < list.length(); i++) articles.add(new Article(list.optJSONObject(i)));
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
			titleNo = json.optInt("titleNo");
			articleNo = json.optInt("articleNo");
			title = json.optString("title");
			subtitle = json.optString("subtitle");
			thumbnailPath = json.optString("thumbnailPath");
			date = json.optString("date");
			isNew = json.optBoolean("new");
		}
	}
}
