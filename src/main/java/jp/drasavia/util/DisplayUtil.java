package jp.drasavia.util;

import android.content.Context;

import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;

/**
 * The older screens' tap guard, sharing and links, on the plus helpers.
 */
public class DisplayUtil {
	/** false while another tap was taken within the last moment */
	public static boolean canClick() {
		return DrasaviaUtil.enableClickFastCheck();
	}

	public static boolean isClickable() {
		return DrasaviaUtil.enableClickFastCheck();
	}

	public static boolean isClickable(long delay) {
		return DrasaviaUtil.enableClickFastCheck(delay);
	}

	public static boolean isClickAllowed() {
		return DrasaviaUtil.enableClickFastCheck();
	}

	public static boolean isNetworkReady() {
		return jp.drasavia.plus.core.DrasaviaState.isNetworkConnected();
	}

	public static int dpToPx(int dp, Context context) {
		return (int) DisplayUtil2.dpToPx(dp, context);
	}

	public static void openUrl(Context context, String url) {
		ActivityUtil.startActivityBrowser(context, url);
	}

	/** the share dialog of a title or an episode (context is a FragmentActivity) */
	public static void share(Context context, String thumbnail, int titleNo, String titleName, String articleName,
			String url, String text, DrasaviaUtil.ShareType type, String trackingPrefix) {
		DrasaviaUtil.showShareDialogFragment(context, thumbnail, titleNo, titleName, articleName, url, text, type, trackingPrefix);
	}
}
