/*
 * Holds one title's listing data. The JSON constructor fills it from a server object, prefixing
 * image paths with a domain and deriving publishDayText, tag and the icon flags; writeToParcel and
 * the Parcel constructor carry only a subset of fields between components. The String and HashMap
 * constructors build tab entries instead, and hasPublishDay and hasGenre search arrays that only
 * the JSON constructor fills.
 */
package jp.drasavia.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import jp.drasavia.core.BaseVO;
import jp.drasavia.core.DrasaviaApplication;
import jp.drasavia.utils.DrasaviaUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;

public class TitleVO extends BaseVO implements Parcelable {
	public int ranking = 0;
	public String title = "";
	public int titleID = 0;
	public String synopsis = "";
	public String pathThumbnail = "";
	public String pathThumbnailm = "";
	public String pathThumbnailVl = "";
	public String pathThumbnailL = "";
	public int viewCount = 0;
	public long modifyDate = 0;
	//お気に入り数
	public long goodcount = 0;
	public long thisweekgoodcount = 0;
	public double score = 0;
	public String artistName = "";
	public String subTitle = "";
	public String lastUpdate = "";
	public String firstdate = "";
	public long dispFirstDate = 0;
	public String push = "";
	public boolean challengeFlg = false;
	public boolean isIconNew = false;
	public boolean isIconUp = false;
	public boolean isIconOfficial = false;
	public boolean isIconPickup = false;
	public boolean isIconComplete = false;
	public boolean isIconRest = false;
	public boolean isIconHoliday = false;

	public String publishDayText = "";

	public String tag = "";

	public boolean isGenreTab = false;
	public String genreTabText = "";

	public String cf = "";
	public String we = "N";
	public int[] publishDays;
	public int[] genreNo;
	public String[] genreName;
	//-----------Json並び順------------//
	public int orderUpdate;
	public int orderScore;
	public int orderView;
	public int orderGoodCount;
	public int orderRanking;

