/*
 * Holds one article's listing data. It is filled from a short-key JSON object plus a server
 * prefix, or marked local with a file path, and travels between components as a Parcelable.
 * writeToParcel and the Parcel constructor must read and write fields in exactly the same order
 * and types, or every later field is read from the wrong slot.
 */
package jp.drasavia.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import jp.drasavia.core.BaseVO;

public class ArticleVO extends BaseVO implements Parcelable{

	public double score = 0;
	public String thumbnail = "";
	public String thumbnailVl = "";
	public long modifiedDate = 0;
	public int number = 0;
	public String introTitle = "";
	public float bookmarkRate = 0;
	public int titleId = 0;
	public String title = "";
	public int viewCount = 0;
	public String weekday = "";
	public long goodCount = 0;
	public boolean isLocal = false;
	public String localPath = "";
	public String cfFlag = "";
	public String efFlag = "";
	public String smartToonFlag = "";
	/**
	 * Starts true; parseJson only ever turns it false.
	 */
	public boolean isFree = true;

	/**
	 * Stays 0 when the JSON has no "on" key.
	 */
	public int onCount;

	public ArticleVO(){}

	/**
	 * Marks the article local; every other field keeps its default.
	 */
	public ArticleVO(String path){
		setLocal(true, path);
	}

	/**
	 * Mirror of writeToParcel; each boolean comes back from one byte, where any nonzero value
	 * means true.
	 */
	public ArticleVO(Parcel in){
		score = in.readDouble();
		thumbnail = in.readString();
		thumbnailVl = in.readString();
		modifiedDate = in.readLong();
		number = in.readInt();
		introTitle = in.readString();
		bookmarkRate = in.readFloat();
		titleId = in.readInt();
		title = in.readString();
		viewCount = in.readInt();
		weekday = in.readString();
		goodCount = in.readLong();
		isLocal = in.readByte() == 0 ? false : true;
		localPath = in.readString();
		cfFlag = in.readString();
		efFlag = in.readString();
		smartToonFlag = in.readString();
		isFree = in.readByte() == 0 ? false : true;
	}

	public ArticleVO(JSONObject json, String server){ parseJson(json, server); }

	/**
	 * If any getter throws JSONException, parsing stops there and the remaining fields keep their
	 * defaults.
	 */
	private void parseJson(JSONObject result, String server){
		try{
			// The server prefix is always added, e.g. server "s/" and thm "t.jpg" give "s/t.jpg".
			thumbnail = server + getString(result, "thm", "");
			// Checked first so a missing "thm_vl" leaves thumbnailVl as "" instead of the bare
			// server prefix.
			if(result.has("thm_vl"))
				thumbnailVl = server + getString(result, "thm_vl", "");
			viewCount = getInt(result, "vc");
			modifiedDate = getLong(result, "mdt");
			score = getDouble(result, "st");
			number = getInt(result, "no");
			introTitle = getString(result, "itl", "");
			bookmarkRate = getFloat(result, "bmp");
			goodCount = getLong(result, "gc");
			titleId = getInt(result, "tid");
			title = getString(result, "tit", "");
			weekday = getString(result, "ww", "");
			cfFlag = getString(result, "cf", "");
			efFlag = getString(result, "ef", "");
			smartToonFlag = getString(result, "smartToon", "");
			// Any one flag equal to "Y" is enough, e.g. cf "N" with ef "Y" makes the article not
			// free.
			if( cfFlag.equals("Y") || efFlag.equals("Y") || smartToonFlag.equals("Y") ) isFree = false;
			if (result.has("on")) {
				onCount = getInt(result, "on");
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	public void setTitleId(int titleId){
		this.titleId = titleId;
	}

	public void setLocal(boolean isLocal, String path){
		this.isLocal = isLocal;
		localPath = path;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(score);
		dest.writeString(thumbnail);
		dest.writeString(thumbnailVl);
		dest.writeLong(modifiedDate);
		dest.writeInt(number);
		dest.writeString(introTitle);
		dest.writeFloat(bookmarkRate);
		dest.writeInt(titleId);
		dest.writeString(title);
		dest.writeInt(viewCount);
		dest.writeString(weekday);
		dest.writeLong(goodCount);
		// Booleans are stored as one byte, 1 or 0, matching the readByte checks.
		dest.writeByte((byte) (isLocal ? 1 : 0));
		dest.writeString(localPath);
		dest.writeString(cfFlag);
		dest.writeString(efFlag);
		dest.writeString(smartToonFlag);
		dest.writeByte((byte) (isFree ? 1 : 0));
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild instances and typed arrays.
	 */
	public static final Parcelable.Creator<ArticleVO> CREATOR = new Parcelable.Creator<ArticleVO>() {

		@Override
		public ArticleVO createFromParcel(Parcel source) {
			return new ArticleVO(source);
		}

		@Override
		public ArticleVO[] newArray(int size) {
			return new ArticleVO[size];
		}

	};

}
