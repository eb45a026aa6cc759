/*
 * Base for value objects built from server JSON, plus static slots where the app keeps the most
 * recently loaded list objects for use across screens. A caller passes the raw response to
 * setJSON, which stores it, parses it into the protected jsonobject, checks the response envelope
 * and only then calls parse. Subclasses override parse to read their own fields through the typed
 * getters, which return a default for absent keys. A malformed body or a failed envelope check
 * sets serverError and skips parse, so callers should check isServerError before reading subclass
 * data.
 */
package jp.drasavia.core;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.data.ArticleListVO;
import jp.drasavia.plus.data.BookShelfListVO;
import jp.drasavia.plus.data.BookmarkListVO;
import jp.drasavia.plus.data.CategoryListVO;
import jp.drasavia.data.DrwerBannerVO;
import jp.drasavia.data.EventPageListVO;
import jp.drasavia.plus.data.FavoriteListVO;
import jp.drasavia.plus.data.HistoryListVO;
import jp.drasavia.plus.data.HomeRecListVO;
import jp.drasavia.data.OfficialRankingListVO;
import jp.drasavia.data.SettingItemListVO;
import jp.drasavia.data.ShopItemListVO;
import jp.drasavia.data.TitleListVO;
import jp.drasavia.data.TitleRankingListVO;
import jp.drasavia.data.TopInfoListVO;
import jp.drasavia.data.WishListVO;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static slots below start as null and nothing in this class assigns them, so readers must
 * handle null.
 */
public class BaseVO {

	/** トップバナー・最新配信（スクロール）・作品のバックグランドイメージVO **/
	public static TopInfoListVO mTopInfoListVO = null;
	/** トップ イベント一覧VO **/
	public static EventPageListVO mEventPageListVO = null;
	/** トップ 作品一覧VO **/
	public static TitleListVO mTitleListVO = null;
	/** トップ 作品ランキングVO **/
	public static TitleRankingListVO mTitleRankingListVO = null;
	/** トップ コミコチャンスVO **/
	public static OfficialRankingListVO mOfficialRankingListVO = null;
	/** トップ おすすめ作品VO **/
	public static HomeRecListVO mHomeRecListVO = null;
	/** ブックマーク VO **/
	public static FavoriteListVO mFavorite = null;
	/** ブックマーク **/
	public static ArrayList<BaseVO> mFavoriteAllList = null;
	/** 最近マークした作品を集めたVO **/
	public static FavoriteListVO mBestFavorite = null;
	
	/** キャッチアップ VO **/
	public static BookmarkListVO mBookMark = null;
	/** 最近キャッチアップした作品を集めたVO **/
	public static BookmarkListVO mBestBookMark = null;
	/** キャッチアップ **/
	public static ArrayList<BaseVO> mBookMarkAllList = null;
	
	/** 読書履歴VO **/
	public static HistoryListVO mHistory = null;
	/** カテゴリー一覧VO **/
	public static CategoryListVO mCategory = null;
	
	/** 設定画面VO **/
	public static SettingItemListVO mSettingItem = null;
	
	/** ドロワーバナーVO **/
	public static DrwerBannerVO mDrwerBannerVO = null;
	
	public static BookShelfListVO mBookShelf = null;
	
	/** すきくまかごVO **/
	public static ShopItemListVO mShopItemListVO = null;
	/** コマスキVO **/
	public static WishListVO mWishListVO = null;
	
	/** おすすめ作品・カテゴリー一覧・検索結果等共通VO **/
	public static ArticleListVO mArticleListVO = null;
	
	/**
	 * Set by setJSON on a JSON error or a failed envelope check and never reset, so a reused
	 * instance stays marked after one bad response.
	 */
	private boolean serverError = false;
	
	public boolean isServerError() {
		return serverError;
	}

	/**
	 * Returns true unconditionally here; it is non-final, so a subclass can report its own
	 * emptiness instead.
	 */
	public boolean hasData() {
		return true;
	}
	
	/**
	 * Keeps the raw text even when parsing fails; starts as an empty string.
	 */
	private String json = "";
	
	public String getJSON() {
		return json;
	}
	
