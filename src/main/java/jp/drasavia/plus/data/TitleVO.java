/*
 * Turns one title record from a server JSON object into public fields. Short keys such as "itl",
 * "tid" and "thm_sq" map onto named fields through the inherited getString, getInt, getLong and
 * getDouble helpers, thumbnail paths are prefixed with a CDN base URL, and "Y" strings become
 * booleans. Two JSON constructors share this parsing; the second can switch to a WebP base and
 * also reads a summary. Narrower constructors fill only a Parcel subset or the genre and bookshelf
 * tab fields. The query methods read the parsed arrays, flags and dates, and onTitleClick routes
 * navigation through ActivityUtil.
 */
package jp.drasavia.plus.data;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields start as empty strings, zero, false or "N", and those values remain whenever a key
 * is skipped or parsing stops early; the arrays, maps, webUrl and summary have no initializer and
 * stay null unless their keys are parsed.
 */
public class TitleVO extends BaseVO implements Serializable {

	private static final long serialVersionUID = 8557642257006911016L;

	/**
	 * Holds one entry of the "ils" array: pixel size, description and image URL, filled once by
	 * the package-private constructor.
	 */
	public static class DetailInfoImage implements Serializable {

		private static final long serialVersionUID = -600986224170331483L;

		/**
		 * 画像の高さ
		 */
		public int height;

		/**
		 * 画像の幅
		 */
		public int width;

		/**
		 * 画像の説明文
		 */
		public String desc;

		/**
		 * 画像のURL
		 */
		public String url;

