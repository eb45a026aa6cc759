package jp.drasavia.ui.download.activity;

import java.util.Date;

/**
 * The date DownloadDAO compares downloadDt with: rows at or before it count as expired.
 */
public class DownloadDateUtil {

	public static Date getCurrentDate() {
		return new Date();
	}
}
