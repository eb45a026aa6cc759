package jp.drasavia.plus.ui.download.activity;

import android.content.Context;

import java.util.Date;

import jp.drasavia.plus.R;

/**
 * Helpers of the download screens. The two result codes are negative, so they never equal the
 * article number that a finished download returns.
 */
public class Utils {
	public static final int DOWNLOAD_ERROR_CODE = -1;
	public static final int DOWNLOAD_CANCEL_CODE = -2;

	/** Time left until limit (a download's expiry), in days, else hours, else minutes. */
	public static String toDiffTime(Context context, Date limit) {
		long minutes = Math.max(0, (limit.getTime() - System.currentTimeMillis()) / 60000);
		if (minutes >= 24 * 60) {
			return context.getString(R.string.download_remain_days, minutes / (24 * 60));
		} else if (minutes >= 60) {
			return context.getString(R.string.download_remain_hours, minutes / 60);
		}
		return context.getString(R.string.download_remain_minutes, minutes);
	}

	/** A file name for key: characters other than letters, digits, '.', '_' and '-' become '_'. */
	public static String keyToFilename(String key) {
		return key.replaceAll("[^A-Za-z0-9._-]", "_");
	}
}
