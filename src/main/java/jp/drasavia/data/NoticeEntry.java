package jp.drasavia.data;

import org.json.JSONObject;

/**
 * One row of the notice centre: a reply to a comment (its comment and group numbers), or a nudge
 * that carries its JSON as received.
 */
public class NoticeEntry {
	public String json = "";
	public int commentNo = -1;
	public int groupNo = -1;
	public int titleNo = -1;
	public int articleNo = -1;
	public String message = "";
	public String type = "";

	public NoticeEntry() {
	}

	public NoticeEntry(JSONObject item) {
		json = item.toString();
		commentNo = item.optInt("commentNo", -1);
		groupNo = item.optInt("groupNo", -1);
		titleNo = item.optInt("titleNo", -1);
		articleNo = item.optInt("articleNo", -1);
		message = item.optString("message", "");
		type = item.optString("type", "");
	}
}
