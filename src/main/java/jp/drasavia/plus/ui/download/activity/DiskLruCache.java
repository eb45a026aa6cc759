package jp.drasavia.plus.ui.download.activity;

import android.content.Context;

import java.io.File;

import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.ui.download.activity.DownloadFileUtil;

/**
 * Where a downloaded article lives (see DownloadFileUtil, which deletes these when they expire):
 * its images in "<titleNo>/<articleNo>/images/", its content list JSON in
 * "<titleNo>/<articleNo>/detail.json" and its certification JSON in the file "<titleNo>_<articleNo>".
 */
public class DiskLruCache {

	/** 画像の保存フォルダ */
	public static File getDiskCacheDir(Context context, int titleNo, int articleNo) {
		return new File(DownloadFileUtil.getArticleDir(context, titleNo, articleNo), "images");
	}

	public static String getBaseDownLoadImagePath(int titleNo, int articleNo) {
		return getDiskCacheDir(DrasaviaApplication.getIns(), titleNo, articleNo).getPath();
	}

	/** idx番目の画像のパス */
	public static String getDownLoadImagePath(String basePath, int titleNo, int articleNo, int idx) {
		return "file://" + new File(basePath, String.valueOf(idx)).getPath();
	}

	/** 認証JSON (ContentDownLoadManager.defaultCacheName) */
	public static String getDownLoadJson(int titleNo, int articleNo) {
		return DownloadFileUtil.getArticlePath(titleNo, articleNo);
	}

	/** コンテンツリストJSON (ContentDownLoadManager.dldetailCacheName) */
	public static String getDetailDownLoadJson(int titleNo, int articleNo) {
		return new File(DownloadFileUtil.getArticleDir(DrasaviaApplication.getIns(), titleNo, articleNo), "detail.json").getPath();
	}
}
