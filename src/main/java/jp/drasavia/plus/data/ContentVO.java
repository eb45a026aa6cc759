/*
 * Describes one block of an episode page and how it is laid out and played. The constructor taking
 * a DownloadArticle points the block at a downloaded file, and the one taking a domain builds a
 * remote URL. Both scale the size by the sample size and add preHeight, so totalHeight is the
 * block's bottom edge. setAnimationJson is called after construction to add the block's type and
 * its animation, sound, BGM or movie settings.
 */
package jp.drasavia.plus.data;

import java.io.File;
import java.util.ArrayList;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.orm.dao.DownloadDAO;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.plus.ui.download.activity.DiskLruCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One image or media block of an episode. Width, height and totalHeight are in pixels after
 * dividing by DrasaviaState.mBitmapSampleSize.
 */
public class ContentVO  extends BaseVO{
	/**
	 * Values of type. setAnimationJson also handles type 4, which has no constant here.
	 */
	public static final int TYPE_CONTENT = 0;
	public static final int TYPE_ANIMATION = 1;
	public static final int TYPE_MOVIE = 2;
	public static final int TYPE_MEDIA = 3;

	public static final int AGLIN_TOP = 0;
	public static final int AGLIN_CENTER = 1;
	public static final int AGLIN_BOTTOM = 2;

	public int index			= 0;
	public int width			= 0;
	public int height			= 0;
	public int totalHeight		= 0;
	public double fileSize		= 0;
	public String imagePath		= "";
	public String imageName		= "";
	/** Page a web block (type 4) shows. */
	public String pathURL		= "";
	
	/**
	 * setAnimationJson clears this when the enable flag is neither "Y" nor empty, and
	 * ContentListVO.setAnimationVO leaves such blocks out.
	 */
	public boolean enable 		= true;

	public int type				= 0;
	public int aglin			= 0;
	public int duration			= 0;
	/**
	 * -1 means no delay was read; setAnimationJson reads one only when sleeptimeStop ends up 0.
	 */
	public int delayScrollTime	= -1;
	public int sleeptimeStart	= 0;
	public int sleeptimeStop	= 0;
	public boolean isRequiredDownload = false;
	public boolean enablePlay = true;
	public boolean visible = true;

	public boolean hasVibration	= false;
	public int frameVibrationStart	= 0;
	public int frameVibrationStop	= 0;

	public boolean hasShake	= false;
	public ArrayList<Integer[]> frameShake;
	/**
	 * Starts true, but setAnimationJson sets it from whether "frame" is present, and only for
	 * animation blocks.
	 */
	public boolean hasFrame	= true;
	public ArrayList<String> frameImagePath;

	public boolean hasBGM			= false;
	public String pathBGM			= "";
	public boolean isLoopBGM		= false;
	public int controllBGM			= 0;

	public boolean hasSound			= false;
	public ArrayList<String> pathSound;
	public ArrayList<Integer> frameSound;

	public boolean hasMovie			= false;
	public String pathMovie			= "";
	public String pathMovieStopImage= "";
	/**
	 * Play count; it is never below 1 once a movie entry is parsed.
	 */
	public int countMoviePlay		= 1;
	public boolean isMovieStreeming	= false;

	public ContentVO(JSONObject json, int idx, int preHeight, DownloadArticle downloadArticle) throws JSONException {


		int bitmapSampleSize = DrasaviaState.mBitmapSampleSize;
		// imagePath first holds the expected cache path, which only serves as the exception
		// message below before the real file path replaces it.
		String tempbaseDownLoadImagePath = DiskLruCache.getBaseDownLoadImagePath(downloadArticle.getTitleNo(), downloadArticle.getArticleNo());
		index            = idx;
		imagePath        = DiskLruCache.getDownLoadImagePath(tempbaseDownLoadImagePath,downloadArticle.getTitleNo(), downloadArticle.getArticleNo(),idx);
		File file = DiskLruCache.getDiskCacheDir(DrasaviaApplication.instance,downloadArticle.getTitleNo(), downloadArticle.getArticleNo());
		File[] files = file.listFiles();
		// listFiles gives no order; the names keep the pages' order (ContentDownLoadManager.contentDownLoad)
		java.util.Arrays.sort(files);

		// a missing downloaded image invalidates the whole article
		if(idx >= files.length){
			DownloadDAO dDAO = DownloadDAO.getInstance(DrasaviaApplication.instance);
			dDAO.deleteLimitedArticle(downloadArticle.getTitleNo(), downloadArticle.getArticleNo());
			throw new JSONException(imagePath);
		}
		imagePath      = "file://" + files[idx].getPath();

		width        = this.getInt(json, "w") / bitmapSampleSize;
		// Width is forced even after scaling: w 1081 at sample size 1 becomes 1080, and w 2162 at
		// size 2 gives 1081, then 1080.
		if(width % 2 == 1) width -= 1;
		height       = this.getInt(json, "h") / bitmapSampleSize;

		fileSize     = this.getDouble(json, "fs");
		totalHeight  = height + preHeight;
	}

