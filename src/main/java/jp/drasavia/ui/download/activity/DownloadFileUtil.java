package jp.drasavia.ui.download.activity;

import android.content.Context;

import java.io.File;

import jp.drasavia.plus.core.DrasaviaApplication;

/**
 * Places of downloaded articles: a folder per title holding a folder per article, and beside them
 * the article's content file named "<titleNo>_<articleNo>".
 */
public class DownloadFileUtil {

	private static File getDownloadDir(Context context) {
		File dir = context.getExternalFilesDir("download");
		return dir != null ? dir : new File(context.getFilesDir(), "download");
	}

	/**
	 * @param root sub folder under the download folder; "" for the download folder itself
	 */
	public static File getTitleDir(Context context, String root, int titleNo) {
		return new File(new File(getDownloadDir(context), root), String.valueOf(titleNo));
	}

	public static File getArticleDir(Context context, int titleNo, int articleNo) {
		return new File(getTitleDir(context, "", titleNo), String.valueOf(articleNo));
	}

	public static String getArticlePath(int titleNo, int articleNo) {
		return new File(getDownloadDir(DrasaviaApplication.getIns()), titleNo + "_" + articleNo).getPath();
	}

	/**
	 * @param withContents true deletes what the folder holds first; false deletes it only when empty
	 */
	public static boolean deleteDirectory(File dir, boolean withContents) {
		if (withContents) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						deleteDirectory(file, true);
					} else {
						file.delete();
					}
				}
			}
		}
		return dir.delete();
	}

	public static boolean deleteFile(File file) {
		return file.delete();
	}
}
