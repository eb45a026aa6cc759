/*
 * Reports whether mounted external storage has more than the given number of whole megabytes free;
 * unmounted storage, or exactly that amount, gives false.
 */
package jp.drasavia.plus.utils;

import android.os.Environment;

public class FileUtil {
	
	/**
	 * @param _size(mb単位)
	 */
	public static boolean checkLocalFreeSize(int _size){
		boolean ret = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		 	long freeMega = Environment.getExternalStorageDirectory().getFreeSpace() / (1024 * 1024);
		 	if(freeMega > _size){
		 		ret = true;
		 	}
		}

		return ret;		
	}
}
