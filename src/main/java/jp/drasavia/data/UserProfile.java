/*
 * Parses a user's profile header: missing counts read as 0 and missing texts as empty strings.
 * With no no-argument constructor, every profile comes from a response object.
 */
package jp.drasavia.data;

import org.json.JSONObject;

/**
 * A user's profile header (AccountApi.requestUserProfile): counts, nickname, gender and pictures.
 */
public class UserProfile {
	public int commentCount, recommendCount, shareCount;
	public String nickname, gender, thumbnailUrl, backgroundUrl;

	public UserProfile(JSONObject data) {
		commentCount = data.optInt("commentCount");
		recommendCount = data.optInt("recommendCount");
		shareCount = data.optInt("shareCount");
		nickname = data.optString("nickname");
		gender = data.optString("gender");
		thumbnailUrl = data.optString("thumbnailUrl");
		backgroundUrl = data.optString("backgroundUrl");
	}
}