	public void setJSON(String json) {
		this.json = json;
		try {
			// Assigned before the envelope check so that parse, called last, finds the parsed
			// object in the protected field.
			jsonobject = new JSONObject(json);
			// A body reaches parse only with "result" equal to 200 and a "data" key; for example
			// {"result":404,"data":{}} marks serverError and returns without parsing.
			if (!jsonobject.has("result") || jsonobject.getInt("result") != 200 || !jsonobject.has("data")) {
				serverError = true;
				return;
			}
			parse();
		} catch (JSONException e) {
			// Reached when the body is not a JSON object or "result" is not an int; in the first
			// case jsonobject still holds its previous value.
			e.printStackTrace();
			serverError = true;
		}
	}//setJSON()
	
	/**
	 * Walks nested objects key by key: keys "data","user" return jsonobject.data.user, no keys
	 * return the input. A missing key or non-object value throws JSONException.
	 */
	public JSONObject loopJSONObject(JSONObject jsonobject, String... name) throws JSONException {
		JSONObject obj = jsonobject;
		for (String key : name) {
			obj = obj.getJSONObject(key);
		}
		return obj;
	}
	
	/**
	 * JSONObject内の値をString型で取得する。値が無い場合は空文字
	 */
	public String getString(JSONObject jsonobject ,String key) throws JSONException {
		// A null jsonobject throws NullPointerException at has, which is swallowed so the empty
		// string comes back; only absent keys give the default.
		try {
			if(jsonobject.has(key)) {
				return jsonobject.getString(key);
			}
		} catch (NullPointerException e) {
		}
		return "";
	}
	
	public String getString(JSONObject jsonobject ,String key, String def) throws JSONException {
		try {
			if(jsonobject.has(key)) {
				return jsonobject.getString(key);
			}
		} catch (NullPointerException e) {
		}
		return def;
	}
	
	/**
	 * JSONObject内の値をint型で取得する。値が無い場合は０
	 */
	public int getInt(JSONObject jsonobject ,String key) throws JSONException
	{
		// No null guard here, unlike getString; a present value that cannot be read as int throws
		// JSONException instead of giving 0.
		if(jsonobject.has(key))
			return jsonobject.getInt(key);
		return 0;
	}
	
	/**
	 * JSONObject内の値をfloat型で取得する。値が無い場合は０
	 */
	public float getFloat(JSONObject jsonobject ,String key) throws JSONException
	{
		// Read as double and narrowed, so precision is lost; 0.1 becomes the nearest float.
		if(jsonobject.has(key))
			return (float)jsonobject.getDouble(key);
		return 0f;
	}
	
	public double getDouble(JSONObject jsonobject ,String key) throws JSONException
	{
		if(jsonobject.has(key))
			return jsonobject.getDouble(key);
		return 0D;
	}
	
	public long getLong(JSONObject jsonobject ,String key) throws JSONException
	{
		if(jsonobject.has(key)){
			return jsonobject.getLong(key);
		}
		return 0;
	}
	
	/**
	  * JSONをパースする.
	  * JSONObject jsonobject 
	  * はsetJSONされたのちに値がセットされている.
	  */
	protected void parse() {
		// Default only logs; a subclass that does not override it fills no fields.
		DebugUtil.v("create override funtion!!!");
	}
	
	protected JSONObject jsonobject = null;
	/**
	 * Not assigned in this class.
	 */
	protected JSONArray jsonarray = null;
	
	class TagObject
	{
		public TagObject(int tagId, int tagLevel, String title, String tagType, String sortid, String id)
		{
		}
	};
	
	/**
	 * Reads a "subscriptions" array into entries, skipping any item whose "categories" array is
	 * non-empty.
	 */
	class JSubscriptionsHandler
	{
		public JSubscriptionsHandler()
		{
		}
		
		public boolean parse(String src)
		{
			try{
			JSONObject jsonobj = new JSONObject(src);
			JSONArray jArray = jsonobj.getJSONArray("subscriptions");
			
			JSONObject temp;
			int length = jArray.length();
			// Replaced with a fresh list on each call; after a failure it keeps the items added
			// before the error.
			entries = new ArrayList<TagObject>(length);
			for (int i=0; i < length; i++)
			{
				temp = jArray.getJSONObject(i);
				// An item lacking "categories", "title", "sortid" or "id" throws, ending the whole
				// parse with false rather than skipping that item.
				if(temp.getJSONArray("categories").length() > 0)
					continue;
				
				entries.add(
					new TagObject(-1, 0,
					temp.getString("title"), "0",temp.getString("sortid"),temp.getString("id")));
			}}catch(JSONException e){
				DebugUtil.d("NetaShare", e.getMessage());
				return false;
			}
			return true;
		}
		public List<TagObject> entries;
	};
}
