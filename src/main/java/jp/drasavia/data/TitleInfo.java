package jp.drasavia.data;

import org.json.JSONObject;

/**
 * A title as the older episode lists and search show it.
 */
public class TitleInfo {
	public int titleNo, favoriteCount, goodCount;
	public String title = "", titleName = "", subTitle = "", subText = "", headerText = "", description = "",
			synopsis = "", author = "", artistName = "", thumbnailUrl = "", bannerUrl = "", publishDayText = "",
			genreNos = "", genreNames = "", noDownloadFlag = "N";
	public boolean isChallenge, isHeader, isCompleted, isResting, isNew, isUpdated, isFree, isOpen = true;

	public TitleInfo() {
	}

	public TitleInfo(JSONObject json) {
		titleNo = json.optInt("titleNo");
		favoriteCount = json.optInt("favoriteCount");
		goodCount = json.optInt("goodCount");
		title = json.optString("title");
		titleName = title;
		subTitle = json.optString("subTitle");
		subText = json.optString("subText");
		description = json.optString("description");
		synopsis = json.optString("synopsis");
		author = json.optString("author");
		artistName = json.optString("artistName", author);
		thumbnailUrl = json.optString("thumbnailUrl");
		bannerUrl = json.optString("bannerUrl");
		publishDayText = json.optString("publishDayText");
		genreNos = json.optString("genreNos");
		genreNames = json.optString("genreNames");
		noDownloadFlag = json.optString("noDownloadFlag", "N");
		isChallenge = json.optBoolean("challenge");
		isCompleted = json.optBoolean("completed");
		isResting = json.optBoolean("resting");
		isNew = json.optBoolean("new");
		isUpdated = json.optBoolean("updated");
		isFree = json.optBoolean("free");
	}
}