	public TitleVO(){

	}
	/**
	 * All reads share one try, so a JSONException from any getJSONArray call skips every later
	 * assignment; a missing "ds" array, for example, leaves publishDays null and the genre arrays,
	 * tag, cf and we unset.
	 */
	public TitleVO(JSONObject json, final String domain) {
		try {
			title = getString(json,"itl");
			titleID = getInt(json,"tid");
			synopsis = getString(json,"syp");
			// Each thumbnail path arrives relative in JSON and gets domain prepended.
			pathThumbnail = domain + getString(json,"thm");
			pathThumbnailm = domain + getString(json,"thm_m");
			pathThumbnailVl = domain + getString(json,"thm_vl");
			pathThumbnailL = domain + getString(json,"thm_l");
			viewCount = getInt(json,"vc");
			modifyDate = getLong(json,"mdt");
			dispFirstDate = getLong(json,"fdt");
			score = getDouble(json,"st");
			thisweekgoodcount = getLong(json,"tgc");
			artistName = getString(json,"pid");
			if(json.has("lad")) lastUpdate = getString(json,"lad");
			if(json.has("fid")) firstdate = getString(json,"fid");
			subTitle = getString(json,"stit");
			orderUpdate = getInt(json,"rk1");
			orderScore = getInt(json,"rk2");
			orderView = getInt(json,"rk3");
			orderGoodCount = getInt(json,"rk4");
			orderRanking = getInt(json,"rk5");
			push = getString(json,"push");
			ranking = getInt(json,"rk");
			if(json.has("gc")) goodcount = getLong(json,"gc");

			if(json.has("cf")){
				// challengeFlg is true only when the cf value equals the string "Y".
				challengeFlg = "Y".equals(json.get("cf"));
			}

			// Icon flags are true only for exactly "Y"; a lowercase "y" gives false.
			isIconNew = getString(json,"ns").equals("Y");
			isIconUp = getString(json,"us").equals("Y");
			isIconOfficial = getString(json,"oc").equals("Y");
			isIconPickup = getString(json,"pu").equals("Y");
			isIconComplete = getString(json,"fs").equals("Y");
			isIconRest = getString(json,"ss").equals("Y");
			isIconHoliday = getString(json,"cs").equals("Y");

			// Fallback names, replaced by the days_array resource when the application instance
			// exists; index 0 belongs to day number 1.
			String[] dayNames = {"月", "火", "水", "木", "金", "土", "日"};

			if( DrasaviaApplication.instance != null )
				dayNames = DrasaviaApplication.instance.getResources().getStringArray(R.array.days_array);


			// Day number d appends name d-1 with no separator, so ds [1, 3] gives the first and
			// third names joined. A number outside the array's range throws an index exception,
			// which the JSONException catch does not handle.
			publishDays = new int[json.getJSONArray("ds").length()];

			for ( int i = 0; i < publishDays.length; i++) {
				publishDays[i] = json.getJSONArray("ds").getInt(i);
				publishDayText += dayNames[ publishDays[i] -1];
			}

			// Without "tg" both genre arrays stay null, and both hasGenre overloads need them set.
			if( json.has("tg")){
				int tgCount = json.getJSONArray("tg").length();
				genreNo = new int[ tgCount ];
				genreName = new String[tgCount];
				for ( int i = 0; i < tgCount; i++) {
					genreNo[i] = json.getJSONArray("tg").getJSONObject(i).getInt("genreNo");
					genreName[i] = json.getJSONArray("tg").getJSONObject(i).getString("genreName");
				}
			}

			// リライフ
			if( titleID == 2 && DrasaviaApplication.instance != null )
				tag = title.toLowerCase() + "," + artistName.toLowerCase() + "," + DrasaviaApplication.instance.getResources().getString(R.string.tag_relife ) ;
			else
				tag = title.toLowerCase() + "," + artistName.toLowerCase();

			// ひらがなカタカナtagに入れる
			tag = DrasaviaUtil.changeHiraganaToKatakana(tag);

		    cf = getString(json,"cf");
		    we = getString(json, "we");


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes ten fields in exactly the order the Parcel constructor reads them; other fields, such
	 * as ranking, the icon flags and publishDays, come back at their initializer values after
	 * unparceling.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeInt(titleID);
		dest.writeString(synopsis);
		dest.writeString(pathThumbnail);
		dest.writeString(pathThumbnailm);
		dest.writeInt(viewCount);
		dest.writeLong(modifyDate);
		dest.writeDouble(score);
		dest.writeString(artistName);
		dest.writeString(publishDayText);
	}
	public static final Parcelable.Creator<TitleVO> CREATOR = new Creator<TitleVO>() {
		@Override
		public TitleVO createFromParcel(Parcel source) {
			return new TitleVO(source);
		}
		@Override
		public TitleVO[] newArray(int size) {
			return new TitleVO[size];
		}
    };
	public TitleVO(Parcel source){
		title = source.readString();
    	titleID = source.readInt();
    	synopsis = source.readString();
    	pathThumbnail = source.readString();
		pathThumbnailm = source.readString();
    	viewCount = source.readInt();
    	modifyDate = source.readLong();
    	score = source.readDouble();
    	artistName = source.readString();
		publishDayText = source.readString();

	}

    /**
     * Genre tab entry: only isGenreTab and genreTabText are set, and all title data keeps its
     * defaults.
     */
    public TitleVO(String genreStr){
    	setGenreTab(true, genreStr);
    }
    public TitleVO(HashMap<String, String> map){
    	setBookchelfTab(true, map);
    }

    public boolean hasPublishDay(int day){
    	for ( int i = 0; i < publishDays.length; i++){
    		if( publishDays[i] == day)
    			return true;
    	}
    	return false;
    }

    public boolean hasGenre(int no){
    	for ( int i = 0; i < genreNo.length; i++){
    		if( genreNo[i] == no)
    			return true;
    	}
    	return false;
    }

    /**
     * Only the stored name is lowercased, so name must already be lowercase: a stored "Drama"
     * matches "drama" but not "Drama".
     */
    public boolean hasGenre(String  name){
    	for ( int i = 0; i < genreName.length; i++){
    		if( genreName[i].toLowerCase().equals(name))
    			return true;
    	}
    	return false;
    }

    public void setGenreTab( boolean flg, String genre){
    	isGenreTab = flg;
    	genreTabText = genre;
    }

    /**
     * Each entry overwrites cf and genreTabText, so with several entries the last one in HashMap
     * iteration order wins, and an empty map leaves both unchanged.
     */
    public void setBookchelfTab( boolean flg, HashMap<String, String> map){
    	isGenreTab = flg;

        for(String key : map.keySet()) {
            cf = key;
            genreTabText = map.get(key);
         }
    }


}
