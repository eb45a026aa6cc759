/*
 * Maps a title's short server keys onto named fields. Flags come from "Y" texts or JSON booleans.
 * The no-argument constructor leaves the texts empty, noDownloadFlag "N" and isOpen true.
 */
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
		titleNo = json.optInt("tid");
		favoriteCount = json.optInt("favoriteCount");
		goodCount = json.optInt("gc");
		title = json.optString("itl");
		// titleName is a copy of the title text.
		titleName = title;
		subTitle = json.optString("stit");
		subText = json.optString("subText");
		description = json.optString("description");
		synopsis = json.optString("syp");
		author = json.optString("pid");
		// artistName falls back to the "pid" value read on the line above, so this line must stay
		// after it.
		artistName = json.optString("artistName", author);
		thumbnailUrl = json.optString("thm");
		bannerUrl = json.optString("bannerUrl");
		publishDayText = json.optString("publishDayText");
		genreNos = json.optString("genreNos");
		genreNames = json.optString("genreNames");
		noDownloadFlag = json.optString("noDownloadFlag", "N");
		// The "Y" flags are true only for exactly "Y"; any other text or a missing key gives
		// false. isHeader and isOpen are never read from JSON, so they keep false and true.
		isChallenge = "Y".equals(json.optString("cf"));
		isCompleted = "Y".equals(json.optString("fs"));
		isResting = json.optBoolean("resting");
		isNew = "Y".equals(json.optString("ns"));
		isUpdated = json.optBoolean("updated");
		isFree = json.optBoolean("free");
	}
}
