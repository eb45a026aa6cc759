package jp.drasavia.plus.data.constant;

import android.os.Environment;

import jp.drasavia.plus.core.DrasaviaApplication;

/**
 * Paths are built once, when the class loads, so DrasaviaApplication.instance must already be set,
 * and later storage changes are not seen.
 */
public class DownLoadFileSaveRootType {

	/** 保存先ルートフォルダ タイプ */
	public static final int TYPE_PICTURE_DRASAVIA_ROOT_VALUE = 0;
	public static final int TYPE_ANIMATION_DOWNLOAD_ROOT_VALUE = 1;

	/** コミコルート 保存先パス */
	public static final String PATH_PICTURE_DRASAVIA_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/drasavia";
	/** コミコ アニメーションルート 保存先パス */
	public static final String PATH_ANIMATION_DOWNLOAD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/animation";
	/** コミコ アニメーションDLルート 保存先パス */
	public static final String PATH_TMP_DOWNLOAD_ROOT = DrasaviaApplication.getIns().getExternalCacheDir() + "/drasavia/animation";
}
