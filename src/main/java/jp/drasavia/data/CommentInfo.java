package jp.drasavia.data;

import org.json.JSONObject;

/**
 * One comment as the notice centre fetches it before opening its replies.
 */
public class CommentInfo {
	public int commentNo, groupNo;
	public String contents;

	public CommentInfo(JSONObject data) {
		commentNo = data.optInt("commentNo");
		groupNo = data.optInt("groupNo");
		contents = data.optString("contents");
	}
}
