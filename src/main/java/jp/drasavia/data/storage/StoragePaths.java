package jp.drasavia.data.storage;

import jp.drasavia.plus.core.DrasaviaApplication;

/**
 * Folders of the older screens' files.
 */
public class StoragePaths {
	/** the app's cache folder (downloaded profile pictures and the like) */
	public static String cacheDirectory = DrasaviaApplication.instance.getCacheDir().getPath();
}
