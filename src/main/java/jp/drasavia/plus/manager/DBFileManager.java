/*
 * Copies the app's SQLite database file to and from a folder named after the package in external
 * storage. backup and recovery each run the copy on a new background thread, and recovery reports
 * success with a toast posted to the main looper. recoveryPopUp shows a confirmation dialog only
 * when a backup copy exists, and its OK button starts recovery. Both copy directions take their
 * paths from getCopyDirPath, so the folder and file name are set in one place.
 */
package jp.drasavia.plus.manager;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import jp.drasavia.manager.DatabaseManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.utils.ToastUtil;

public class DBFileManager{
	
	public static String DB_FILE_NAME = "comicodb.db";
	
	/**
	 * Eager singleton; the private constructor leaves this field as the only instance.
	 */
	public static DBFileManager instance = new DBFileManager();
	
	private DBFileManager(){
	}
	
	public void backup(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				File dir = new File(DBFileManager.this.getCopyDirPath());
				if(!dir.exists()){
					// mkdir creates only the last folder level and its result is ignored; if the
					// folder is missing, filecopy fails to open the output and returns false.
					dir.mkdir();
				}
				DBFileManager.this.filecopy(DatabaseManager.getIns().getWritableDatabase().getPath(), DBFileManager.this.getCopyFilePath());
			}
		}).start();
		
	}
	
	public void recovery(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The copy writes over the file at the open database's path; when it returns false
				// no toast is shown.
				boolean ok = DBFileManager.this.filecopy(DBFileManager.this.getCopyFilePath() , DatabaseManager.getIns().getWritableDatabase().getPath());
				if(ok){
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(R.string.db_recover_alert_success);
						}
					});
				}
			}
		}).start();
	}
	
	public boolean hasCopyFile(){
		File copyFile = new File(getCopyFilePath());
		boolean has = copyFile.exists();
		
		
		
		return has;
	}
	
	public void recoveryPopUp(Activity activity){
		// With no backup file the method returns without showing any dialog.
		if(!hasCopyFile())return;
		
		PopupDialog.create(activity)
		.setContent(activity.getString(R.string.db_recover_alert_content))
		.setButton(R.string.ok, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				DBFileManager.instance.recovery();
				PopupDialog.close();
			}
		})
		.setButtonCancle(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PopupDialog.close();
			}
		})
		.show();
	}
	
	public String getCopyFilePath(){
		// For example, with the package folder under external storage, this yields
		// <external>/<package>/comicodb.db.
		return getCopyDirPath() +"/"+ DB_FILE_NAME;
	}
	
	public String getCopyDirPath(){
		return Environment.getExternalStorageDirectory() +"/"+ DrasaviaApplication.getIns().getPackageName(); 
	}
	
	private boolean filecopy(String fromFile, String toFile) {
        File in = new File(fromFile);
        File out = new File(toFile);
        FileChannel inChannel = null;
        FileChannel outChannel = null;
         
        try {
            inChannel = new FileInputStream(in).getChannel();
            outChannel = new FileOutputStream(out).getChannel();
            // Transfers from position 0 for the input's full size, replacing the target's contents
            // because FileOutputStream opens it truncated.
            inChannel.transferTo(0L, inChannel.size(), outChannel);
            return true;
        }
        catch (Exception e) {
            // Any failure to open or copy is printed and reported as false to the caller.
            e.printStackTrace();
            return false;
        }
        finally {
            // Each close has its own try, so a failure closing the input still lets the output be
            // closed.
            try { if (inChannel != null) inChannel.close(); } catch (Exception e) { e.printStackTrace(); }
            try { if (outChannel != null) outChannel.close(); } catch (Exception e) { e.printStackTrace(); }
        }
    }
}
