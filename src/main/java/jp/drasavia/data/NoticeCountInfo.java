/*
 * Holds the unread-notice count as text. A missing "count" reads as "0".
 */
package jp.drasavia.data;

import org.json.JSONObject;

/**
 * The number of unread notices (AccountApi.requestNoticeCount).
 */
public class NoticeCountInfo {
	private final String count;

	public NoticeCountInfo(JSONObject data) {
		count = String.valueOf(data.optInt("count"));
	}

	public String getCount() {
		return count;
	}
}
