package jp.drasavia.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of picked titles and episodes (the official page): each item is a title or an episode.
 */
public class PageData {
	private final List<Item> items = new ArrayList<Item>();

	public PageData(JSONObject data) {
		JSONArray list = data.optJSONArray("items");
		for (int i = 0; list != null && i < list.length(); i++) items.add(new Item(list.optJSONObject(i)));
	}

	public List<Item> getItems() {
		return items;
	}

	public static class Item {
		/** "title" or "article" */
		public String type;
		private final TitleInfo title;
		private final ArticleList.Article article;

		public Item(JSONObject json) {
			type = json.optString("type");
			title = json.has("title") ? new TitleInfo(json.optJSONObject("title")) : null;
			article = json.has("article") ? new ArticleList.Article(json.optJSONObject("article")) : null;
		}

		public TitleInfo getTitle() {
			return title;
		}

		public ArticleList.Article getArticle() {
			return article;
		}
	}
}
