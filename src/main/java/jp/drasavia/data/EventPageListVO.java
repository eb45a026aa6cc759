/*
 * Parses an event-page list response into EventPageVO items. Each item holds an image URL built
 * from the shared "td" prefix and a destination selected by its status. parse fills the array
 * once, and getEventPageVO then reads it with bounds checks.
 */
package jp.drasavia.data;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.data.TitleVO;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EventPageListVO extends BaseVO{
	private int totalCount = 0;
	private String pathThumbnailDomain = "";

	private EventPageVO[] listEventPage;

	public EventPageListVO(){

	}

	public EventPageListVO(String response){
		super.setJSON(response);
	}

	@Override
	protected void parse(){
		DebugUtil.v("EventPageListVO parsing");
		try{
			if(jsonobject.has("data")){
				jsonobject = this.loopJSONObject(jsonobject, "data");
				pathThumbnailDomain = jsonobject.getString("td");
				this.jsonarray = this.jsonobject.getJSONArray("items");
				totalCount = jsonarray.length();
				// An empty items array still gives a zero-length array here, not null.
				listEventPage = new EventPageVO[totalCount];
				for(int i = 0; i < totalCount; i++){
					listEventPage[i] = new EventPageVO(jsonarray.getJSONObject(i), pathThumbnailDomain);
				}
			}
		}catch(JSONException e){ e.printStackTrace(); }
	}

	public int getTotalCount(){ return totalCount; }

	public EventPageVO[] getListVO(){
		return listEventPage;
	}

	public EventPageVO getEventPageVO(int index){
		// Returns null for a negative or too-large index, or when no list was parsed.
		return index < 0 || listEventPage == null || index > listEventPage.length -1 ? null : listEventPage[index];
	}

	public class EventPageVO extends BaseVO{
		public static final int TYPE_ARTICLE			= 1;
		public static final int TYPE_CONTENT			= 2;
		public static final int TYPE_WEBVIEW			= 3;
		public static final int TYPE_BROWSER			= 4;
		public static final int TYPE_BESTCHALLENGE		= 5;

		private TitleVO titleVO						= null;
		private ArticleVO articleVO						= null;
		private String internetURL						= "";

		public int type								= 0;
		public String pathEventPageImage				= "";
		public String memo01							= "";
		public String memo02							= "";
		public String memo03							= "";
		public boolean visibleNewIcon					= false;

		/**
		 * Reads fields in order; a missing key stops the rest and leaves later fields, including
		 * the destination, at their defaults.
		 */
		public EventPageVO(JSONObject jo, String pathThumbnailDomain){
			try{
				type = jo.getInt("status");
				pathEventPageImage = pathThumbnailDomain + jo.getString("imgUrl");

				visibleNewIcon = jo.getInt("newFlag") == 1 ? true : false;
				memo01 = jo.getString("memo");
				memo02 = jo.getString("memo2");
				memo03 = jo.getString("memo3");
				// Status 1 builds a TitleVO from detail and status 2 an ArticleVO; any other
				// status reads only the "url" string.
				jo = jo.getJSONObject("detail");

				if(type == TYPE_ARTICLE){
					titleVO = new TitleVO(jo, pathThumbnailDomain);
				}else if(type == TYPE_CONTENT){
					articleVO = new ArticleVO(jo, pathThumbnailDomain);
				}else if(type == TYPE_WEBVIEW){
					internetURL = jo.getString("url");
				}else{
					internetURL = jo.getString("url");
				}
			}catch(JSONException e){ e.printStackTrace(); }
		}

		public TitleVO getTitleVO(){ return titleVO; }
		public ArticleVO getArticleVO(){ return articleVO; }
		public String getURL(){ return internetURL; }

	}
}