		/**
		 * Reads height, width, "description" and "imgurl" in that order; a JSONException at any
		 * key leaves that field and the ones after it at 0 or null and is only printed, so the
		 * owning TitleVO still gets an entry for a malformed image.
		 */
		DetailInfoImage(JSONObject json) {
			try {
				this.height = json.getInt("height");
				this.width = json.getInt("width");
				this.desc = json.getString("description");
				this.url = json.getString("imgurl");
			}catch(JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 作品ランキング
	 */
	public int ranking = 0;
	/**
	 * 曜日ランキング
	 */
	public int weekDayranking = 0;
	/**
	 * 作品名
	 */
	public String title = "";
	/**
	 * 作品ID
	 */
	public int titleID = 0;
	/**
	 * 作品の概要文
	 */
	public String synopsis = "";
	/**
	 * URL サムネイル
	 */
	public String pathThumbnail = "";
	/**
	 * URL サムネイル(m)
	 */
	public String pathThumbnailm = "";
	/**
	 * URL サムネイル(vl)
	 */
	public String pathThumbnailVl = "";
	/**
	 * URL サムネイル(l)
	 */
	public String pathThumbnailL = "";
	/**
	 * URL サムネイル(正方形)
	 */
	public String pathThumbnailSq = "";
	/**
	 * URL サムネイル(full)
	 */
	public String pathThumbnailFull = "";
	/**
	 * URL アイコン
	 */
	public String pathIcon = "";
	/**
	 * カウント 閲覧数
	 */
	public int viewCount = 0;
	/**
	 * 最終更新日
	 */
	public long modifyDate = 0;
	/**
	 * 評価点
	 */
	public double score = 0.0f;
	/**
	 * カウント いいねの総数
	 */
	public long goodcount = 0;
	/**
	 * カウント 今週のいいね
	 */
	public long thisweekgoodcount = 0;
	/**
	 * 作者・著者名
	 */
	public String artistName = "";
	/**
	 * 出版社ID
	 */
	public long pubid = 0L;
	/**
	 * 出版社名
	 */
	public String pubName = "";
	/**
	 * 掲載雑誌名
	 */
	public String magazine = "";
	/**
	 * 権利情報
	 */
	public String copyRight = "";
	/**
	 * サブタイトル
	 */
	public String subTitle = "";
	/**
	 * 最終話の話数
	 */
	public String lastUpdate = "";
	/**
	 * 連載開始の最初話の話数
	 */
	public String firstdate = "";
	/**
	 * 表示用第一話更新日
	 */
	public long dispFirstDate = 0;
	/**
	 * 連載通知メッセージ文
	 */
	public String push = "";
	/**
	 * 挑戦中かどうか
	 */
	public boolean challengeFlg = false;
	/**
	 * アイコン 作品の新着
	 */
	public boolean isIconNew = false;
	/**
	 * アイコン 連載中
	 */
	public boolean isIconUp = false;
	/**
	 * アイコン 公式
	 */
	public boolean isIconOfficial = false;
	/**
	 * アイコン 編集部のオススメ
	 */
	public boolean isIconPickup = false;
	/**
	 * アイコン 完結フラグ
	 */
	public boolean isIconComplete = false;
	/**
	 * アイコン 作品の連載が休み
	 */
	public boolean isIconRest = false;
	/**
	 * アイコン 連載が再開された
	 */
	public boolean isIconHoliday = false;
	/**
	 * アイコン 読み切り
	 */
	public boolean isIconOneShot = false;
	/**
	 * アイコン PRフラグ
	 */
	public boolean isIconPR = false;
	/**
	 * アプリで無視する作品のフラグ
	 */
	public boolean isAppignoreflg = false;
	/**
	 * 連載曜日名
	 */
	public String publishDayText = "";
	/**
	 * 検索用タグ
	 */
	public String tag = "";
	/**
	 * ジャンル引っぱり用
	 */
	public boolean isGenreTab = false;
	/**
	 * ジャンル引っぱり用
	 */
	public String genreTabText = "";
	/**
	 * 挑戦フラグ／本棚のキー
	 */
	public String cf = "";
	/**
	 * ウォッチ中かどうか（N：ウォッチ外 Y：ウォッチ中）
	 */
	public String we = "N";
	/**
	 * 更新曜日
	 */
	public String updateWeek = "";

	/**
	 * 直接リンク(URLスキーム)
	 */
	public String directLink = "";
	/**
	 * 無効なプラットフォームID
	 */
	public int disablePlatformId = -1;

	/**
	 * 作品のKカウント
	 */
	public int kcnt = 0;

	/**
	 * 作品のEKカウント
	 */
	public int ekcnt = 0;

	/**
	 * ランキング1のオーダー
	 *
	 * 注意：現状使用しているものでここには入っていない可能性あり
	 */
	public int orderPopular;
	/**
	 * ランキング2のオーダー
	 *
	 * 注意：現状使用しているものでここには入っていない可能性あり
	 */
	public int orderMale;
	/**
	 * ランキング3のオーダー
	 *
	 * 注意：現状使用しているものでここには入っていない可能性あり
	 */
	public int orderFemale;
	/**
	 * ランキング4のオーダー
	 *
	 * 注意：現状使用しているものでここには入っていない可能性あり
	 */
	public int orderGoodCount;
	/**
	 * ランキング5のオーダー
	 *
	 * 注意：現状使用しているものでここには入っていない可能性あり
	 */
	public int orderRanking;

	/**
	 * 連載曜日
	 */
	public int[] publishDays;
	/**
	 * ジャンル
	 */
	public int[] genreNo;
	/**
	 * ジャンル名
	 */
	public String[] genreName;
	/**
	 * タグ
	 */
	public String[] tags;
	/**
	 * 作品画像
	 */
	public DetailInfoImage[] detailInfoImage;

	/**
	 * サムネイルアイコンコード（2: 読み切り）
	 */
	public int thumbnailIconCode;
	/**
	 * WebのURL
	 */
	public String webUrl;

	// 作品情報のバナー一覧
	public List<BannerVO> mTitleInfoBannerList;

	//作品の年齢層
	public Map<String, Integer> percentAge;
	//作品の性別比率
	public Map<String, Integer> percentGender;
	//作品の要約
	public String summary;

	/**
	 * コンストラクタ(空)
	 */
	public TitleVO() {
		super();
	}

	/**
	 * コンストラクタ
	 *
	 * @param parcel Parcel
	 */
	public TitleVO(Parcel parcel) {
		// Reads exactly ten values in the fixed type sequence string, int, string, string, string,
		// int, long, double, string, string; the Parcel must hold them in this same order and type
		// or every later read is shifted. All other fields keep their initial values.
		this.title = parcel.readString();
		this.titleID = parcel.readInt();
		this.synopsis = parcel.readString();
		this.pathThumbnail = parcel.readString();
		this.pathThumbnailm = parcel.readString();
		this.viewCount = parcel.readInt();
		this.modifyDate = parcel.readLong();
		this.score = parcel.readDouble();
		this.artistName = parcel.readString();
		this.publishDayText = parcel.readString();
	}

	/**
	 * コンストラクタ
	 *
	 * @param tab String
	 */
	public TitleVO(String tab) {
		super();
		// Builds a placeholder entry that only marks a genre tab with its label; all title data
		// stays at defaults.
		setGenreTab(true, tab);
	}

	/**
	 * コンストラクタ
	 *
	 * @param map HashMap
	 */
	public TitleVO(HashMap<String, String> map) {
		super();
		// Placeholder for a bookshelf tab: the map's key goes to cf and its value to genreTabText,
		// as done by setBookchelfTab.
		setBookchelfTab(true, map);
	}

	/**
	 * コンストラクタ
	 *
	 * @param json JSONObject
	 * @param cdnurl String
	 */
	public TitleVO(JSONObject json, String cdnurl) {
		super();
		// Everything runs inside one try, so a JSONException from a strict accessor such as
		// getJSONArray ends parsing at that point and leaves all later fields at their defaults;
		// the exception is only printed, never rethrown.
		try {
			this.title		= getString(json, "itl");
			this.titleID	= getInt(json, "tid");
			this.synopsis	= getString(json, "syp");
			// Each sized thumbnail is plain concatenation of the CDN base and the relative path,
			// with no separator added between them.
			this.pathThumbnailm = cdnurl + getString(json, "thm_m");
			this.pathThumbnailVl = cdnurl + getString(json, "thm_vl");
			this.pathThumbnailL = cdnurl + getString(json, "thm_l");
			this.pathThumbnailSq = cdnurl + getString(json, "thm_sq");
			// Unlike the thumbnails, icon and thm_full are stored as given, without the CDN
			// prefix, and only when present and non-empty.
			if(!json.isNull("icon") && !json.optString("icon").isEmpty()) {
                this.pathIcon = getString(json, "icon");
            }
			// A missing, null or empty "thm" falls back to the square thumbnail, which is why
			// pathThumbnailSq is built first.
			if(!json.isNull("thm") && !json.optString("thm").isEmpty()) {
                this.pathThumbnail = cdnurl + getString(json, "thm");
            }else{
                this.pathThumbnail = this.pathThumbnailSq;
            }
			if(!json.isNull("thm_full") && !json.optString("thm_full").isEmpty()) {
                this.pathThumbnailFull = getString(json, "thm_full");
            }
			this.viewCount	= getInt(json, "vc");
			this.modifyDate	= getLong(json, "mdt");
			this.dispFirstDate = getLong(json, "fdt");
			this.score		= getDouble(json, "st");
			this.thisweekgoodcount = getLong(json, "tgc");
			// The artist name is read from the "pid" key.
			this.artistName = getString(json, "pid");
			this.pubName	= getString(json, "pubname");
			this.pubid		= getLong(json, "pubid");
			this.magazine	= getString(json, "magazine");
			this.copyRight	= getString(json, "cpright");
			// lad and fid overwrite their empty defaults only when the key exists.
			if(json.has("lad")) {
                this.lastUpdate		= getString(json, "lad");
            }
			if(json.has("fid")) {
                this.firstdate		= getString(json, "fid");
            }
			this.subTitle	= getString(json, "stit");
			// isNull is also true for an absent key, so directLink stays empty unless "dlu" holds
			// a value; onTitleClick treats a non-empty directLink as its first choice.
			if(!json.isNull("dlu")) {
                this.directLink = json.optString("dlu");
            }
			// disablePlatformId keeps -1 when "vpid" is missing or null.
			if(!json.isNull("vpid")) {
                this.disablePlatformId = json.optInt("vpid");
            }
			this.orderPopular	= getInt(json, "rk1");
			this.orderMale		= getInt(json, "rk2");
			this.orderFemale	= getInt(json, "rk3");
			this.orderGoodCount	= getInt(json, "rk4");
			this.orderRanking 	= getInt(json, "rk5");
			this.push		= getString(json, "push");
			this.ranking	= getInt(json, "rk");
			if(json.has("gc")) {
                this.goodcount = getLong(json, "gc");
            }
			if(json.has("cf")){
			    // Compares the raw stored object, so only a JSON string "Y" sets challengeFlg; the
			    // same key is also kept as text in cf further down.
			    this.challengeFlg = "Y".equals(json.get("cf"));
            }
			// Each icon flag is true only for exactly "Y"; any other value, including lowercase
			// "y", leaves it false.
			this.isIconNew       = getString(json, "ns").equals("Y");
			this.isIconUp        = getString(json, "us").equals("Y");
			this.isIconOfficial  = getString(json, "oc").equals("Y");
			this.isIconPickup    = getString(json, "pu").equals("Y");
			this.isIconComplete  = getString(json, "fs").equals("Y");
			this.isIconRest      = getString(json, "ss").equals("Y");
			this.isIconHoliday   = getString(json, "cs").equals("Y");

			this.isIconPR        = getString(json, "pr").equals("Y");
			this.isAppignoreflg	 = getString(json, "appignoreflg").equals("Y");

			// These built-in day labels are used only when no application instance exists;
			// otherwise the days_array resource replaces them.
			String days[] = new String[]{"月","火","水","木","金","土","日"};
			if( DrasaviaApplication.getIns() != null) {
                days = DrasaviaApplication.getIns().getResources().getStringArray(R.array.days_array);
            }

			if(json.has("ds") && !json.isNull("ds")) {
				this.publishDays = new int[json.getJSONArray("ds").length()];
				for (int i = 0; i < this.publishDays.length; i++) {
					this.publishDays[i] = json.getJSONArray("ds").getInt(i);
					// Day numbers in "ds" run 1 to 7 and index days from 0, so ds [1, 3] appends
					// days[0] then days[2] to publishDayText with no separator; a number outside
					// that range throws ArrayIndexOutOfBoundsException, not a JSONException.
					this.publishDayText += days[this.publishDays[i] - 1];
				}
			}

			// The explicit JSONObject.NULL check skips a "tg" key holding JSON null; genreNo and
			// genreName are filled as parallel arrays of equal length, index i describing one
			// genre.
			if(json.has("tg") && json.get("tg") != JSONObject.NULL) {
				int len = json.getJSONArray("tg").length();
				this.genreNo = new int[len];
			    this.genreName = new String[len];
			    for(int i = 0;i < len; i++){
			        this.genreNo[i] = json.getJSONArray("tg").getJSONObject(i).getInt("genreNo");
			        this.genreName[i] = json.getJSONArray("tg").getJSONObject(i).getString("genreName");
                }
            }

            // Only presence is checked here, so "tag" must hold an array of objects each with a
            // "tag" string; anything else throws JSONException and ends parsing.
            if(json.has("tag")) {
                JSONArray tgAry = json.getJSONArray("tag");
                int len = tgAry.length();
                this.tags = new String[len];
                for (int i = 0; i < len; i++) {
                    this.tags[i] = tgAry.getJSONObject(i).getString("tag");
                }
            }

			// Title id 2 gets a third, resource-supplied search term; every other title uses the
			// lowercased title and artist joined by a comma.
			if(titleID == 2){
				this.tag 				= title.toLowerCase() + "," + artistName.toLowerCase()+","+DrasaviaApplication.getIns().getResources().getString(R.string.tag_relife);
			} else {
				this.tag 				= title.toLowerCase() + "," + artistName.toLowerCase();
			}
			// The joined string is passed through DrasaviaUtil.changeHiraganaToKatakana before it
			// is stored; search() below matches on title and artistName, not on this field.
			this.tag = DrasaviaUtil.changeHiraganaToKatakana(tag);;

			this.cf	= getString(json, "cf");
			this.we	= getString(json, "we");

			// Each "ils" object becomes a DetailInfoImage, whose constructor handles its own JSON
			// errors.
			if(json.has("ils")){
				JSONArray ary = json.getJSONArray("ils");
				int len = ary.length();
				this.detailInfoImage = new DetailInfoImage[len];

				for(int i = 0; i < len; i++){
					JSONObject obj = ary.getJSONObject(i);
					this.detailInfoImage[i] = new DetailInfoImage(obj);
				}
			}

			this.kcnt = getInt(json,"kcnt");
			this.ekcnt = getInt(json,"ekcnt");
			this.updateWeek = getString(json, "uw");

			this.thumbnailIconCode = getInt(json, "ti");
			// A thumbnail icon code of 2 is the only value that sets isIconOneShot.
			this.isIconOneShot = this.thumbnailIconCode == 2;
			this.webUrl = getString(json, "webUrl");

			//画像情報
			this.mTitleInfoBannerList = new ArrayList<>();
			// The banner list is created just above even without "timg", so it is non-null
			// whenever parsing reaches this point; each item is built with the image domain taken
			// from "td".
			if(json.has("timg") && !json.isNull("timg")){
				JSONObject obj = json.getJSONObject("timg");
				JSONArray ary = obj.getJSONArray("items");
				String td = obj.getString("td"); //画像ドメイン

				int len = ary.length();
				for(int i = 0; i < len; i++){
					BannerVO banner = new BannerVO(ary.getJSONObject(i),td);
					this.mTitleInfoBannerList.add(banner);
				}
			}

			// percentAge is created only for a non-empty "age" object and then holds all four
			// keys, each 0 when missing; otherwise it stays null. percentGender below follows the
			// same rule with female and male.
			if(json.has("age") && !json.isNull("age")) {
				JSONObject ageObj = json.getJSONObject("age");
				if (ageObj != null && ageObj.length() > 0) {
					this.percentAge = new HashMap<>();
					this.percentAge.put("teens", ageObj.optInt("teens", 0)); //年代
					this.percentAge.put("twenties", ageObj.optInt("twenties", 0)); //年代
					this.percentAge.put("thirties", ageObj.optInt("thirties", 0)); //年代
					this.percentAge.put("forties", ageObj.optInt("forties", 0)); //年代
				}
			}
			if(json.has("gender") && !json.isNull("gender")){
				JSONObject genderObj = json.getJSONObject("gender");
				if(genderObj != null && genderObj.length() > 0) {
					this.percentGender = new HashMap<>();
					this.percentGender.put("female", genderObj.optInt("female", 0));
					this.percentGender.put("male", genderObj.optInt("male", 0));
				}
			}

		}catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * コンストラクタ
	 *
	 * @param json JSONObject
	 * @param cdnurl String
	 * @param webpcdnurl String
	 */
	public TitleVO(JSONObject json, String cdnurl, String webpcdnurl) {
		super();
		// Parses the same keys as the two-argument constructor, with the differences noted below.
		try {
			this.title		= getString(json, "itl");
			this.titleID	= getInt(json, "tid");
			this.synopsis	= getString(json, "syp");
			// The WebP base replaces the CDN base for the four sized thumbnails only when it is
			// non-null and non-empty.
			if(webpcdnurl!=null && !"".equals(webpcdnurl)) {
				this.pathThumbnailm = webpcdnurl + getString(json, "thm_m");
				this.pathThumbnailVl = webpcdnurl + getString(json, "thm_vl");
				this.pathThumbnailL = webpcdnurl + getString(json, "thm_l");
				this.pathThumbnailSq = webpcdnurl + getString(json, "thm_sq");
			}else{
				this.pathThumbnailm = cdnurl + getString(json, "thm_m");
				this.pathThumbnailVl = cdnurl + getString(json, "thm_vl");
				this.pathThumbnailL = cdnurl + getString(json, "thm_l");
				this.pathThumbnailSq = cdnurl + getString(json, "thm_sq");
			}

			// Here thm is stored without any base prefix, unlike the first constructor, while the
			// fallback still uses the prefixed square path.
			if(!json.isNull("thm") && !json.optString("thm").isEmpty()) {
				this.pathThumbnail = getString(json, "thm");
			}else{
				this.pathThumbnail = this.pathThumbnailSq;
			}

			if(!json.isNull("icon") && !json.optString("icon").isEmpty()) {
				this.pathIcon = getString(json, "icon");
			}

			if(!json.isNull("thm_full") && !json.optString("thm_full").isEmpty()) {
				this.pathThumbnailFull = getString(json, "thm_full");
			}
			this.viewCount	= getInt(json, "vc");
			this.modifyDate	= getLong(json, "mdt");
			this.dispFirstDate = getLong(json, "fdt");
			this.score		= getDouble(json, "st");
			this.thisweekgoodcount = getLong(json, "tgc");
			// This constructor does not read pubname, pubid, magazine, cpright, vpid or ekcnt, so
			// those fields keep their defaults.
			this.artistName = getString(json, "pid");
			if(json.has("lad")) {
				this.lastUpdate		= getString(json, "lad");
			}
			if(json.has("fid")) {
				this.firstdate		= getString(json, "fid");
			}
			this.subTitle	= getString(json, "stit");
			if(!json.isNull("dlu")) {
				this.directLink = json.optString("dlu");
			}
			this.orderPopular	= getInt(json, "rk1");
			this.orderMale		= getInt(json, "rk2");
			this.orderFemale	= getInt(json, "rk3");
			this.orderGoodCount	= getInt(json, "rk4");
			this.orderRanking 	= getInt(json, "rk5");
			this.push		= getString(json, "push");
			this.ranking	= getInt(json, "rk");
			if(json.has("gc")) {
				this.goodcount = getLong(json, "gc");
			}
			if(json.has("cf")){
				this.challengeFlg = "Y".equals(json.get("cf"));
			}
			this.isIconNew       = getString(json, "ns").equals("Y");
			this.isIconUp        = getString(json, "us").equals("Y");
			this.isIconOfficial  = getString(json, "oc").equals("Y");
			this.isIconPickup    = getString(json, "pu").equals("Y");
			this.isIconComplete  = getString(json, "fs").equals("Y");
			this.isIconRest      = getString(json, "ss").equals("Y");
			this.isIconHoliday   = getString(json, "cs").equals("Y");

			this.isIconPR        = getString(json, "pr").equals("Y");
			this.isAppignoreflg = getString(json, "appignoreflg").equals("Y");

			// These fallback labels differ from the first constructor's and are replaced by the
			// days_array resource when the application context is present.
			String days[] = new String[]{"一","二","三","四","五","六","日"};
			if( DrasaviaApplication.getIns().getApplicationContext() != null) {
                days = DrasaviaApplication.getIns().getResources().getStringArray(R.array.days_array);
            }

			// isNull covers both an absent and a null "ds", so this single check matches the
			// has-and-isNull test of the first constructor; the same 1-to-7 indexing applies.
			if(!json.isNull("ds")) {
				this.publishDays = new int[json.getJSONArray("ds").length()];
				for (int i = 0; i < this.publishDays.length; i++) {
					this.publishDays[i] = json.getJSONArray("ds").getInt(i);
					this.publishDayText += days[this.publishDays[i] - 1];
				}
			}

			if(json.has("tg") && json.get("tg") != JSONObject.NULL) {
				int len = json.getJSONArray("tg").length();
				this.genreNo = new int[len];
				this.genreName = new String[len];
				for(int i = 0;i < len; i++){
					this.genreNo[i] = json.getJSONArray("tg").getJSONObject(i).getInt("genreNo");
					this.genreName[i] = json.getJSONArray("tg").getJSONObject(i).getString("genreName");
				}
			}

			if(json.has("tag")) {
				JSONArray tgAry = json.getJSONArray("tag");
				int len = tgAry.length();
				this.tags = new String[len];
				for (int i = 0; i < len; i++) {
					this.tags[i] = tgAry.getJSONObject(i).getString("tag");
				}
			}

			if(titleID == 2){
				this.tag 				= title.toLowerCase() + "," + artistName.toLowerCase()+","+DrasaviaApplication.getIns().getResources().getString(R.string.tag_relife);
			} else {
				this.tag 				= title.toLowerCase() + "," + artistName.toLowerCase();
			}
			this.tag = DrasaviaUtil.changeHiraganaToKatakana(tag);

			this.cf	= getString(json, "cf");
			this.we	= getString(json, "we");

			if(json.has("ils")){
				JSONArray ary = json.getJSONArray("ils");
				int len = ary.length();
				this.detailInfoImage = new DetailInfoImage[len];

				for(int i = 0; i < len; i++){
					JSONObject obj = ary.getJSONObject(i);
					this.detailInfoImage[i] = new DetailInfoImage(obj);
				}
			}

			// Only kcnt is read; ekcnt stays 0 with this constructor.
			this.kcnt = getInt(json,"kcnt");
			this.updateWeek = getString(json, "uw");

			this.thumbnailIconCode = getInt(json, "ti");

			//画像情報
			this.mTitleInfoBannerList = new ArrayList<>();
			if(json.has("timg") && !json.isNull("timg")){
				JSONObject obj = json.getJSONObject("timg");
				JSONArray ary = obj.getJSONArray("items");
				String td = obj.getString("td"); //画像ドメイン

				int len = ary.length();
				for(int i = 0; i < len; i++){
					BannerVO banner = new BannerVO(ary.getJSONObject(i),td);
					this.mTitleInfoBannerList.add(banner);
				}
			}

			// The age, gender and summary reads sit in their own try that catches any Exception,
			// so a failure there still lets isIconOneShot and webUrl be set after it.
			try {
				if(json.has("age") && !json.isNull("age")) {
					JSONObject ageObj = json.getJSONObject("age");
					if (ageObj != null && ageObj.length() > 0) {
						this.percentAge = new HashMap<>();
						this.percentAge.put("teens", ageObj.optInt("teens", 0)); //年代
						this.percentAge.put("twenties", ageObj.optInt("twenties", 0)); //年代
						this.percentAge.put("thirties", ageObj.optInt("thirties", 0)); //年代
						this.percentAge.put("forties", ageObj.optInt("forties", 0)); //年代
					}
				}
				if(json.has("gender") && !json.isNull("gender")){
					JSONObject genderObj = json.getJSONObject("gender");
					if(genderObj != null && genderObj.length() > 0) {
						this.percentGender = new HashMap<>();
						this.percentGender.put("female", genderObj.optInt("female", 0));
						this.percentGender.put("male", genderObj.optInt("male", 0));
					}
				}
				// summary is read only by this constructor and stays null when "summ" is absent.
				if(json.has("summ")){
					this.summary = json.optString("summ");
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			this.isIconOneShot = this.thumbnailIconCode == 2;
			this.webUrl = getString(json, "webUrl");
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 完結しているかどうか
	 *
	 * @return boolean
	 */
	public boolean isComplete(){
		// modifyDate is taken as epoch milliseconds, and the calendar works in the device's
		// default time zone.
		Date modifyData = new Date(modifyDate);	//デバイス日時で計算

		Calendar cal=Calendar.getInstance();
		cal.setTime(modifyData);
		cal.add(Calendar.DAY_OF_MONTH, 14);
		Date remissionDate=cal.getTime();
		Date now = new Date();

		// True only when the complete flag is set and more than 14 days have passed since
		// modifyDate: with the flag set, a modifyDate 10 days ago gives false and one 15 days ago
		// gives true.
		return isIconComplete && (now.after(remissionDate));
	}

	/**
	 * 書名をクリック
	 *
	 * @param context Context
	 */
	public void onTitleClick(Context context) {
		// Delegates with iscomic false, so callers of this form never reach the store article
		// list.
		this.onTitleClick(context, false);
	}
	/**
	 * 書名をクリック
	 *
	 * @param context Context
	 * @param iscomic boolean
	 */
	public void onTitleClick(Context context, boolean iscomic){
		// A direct link takes priority over iscomic. Otherwise iscomic opens this title's store
		// article list, and the default opens this title's article list.
		if(!TextUtils.isEmpty(this.directLink)){
			ActivityUtil.startUrlScheme(context, this.directLink);
		}else if(iscomic){
			ActivityUtil.startActivityStoreArticleList(context, this.titleID);
		}else{
			ActivityUtil.startActivityArticleList(context, this);
		}
	}

	/**
	 * 指定日に公開可能かどうか
	 *
	 * @param day Int
	 * @return Boolean
	 */
	public boolean hasPublishDay(int day) {
		// publishDays is assigned only when a JSON constructor finds "ds"; otherwise it is null
		// and this loop throws NullPointerException. The first match returns, so duplicate day
		// numbers make no difference.
		for(int i = 0; i < publishDays.length; i++) {
			if(publishDays[i] == day) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 指定したジャンルがあるかを確認します
	 *
	 * @param genre Int
	 * @return Boolean
	 */
	public boolean hasGenre(int genre) {
		// Same null precondition as hasPublishDay, with genreNo coming from "tg".
		for(int i = 0; i < genreNo.length; i++) {
			if(genreNo[i] == genre) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 指定したジャンルがあるかを確認します
	 *
	 * @param genre String
	 * @return Boolean
	 */
	public boolean hasGenre(String genre) {
		for(int i = 0; i < genreName.length; i++) {
			// Only the stored name is lowercased, so the argument must already be lowercase: a
			// stored "Action" matches "action" but not "Action".
			if(genreName[i].toLowerCase().equals(genre)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * オプション設定
	 *
	 * @param flg boolean
	 * @param genre String
	 */
	public void setGenreTab(boolean flg, String genre){
		isGenreTab = flg;
		this.genreTabText = genre;
	}

	/**
	 * オプション設定
	 *
	 * @param flg boolean
	 * @param map HashMap
	 */
	public void setBookchelfTab(boolean flg, HashMap<String, String> map){
		// Every entry is visited and each overwrites cf and genreTabText, so with several entries
		// the last in HashMap iteration order wins; an empty map leaves both unchanged while still
		// setting the flag.
		isGenreTab = flg;
		for (String key : map.keySet()) {
			this.cf = key;
			this.genreTabText = map.get(key);
		}
	}

	/**
	 * 検索
	 *
	 * @param s String
	 * @return Boolean
	 */
	public boolean search(String s){
		boolean bool = true;

		// Case-insensitive substring match on the title first, then on artistName; an empty query
		// matches everything because indexOf of an empty string is 0. For example, a title "Blue
		// Sky" with s "SKY" returns true without checking the artist.
		bool = (this.title.toLowerCase().indexOf(s.toLowerCase()) != -1);
		if(bool){
			return true;
		}else{
			bool |= (this.artistName.toLowerCase().indexOf(s.toLowerCase()) != -1);
		}

		return bool;
	}

}
