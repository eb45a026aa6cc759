/*
 * Static helpers with no shared state: blank-value checks, whole-file byte reads and writes,
 * recursive file deletion, stream copying and gzip sniffing, date reformatting and a freshness
 * check, a locale-aware sort key for characters, hex decoding, and URIs for temporary share
 * images. The share-URI methods name files tmp_<name>.jpg inside an image/share folder. All of
 * them except createUriNonDelete first delete the plain files already in that folder.
 */
package jp.drasavia.plus.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import jp.drasavia.utils.DebugUtil;

public class Utility {
	/**
	 * A String counts as empty after trimming, so "  " is empty. Any other non-null object is
	 * never empty here, even an empty collection.
	 */
	public static boolean isEmpty(Object obj) {
		return obj == null
				|| obj instanceof String && "".equals(((String) obj).trim());
	}
	
	/**
	 * Any failure to open or write yields false with nothing logged. The finally block closes the
	 * stream in every case, and a failed close is only printed without changing the value already
	 * being returned.
	 */
	public static boolean writeBytes(byte[] bytes, File file){
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(bytes);
			
			return true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		} finally{
			try {
				if(fos != null){
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	public static boolean readBytes(byte[] bytes, File file){
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// A single read call fills at most bytes.length bytes and its count isn't checked. So
			// true means only that nothing threw; a shorter file leaves the array's tail as it
			// was.
			fis.read(bytes);
			
			return true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		} finally{
			try {
				if(fis != null){
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * Unlike isEmpty, whitespace isn't trimmed, so " " gives false.
	 */
	public static boolean isNullString(String str){
		if(str == null || "".equals(str)) return true;
		else return false;
	}
	
	/**
	 * The formatter rounds half away from zero, so this is not a ceiling: 2.5 gives 3, 2.4 gives 2
	 * and -2.5 gives -3. A result outside int range makes Integer.valueOf throw.
	 */
	public static int roundUp(double value){
	    String strD = String.format("%.0f", value);
	    return Integer.valueOf(strD).intValue();
	}
	
	/**
	 * Deletes every plain file under path, descending into subfolders, but leaves the folders
	 * themselves. When path is a plain file, listFiles returns null and that file is deleted
	 * instead. A missing path does nothing.
	 */
	public static void deleteListOfFiles(String path) {
        File file = new File(path);
        if(file.exists()){
            File[] subFiles = file.listFiles();
            
            if(subFiles == null){
            	file.delete();
            	return;
            }
            else{
	            for (File subFile : subFiles) {
	                if (subFile.isDirectory()) {
	                	deleteListOfFiles(subFile.getAbsolutePath());
	                } else {
	                    subFile.delete();
	                }
	            }
            }
        }
    }
	
	/**
	 * Returns false both for a missing path and for a failed delete.
	 */
	public static boolean deleteFile(String path){
	    File file = new File(path);
	    if(file.exists()){
	    	return file.delete();
	    }
	    else return false;
	}
	
    public static boolean isSDCardAvailable(){
        boolean sdCardStatus = false;
        try{
            // Only MEDIA_MOUNTED counts, so media mounted read-only gives false.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                sdCardStatus = true;
            }
   
        }catch(Exception e){
            sdCardStatus = false;
            e.printStackTrace();
        }
       
        return sdCardStatus;
    }
    
    /**
     * Builds a sort key from a character code. Under Locale.JAPAN, kana keep their codes
     * (0x3040–0x30ff) and sort first, then letters ('A' 65 becomes 70065), then digits, then
     * everything else at code + 80000 ('#' 35 becomes 80035). Elsewhere, letters keep their codes
     * and sort before kana. Locale.equals needs exactly ja_JP, so plain ja gets the non-Japan
     * order.
     */
    public static int setPriority(Context context, int priCode){
    	final int LETTER = 70000;
    	final int SIGN = 80000;
        int priority = 0;
        
        Locale local = context.getResources().getConfiguration().locale;
        
        if(priCode >= 65 && priCode <= 90){
        	if(local.equals(Locale.JAPAN)){
        		priority = priCode + LETTER;
        	}
        	else{
        		priority = priCode;
        	}
        }
        else if(priCode >= 97 && priCode <= 122){
        	if(local.equals(Locale.JAPAN)){
        		priority = priCode + LETTER;
        	}
        	else{
        		priority = priCode;
        	}
        }
        else if(priCode >= 0x3040 && priCode <= 0x309f){
        	priority = priCode;
        }
        else if(priCode >= 0x30a0 && priCode <= 0x30ff){
        	priority = priCode;
        }
        else if(priCode >= 48 && priCode <= 57){
        	// The extra 100 puts digits above every letter: '0' (48) gives 70148, past 'z' at
        	// 70122.
        	priority = priCode + LETTER + 100;
        }
        else{
	        priority = priCode + SIGN;
        }
    
        return priority;
    }
    
    public static InputStream decompressStream(InputStream is) {
        // The two-byte pushback buffer lets the peeked bytes be returned, so the caller still
        // reads the stream from its first byte.
        PushbackInputStream pb = new PushbackInputStream(is, 2);                
        byte[] signature = new byte[2];
        int read = -1;
        try {
            read = pb.read(signature);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (read > 0) pb.unread(signature, 0, read);
        } catch (IOException e) {
            e.printStackTrace();
        } 
        // GZIP_MAGIC is 0x8b1f, so gzip data starts with 0x1f then 0x8b. Empty input leaves
        // signature all zeros and a one-byte input leaves signature[1] zero, so neither is taken
        // as gzip.
        if (signature[ 0 ] == (byte)(GZIPInputStream.GZIP_MAGIC) && signature [ 1] == (byte)(GZIPInputStream.GZIP_MAGIC >> 8)){
            try {
                return new GZIPInputStream(pb);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } 
        // the peeked signature bytes were pushed back into pb, not into is
        return pb;
    }
     
    /**
     * Copies in 1024-byte chunks until read returns -1. Any exception ends the copy silently, so a
     * partial copy looks like a full one. Neither stream is flushed or closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;){
              int count=is.read(bytes, 0, buffer_size);
              if(count==-1)
                  break;
              os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }
    
    /**
     * Parses with nowFormat and formats with returnFormat, e.g. from pattern "yyyyMMdd" to
     * "yyyy/MM/dd", both in the default locale. Unparseable input returns "".
     */
    @SuppressLint("SimpleDateFormat")
	public static String getDateString(String dateString, String nowFormat, String returnFormat){
    	String result = "";
        SimpleDateFormat sdf = null;
        Date date = null;
        try {
					sdf = new SimpleDateFormat(nowFormat);
					date = sdf.parse(dateString);
					sdf = new SimpleDateFormat(returnFormat);
					result = sdf.format(date);
        } catch (ParseException e) {
					e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Input must match "yyyy,MM,dd,HH,mm,ss". Returns true when that time is at or after the same
     * clock time yesterday, i.e. recent or in the future, and false when older or unparseable.
     */
    public static boolean oneDayBeforeNewMark(String dateString){
    	boolean result = false;
        SimpleDateFormat sdf = null;
        Date date = null;
        try {
					sdf = new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss");
					date = sdf.parse(dateString);
				
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, -1);
					Date yesterDay = cal.getTime();
					
					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					
					int comparison = yesterDay.compareTo(date);
					
					if(comparison == 0) {
						result = true;
					}
					else if (comparison > 0) {
						result = false;
					}
					else {
						result = true;
					}
					
					
        } catch (ParseException e) {
					e.printStackTrace();
        }
        return result;
    }

	/**
	 * The current millisecond count becomes the file name.
	 */
	public static Uri createUri(Context context) {
		String filename = System.currentTimeMillis() + "";
		return createUri(filename, context);
	}
    
    /**
     * Deletes the plain files (not subfolders) in the share folder on external storage, creates
     * the folder if missing, and returns a file: URI for tmp_<filename>.jpg. The image file itself
     * isn't created here.
     */
    public static Uri createUri(String filename, Context context){
		String mSdPath = String.format("%s/Android/data/%s/cache/image/share/",
				Environment.getExternalStorageDirectory().getAbsolutePath(),context.getPackageName());

		File file = new File(mSdPath);
		
		if(file.exists()){
			File[] childFileList = file.listFiles();
			for(File childFile : childFileList)
			{
				if(!childFile.isDirectory()){
					DebugUtil.v("shareImageCut childFile :: ", childFile.getName());
					childFile.delete();    //하위 파일
				}
			}
		}
		
		if(!file.exists()){
			file.mkdirs();
		}
		
		String fileName = "tmp_"+filename+".jpg";
		@SuppressWarnings("deprecation")
		Uri output = Uri.fromFile(new File(mSdPath, fileName));
		return output;
	}

	// Unlike createUri, files already in the share folder are kept.
	public static Uri createUriNonDelete(String filename, Context context){
		String mSdPath = String.format("%s/Android/data/%s/cache/image/share/",
				Environment.getExternalStorageDirectory().getAbsolutePath(),context.getPackageName());

		File file = new File(mSdPath);

		if(!file.exists()){
			file.mkdirs();
		}

		String fileName = "tmp_"+filename+".jpg";
		@SuppressWarnings("deprecation")
		Uri output = Uri.fromFile(new File(mSdPath, fileName));
		return output;
	}

	public static boolean isWifiCheckTime() {
		int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if( nowHour < 24 && nowHour > 23 ){
			return true;
		}
		return false;
	}

	/**
	 * Today as a Monday-first tab index: Monday 0 through Sunday 6.
	 */
	public static int getWeek() {
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so adding 5 modulo 7 maps Monday (2) to 0,
		// Saturday (7) to 5 and Sunday (1) to 6.
		return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	/**
	 * Two hex digits a byte, e.g. "0aff" gives {0x0a, (byte)0xff}.
	 */
	public static byte[] hexToByteArray(String hex) {
		// An odd-length string drops its last digit, because length / 2 rounds down. A non-hex
		// pair makes parseInt throw, and "ff" parses to 255, which the byte cast stores as -1.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * Like createUri(Context), but in the app's external cache and handed out through the
	 * FileProvider "<package>.fileprovider" (res/xml/toolkit_file_paths.xml), as newer Android
	 * versions refuse file: URIs to other apps.
	 */
	public static Uri createProviderUri(Context context) {
		File dir = new File(context.getExternalCacheDir(), "image/share");
		// listFiles returns null while the folder doesn't exist yet, so the null check skips
		// clearing on first use; mkdirs then creates the folder.
		File[] childFileList = dir.listFiles();
		if (childFileList != null) {
			for (File childFile : childFileList) {
				if (!childFile.isDirectory()) childFile.delete();
			}
		}
		dir.mkdirs();
		File file = new File(dir, "tmp_" + System.currentTimeMillis() + ".jpg");
		// getUriForFile throws IllegalArgumentException if the file lies outside the paths
		// configured for that authority. The file itself isn't created.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}
}
