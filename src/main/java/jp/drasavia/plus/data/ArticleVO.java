/*
 * Holds one article record built from a JSON object by one of two parse variants, or serves as a
 * tab placeholder through the genre and bookshelf constructors. The one- and two-argument JSON
 * constructors use the two-argument parse, which prefixes the thumbnail with a single image path.
 * The four- and five-argument constructors use the five-argument parse, which picks between a
 * static and a dynamic image path and can take the title number from the caller. Parcelable
 * support carries only a subset of the fields, so the rest arrive at their declared defaults after
 * unparceling.
 */
package jp.drasavia.plus.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleVO extends BaseVO implements Parcelable{

	public int no=0;
	public String title="";
	public long vno=0;
	public String vThumbnail="";
	public boolean vIsShowThumbnail=false;
	public double score=0.0;

	public long productNo;
	public int orderno;
	public boolean freeFlg;
	public int price;

	public String pathThumbnail="";
	public String pathTitleThumnail="";
	public String pathThumbnailVl="";

	public long modifyDate=0;
	public int titleNo=0;
	public String titleTitle="";
	public int viewCount=0;
	public String notice="";
	public long goodcount=0;
	public boolean isGenreTab=false;
	public String genreTabText="";
	public String author="";

	public float position=0;
	public String cf="";
	public String ef = "";
	public String tc = "";
	public long eventStartDt;
	public long eventEndDt;
	public String eventName;
	public int eventPrice;
	public boolean isEvent;
	public boolean eventFlg;
	public boolean isAppignoreflg;
	public String webUrl;
	/**
	 * Starts true and is only ever set to false by parsing, when any of cf, ef or tc reads "Y".
	 */
	public boolean enableDownload=true;
	public boolean isPrior=false;
	public boolean isPurchase=false;
	public boolean isRental=false;
	public int page=0;
	public String sType="";
	
	public ArticleVO() {
	}

	public ArticleVO(JSONObject jsonobj) {
		this.parse(jsonobj, "");
	}
	public ArticleVO(JSONObject jsonobj, String staticImagePath) {
		this.parse(jsonobj, staticImagePath);
	}
	public ArticleVO(JSONObject jsonobj, String staticImagePath, String dynamicImagePath, int titleNo) {
		this.parse(jsonobj, staticImagePath, dynamicImagePath, titleNo, false);
	}
	public ArticleVO(JSONObject jsonobj, String staticImagePath, String dynamicImagePath, int titleNo, boolean smartToon) {
		this.parse(jsonobj, staticImagePath, dynamicImagePath, titleNo, smartToon);
	}
	public ArticleVO(String title){
		setGenreTab(true, title);
	}
	public ArticleVO(HashMap<String,String> history) {
		setBookchelfTab(true, history);
	}
	public void setTitleID(int titleNo){
		this.titleNo = titleNo;
	}
	public void setGenreTab(boolean isTab, String title){
		isGenreTab = isTab;
		genreTabText = title;
	}
	/**
	 * Walks every key of the history map and overwrites cf and genreTabText on each pass, so both
	 * end up holding whichever pair the HashMap iterator returns last. With several entries, which
	 * pair that is is not fixed. An empty map leaves both at their empty-string defaults.
	 */
	public void setBookchelfTab(boolean isTab, HashMap<String,String> history){
		isGenreTab = isTab;
		Iterator it = history.keySet().iterator();
		while(it.hasNext()){
			cf = (String)it.next();
			genreTabText = history.get(cf);
		}
	}

	/**
	 * Reads in exactly the order writeToParcel writes; adding or removing a field in one without
	 * the other shifts every later value. Fields not carried, such as vno, productNo, price, event
	 * data and webUrl, keep their declared initial values.
	 */
	public ArticleVO(Parcel in) {

		score = in.readDouble();
		pathThumbnail = in.readString();
		pathThumbnailVl = in.readString();
		modifyDate = in.readLong();
		no = in.readInt();
		title = in.readString();
		position = in.readFloat();
		titleNo = in.readInt();
		titleTitle = in.readString();
		viewCount = in.readInt();
		author = in.readString();
		notice = in.readString();
		goodcount = in.readLong();
		isGenreTab = in.readByte() != 0;
		genreTabText = in.readString();
		cf = in.readString();
		ef = in.readString();
		tc = in.readString();
		enableDownload = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(score);
		dest.writeString(pathThumbnail);
		dest.writeString(pathThumbnailVl);
		dest.writeLong(modifyDate);
		dest.writeInt(no);
		dest.writeString(title);
		dest.writeFloat(position);
		dest.writeInt(titleNo);
		dest.writeString(titleTitle);
		dest.writeInt(viewCount);
		dest.writeString(author);
		dest.writeString(notice);
		dest.writeLong(goodcount);
		dest.writeByte((byte) (isGenreTab ? 1 : 0));
		dest.writeString(genreTabText);
		dest.writeString(cf);
		dest.writeString(ef);
		dest.writeString(tc);
		dest.writeByte((byte) (enableDownload ? 1 : 0));
	}


	/**
	 * A non-zero titleNo argument wins over the "tid" key. A JSONException from any read ends
	 * parsing at that point, keeping the fields already set.
	 */
	private void parse(JSONObject jsonobj, String staticImagePath, String dynamicImagePath, int titleNo, boolean smartToon){
		try {

			if(jsonobj.has("thm_vl"))this.pathThumbnailVl = staticImagePath + getString(jsonobj, "thm_vl", "");
			this.viewCount = getInt(jsonobj, "vc");
			this.modifyDate = getLong(jsonobj, "mdt");
			this.score = getDouble(jsonobj, "st");
			this.no = getInt(jsonobj, "no");
			this.title = getString(jsonobj, "itl", "");
			this.position = getFloat(jsonobj, "bmp");
			this.goodcount = getLong(jsonobj, "gc");
			this.vThumbnail = getString(jsonobj, "vthm");
			if(titleNo != 0){
				this.titleNo = titleNo;
			}else{
				this.titleNo = getInt(jsonobj,"tid");
			}
			this.titleTitle = getString(jsonobj, "tit", "");
			this.notice = getString(jsonobj, "ww", "");
			this.cf = getString(jsonobj, "cf", "");
			this.ef = getString(jsonobj, "ef", "");
			this.tc = getString(jsonobj, "smartToon", "");
			if(jsonobj.has("thm_vl"))this.pathThumbnailVl = staticImagePath + getString(jsonobj, "thm_vl", "");
			// Thumbnail choice, tried in order. First, cf "Y" or a smart-toon caller gives
			// staticImagePath plus "thm". Otherwise, an empty "thm" builds a fixed path from the
			// title and article numbers: titleNo 12 and no 3 give staticImagePath +
			// "/up_tw/r01/12_3_th312x232.jpg". Otherwise, the result is dynamicImagePath plus
			// "thm". The title number used is the one resolved above, so that step must come
			// first.
			if(this.cf.equals("Y") || smartToon){
				this.pathThumbnail = staticImagePath + getString(jsonobj, "thm", "");
			}else{
				if("".equals(getString(jsonobj, "thm", ""))) {
					String imagePath = "/up_tw/r01/"+this.titleNo+"_"+this.no+"_th312x232.jpg";
					this.pathThumbnail = staticImagePath + imagePath;
				} else {
					this.pathThumbnail = dynamicImagePath + getString(jsonobj, "thm", "");
				}
			}
			if(this.cf.equals("Y") || this.ef.equals("Y") || this.tc.equals("Y")){
				enableDownload = false;
			}
			// Each of these keys is read only when present, so a missing one leaves its field at
			// the default.
			if(jsonobj.has("on"))this.orderno = getInt(jsonobj, "on");
			if(jsonobj.has("pno")) this.productNo = jsonobj.optInt("pno");
			if(jsonobj.has("fflg")) this.freeFlg = JSONUtil.getBoolean(jsonobj,"fflg","Y",false);
			if(jsonobj.has("eflg")) this.eventFlg = TextUtils.equals(jsonobj.optString("eflg"), "Y");
			if(jsonobj.has("pc")) this.price = getInt(jsonobj, "pc");
			if(jsonobj.has("epc")) this.eventPrice = jsonobj.optInt("epc");
			if(jsonobj.has("esd")) this.eventStartDt = jsonobj.optLong("esd");
			if(jsonobj.has("eed")) this.eventEndDt = jsonobj.optLong("eed");
			if(jsonobj.has("ename")) this.eventName = jsonobj.optString("ename");
			// Unlike the guarded eventFlg above, isEvent is always assigned, and an absent "eflg"
			// gives false.
			this.isEvent = TextUtils.equals(jsonobj.optString("eflg"), "Y");
			this.isAppignoreflg = TextUtils.equals(jsonobj.optString("appignoreflg"), "Y");
			this.webUrl = jsonobj.optString("webUrl");
			this.sType = jsonobj.optString("styp", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The thumbnail is always staticImagePath plus "thm", with no fallback path, and titleNo
	 * always comes from "tid". Unlike the other variant, this one also reads vno, the "pid" author
	 * and page. It reads the price and event keys unconditionally, so absent ones become 0 or
	 * empty.
	 */
	private void parse(JSONObject jsonobj, String staticImagePath){
		try {

			this.pathThumbnail = staticImagePath + getString(jsonobj, "thm", "");
			if(jsonobj.has("thm_vl"))this.pathThumbnailVl = staticImagePath + getString(jsonobj, "thm_vl", "");
			this.viewCount = getInt(jsonobj, "vc");
			this.modifyDate = getLong(jsonobj, "mdt");
			this.score = getDouble(jsonobj, "st");
			this.no = getInt(jsonobj, "no");
			this.title = getString(jsonobj, "itl", "");
			this.vno = getInt(jsonobj, "vno");
			this.vThumbnail = getString(jsonobj, "vthm");
			this.position = getFloat(jsonobj, "bmp");

			this.goodcount = getLong(jsonobj, "gc");
			this.titleNo = getInt(jsonobj,"tid");
			this.titleTitle = getString(jsonobj, "tit", "");
			this.notice = getString(jsonobj, "ww", "");
			this.cf = getString(jsonobj, "cf", "");
			this.ef = getString(jsonobj, "ef", "");
			this.tc = getString(jsonobj, "smartToon", "");
			this.author = getString(jsonobj, "pid","");

			if(this.cf.equals("Y") || this.ef.equals("Y") || this.tc.equals("Y")){
				enableDownload = false;
			}
			if(jsonobj.has("on"))this.orderno = getInt(jsonobj, "on");
			this.productNo = jsonobj.optInt("pno");
			this.freeFlg = JSONUtil.getBoolean(jsonobj,"fflg","Y",false);
			this.price = getInt(jsonobj, "pc");
			this.eventPrice = jsonobj.optInt("epc");
			this.eventStartDt = jsonobj.optLong("esd");
			this.eventEndDt = jsonobj.optLong("eed");
			this.eventName = jsonobj.optString("ename");
			this.isEvent = TextUtils.equals(jsonobj.optString("eflg"), "Y");
			this.isAppignoreflg = TextUtils.equals(jsonobj.optString("appignoreflg"), "Y");
			this.webUrl = jsonobj.optString("webUrl");
			this.page = jsonobj.optInt("page");
			this.sType = jsonobj.optString("styp", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recreates instances through the Parcel constructor, so they hold only the fields
	 * writeToParcel wrote.
	 */
	public static final Parcelable.Creator<ArticleVO> CREATOR = new Parcelable.Creator<ArticleVO>() {
		public ArticleVO createFromParcel(Parcel in) {
			return new ArticleVO(in);
		}

		public ArticleVO[] newArray(int size) {
			return new ArticleVO[size];
		}
	};
}