	public ContentVO(JSONObject json, int idx, String domain, int preHeight){

		int bitmapSampleSize = DrasaviaState.mBitmapSampleSize;

		// A JSONException stops the rest and leaves later fields at their defaults.
		try{
			index			= idx;
			// imagePath uses the full url. imageName drops its last four characters, as
			// "page_003.jpg" becomes "page_003", but only when the name is longer than four.
			imageName		= getString(json, "url", "");
			imagePath		= domain + imageName;
			if(imageName.length() > 4){
				imageName	= imageName.substring(0, imageName.length()-4);
			}
			width			= this.getInt(json, "w") / bitmapSampleSize;
			if(width % 2 == 1) width -= 1;
			height			= this.getInt(json, "h") / bitmapSampleSize;

			fileSize		= this.getDouble(json, "fs");
			totalHeight		= height + preHeight;

		}catch(JSONException e){ e.printStackTrace(); }
	}

	public void setAnimationJson(JSONObject json, String domain){
		try{
			// Enabled when the flag is "Y" or empty.
			enable = this.getString(json, "enable").equals("Y") || this.getString(json, "enable").equals("") ? true : false;
			type = this.getInt(json, "type");
			// Type 4 records its page before the early return, so it is kept even for a disabled
			// block.
			if(type == 4) pathURL = getString(json, "webUrl");
			// Plain images (type 0) and disabled blocks carry no further settings.
			if(type == 0 || !enable){
				return;
			}
			isRequiredDownload = this.getString(json, "requireddown").equals("Y");
			aglin = this.getInt(json, "aglin");
			duration = this.getInt(json, "duration");

			sleeptimeStart = this.getInt(json, "sleeptime");
			sleeptimeStop = this.getInt(json, "sleeptimeStop");

			// Without sleeptimeStop or delayscrolltime, the stop pause copies the start pause, so
			// sleeptime 500 gives 500 and 500. With delayscrolltime 300 and no sleeptimeStop,
			// sleeptimeStop stays 0 and delayScrollTime becomes 300 below.
			if(sleeptimeStop == 0 && json.has("delayscrolltime") == false){
				sleeptimeStop = sleeptimeStart;
			}

			if(json.has("delayscrolltime") && sleeptimeStop == 0){
				delayScrollTime = this.getInt(json, "delayscrolltime");
			}

			hasBGM = json.has("bgm");
			JSONObject jo;
			if(hasBGM){
				jo = json.getJSONObject("bgm");
				// A "fullpath" is used as is; otherwise "path" is appended to domain.
				if(jo.has("fullpath")) pathBGM = getString(jo, "fullpath");
				if(pathBGM.equals("")) pathBGM = domain + getString(jo, "path");
				isLoopBGM = getString(jo, "loop").equals("Y");
				controllBGM = getInt(jo, "controll");
			}

			hasSound = json.has("sound");
			JSONArray ja;

			if(hasSound){
				ja = json.getJSONArray("sound");
				pathSound = new ArrayList<String>();
				frameSound = new ArrayList<Integer>();
				// Each entry is a [path, frame] pair. The casts need a string path and an integer
				// frame, and a ClassCastException is not caught by the JSONException handler.
				for(int i=0;i < ja.length();i++){
					pathSound.add(domain + (String)ja.getJSONArray(i).get(0));
					frameSound.add((Integer)ja.getJSONArray(i).get(1));
				}
			}
			switch(type){
			case ContentVO.TYPE_ANIMATION:
				hasVibration = json.has("vibration");
				if(hasVibration){
					ja = json.getJSONArray("vibration");
					// vibration is an integer [start, stop] frame pair.
					frameVibrationStart	= (Integer)ja.get(0);
					frameVibrationStop	= (Integer)ja.get(1);
				}

				hasShake = json.has("shake");
				if(hasShake){
					ja = json.getJSONArray("shake");
					frameShake = new ArrayList<Integer[]>();

					// Each shake entry is an integer [start, stop] frame pair.
					for(int i=0;i < ja.length();i++){
						Integer[] val = new Integer[]{
								(Integer)ja.getJSONArray(i).get(0),
								(Integer)ja.getJSONArray(i).get(1)
						};
						frameShake.add(val);
					}
				}

				hasFrame = json.has("frame");
				if(hasFrame){
					ja = json.getJSONArray("frame");
					frameImagePath = new ArrayList<String>();
					for(int i=0;i < ja.length();i++){
						// Frame images are stored as domain-prefixed paths in list order.
						frameImagePath.add(domain + ja.getString(i));
					}
				}

				break;
			case ContentVO.TYPE_MOVIE:
				hasMovie = json.has("movie");
				if(hasMovie){
					jo = json.getJSONObject("movie");
					if(jo.has("fullpath")) pathMovie = getString(jo, "fullpath");
					if(pathMovie.equals("")) pathMovie = domain + getString(jo, "path");
					// lastimage always gets the domain prefix, unlike the movie path.
					if(jo.has("lastimage")) pathMovieStopImage = domain + getString(jo, "lastimage");
					countMoviePlay = getInt(jo, "loop");
					if(countMoviePlay <= 0) countMoviePlay = 1;
					isMovieStreeming = getString(jo, "streeming").equals("Y");
					// Streamed movies are not required to download first.
					if(isMovieStreeming){
						isRequiredDownload = false;
					}
				}
				break;
			case ContentVO.TYPE_MEDIA:
				// Media blocks are parsed but not shown.
				visible = false;
				break;
			}
		}catch(JSONException e){ e.printStackTrace(); }
	}
}
