/*
 * Base class for API response objects. setJSON keeps the raw text and parses it into jsonobject.
 * When the envelope has result 200 and a data member, it hands control to the subclass's parse();
 * any other shape, or a JSONException, marks a server error instead. The get* helpers let parse()
 * read optional members with defaults, and loopJSONObject walks nested objects.
 */
package jp.drasavia.plus.core;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.utils.DebugUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [説明]<br/>
 * VO(Value Object)基底クラス
 */
public class BaseVO {
	/** the last event, pickup, title and genre lists that RequestManager loaded, for the older screens that show them */
	public static jp.drasavia.data.EventPageListVO mEventPageListVO = null;
	public static jp.drasavia.plus.data.HomeRecListVO mHomeRecListVO = null;
	public static jp.drasavia.plus.data.TitleListVO mTitleListVO = null;
	public static jp.drasavia.plus.data.CategoryListVO mCategory = null;

	public boolean isServerError(){
		return serverError;
	}

	public String getJSON() {
		return json;
	}
	
	private boolean serverError = false;
	private String json = "";

	/**
	 * Example: {"result":200,"data":{}} calls parse() and returns with serverError still false,
	 * while {"result":404} or unparseable text falls through and sets it. jsonobject is assigned
	 * before the check so parse() can read it. Nothing here resets serverError to false.
	 */
	public void setJSON(String strParam) {
		json = strParam;
		
		try{
			jsonobject = new JSONObject(strParam);
			if (jsonobject.has("result") && jsonobject.getInt("result") == 200 && jsonobject.has("data")) {
				parse();
				return;
			}
 		}catch(JSONException e){
			e.printStackTrace();
		}
		
		serverError = true;
	}

	/**
	 * Only logs; subclasses override it to fill their fields from jsonobject.
	 */
	protected void parse()
	{
		DebugUtil.v("create override funtion!!!");
	}

	/**
	 * Descends one key at a time, so loopJSONObject(root, "data", "list") returns root.data.list.
	 * With no keys it returns parent, and a missing or non-object member throws JSONException.
	 */
	public JSONObject loopJSONObject(JSONObject parent, String ...hierachy) throws JSONException
	{
		JSONObject target = parent;
		for(String key: hierachy)
		{
			target = target.getJSONObject(key);
		}
		return target;
	}

	/**
	 * A missing member and a JSON null both give "". A null json object makes has() throw a
	 * NullPointerException, which is caught, so it also gives "".
	 */
	public String getString(JSONObject json, String key) throws JSONException
	{
		try {
			if(json.has(key) && !json.isNull(key)) return json.getString(key);
		}catch( NullPointerException e){}
		return "";
	}
	public String getString(JSONObject json, String key, String val) throws JSONException
	{
		try {
			if(json.has(key) && !json.isNull(key)) return json.getString(key);
		}catch( NullPointerException e){}
		return val;
	}
	/**
	 * The numeric getters return 0 for a missing or null member, but unlike getString they do not
	 * catch a null json object.
	 */
	public int getInt(JSONObject json, String key) throws JSONException
	{
		if(json.has(key) && !json.isNull(key)) return json.getInt(key);
		return 0;
	}

	public float getFloat(JSONObject json, String key) throws JSONException
	{
		if(json.has(key) && !json.isNull(key)) return (float) json.getDouble(key);
		return 0;
	}

	public double getDouble(JSONObject json, String key) throws JSONException
	{
		if(json.has(key) && !json.isNull(key)) return json.getDouble(key);
		return 0;
	}

	public long getLong(JSONObject json, String key) throws JSONException
	{
		if(json.has(key) && !json.isNull(key)) return json.getLong(key);
		return 0;
	}

	protected JSONObject jsonobject = null;
	protected JSONArray jsonarray = null;

	public boolean hasData(){
		return true;
	}

	class JSubscriptionsHandler {
		public List<TagObject> entries;

		public JSubscriptionsHandler() {}
		
		/**
		 * Each subscription that has no categories becomes a TagObject with no -1, type 0, sortid
		 * as categoryid and id as cnidrss. Any missing member aborts the loop, logs the message
		 * and returns false, leaving entries with whatever was added before the failure.
		 */
		public boolean parse(final String json) {
			
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray tagNodes = jsonObject.getJSONArray("subscriptions");
				final int nodesLength = tagNodes.length();
				
				entries = new ArrayList<TagObject>(nodesLength);

				for(int i = 0; i < nodesLength; i++ ){
					JSONObject item = tagNodes.getJSONObject(i);
					
					//カテゴリは飛ばし
					JSONArray genreNodes = item.getJSONArray("categories");
					final int genreLength = genreNodes.length();
					if( genreLength > 0 ) continue;
					
					final TagObject obj = new TagObject(-1 , 0,
							item.getString("title"), "0",
							item.getString("sortid"), item.getString("id"));
					entries.add(obj);
				}
				return true;
			} catch (JSONException e) {
				DebugUtil.d("NetaShare", e.getMessage());
				return false;
			}
		}
	}
	
	
	class TagObject{
        /**
         * コンストラクタ
         */
		public TagObject(final int no, final int type, final String title, final String tagid, final String categoryid, final String cnidrss ) {
		}
	}
}
