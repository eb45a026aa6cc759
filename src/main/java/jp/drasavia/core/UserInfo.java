package jp.drasavia.core;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.data.NoticeEntry;
import jp.drasavia.plus.core.GlobalInfoUser;

/**
 * The older screens' view of the signed-in user: GlobalInfoUser's account fields with the older
 * profile and notice-centre values.
 */
public class UserInfo extends GlobalInfoUser {
	/** the nickname offered before the user picks one */
	public static String defaultNickname = "";
	/** set when the profile was edited, so the profile page reloads */
	public static boolean profileChanged = false;
	/** "N" while the signed-in SNS account has no mail address */
	public static String mailRegistFlag = "";
	public static int noticeCount = 0;
	public static int nudgeCount = 0;
	public static final List<NoticeEntry> nudges = new ArrayList<NoticeEntry>();
	private static String thumbnailUrl = "";
	private static String backgroundImageUrl = "";

	public static void addNudge(NoticeEntry entry) {
		nudges.add(entry);
	}

	public static String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public static void setThumbnailUrl(String url) {
		thumbnailUrl = url == null ? "" : url;
	}

	public static String getBackgroundImageUrl() {
		return backgroundImageUrl;
	}

	public static void setBackgroundImageUrl(String url) {
		backgroundImageUrl = url == null ? "" : url;
	}
}
