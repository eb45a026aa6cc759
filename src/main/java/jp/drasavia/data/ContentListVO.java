/*
 * Builds the view model for one episode screen from server JSON. parse fills the episode's
 * metadata and an array of ContentVO image blocks whose totalHeight values add up down the page,
 * plus recommendation and banner objects. setAnimationVO reads a second response and may replace
 * those blocks with animated content or a notice. Which of the two it picks depends on the
 * isAnimation value parse left, so its result differs if parse has not run first.
 * setContentDownLoadVO rebuilds the blocks from downloaded files instead, and getShareText and the
 * neighbour checks read state these parsers fill.
 */
package jp.drasavia.data;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.ContentVO;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentListVO extends BaseVO{
	private int totalCount = 0;
	/**
	 * Default image prefix. parse replaces it with the "thm" value, and each ContentVO puts it in
	 * front of its image url.
	 */
	private String pathContentDomain = "http://content.example/wip";

	/**
	 * Blocks in page order. This is null until one of the parsers runs, and after setAnimationVO
	 * it may hold null slots for disabled entries.
	 */
	private ContentVO[] listContent;

	public String title					= "";
	public String article				= "";
	public String stl					= "";
	public boolean isBookmark			= false;
	public boolean isFavorite			= false;
	public boolean enableSetScore		= false;//未投票時表示
	public boolean enableSetGood		= false;//未Good投票時表示
	public boolean isSmart				= false;
	public String smartUrl				= "";

	public double score		= 0.0;
	public long goodcount	= 0;
	public String challengeFlg	= "";
	public boolean isChallenge	= false;
	public int articleNo	= 0;
	public int titleNo		= 0;
	/**
	 * -1 means there is no neighbouring episode; hasNextActicle and hasPrevActicle test for it, so
	 * both are false until a parse sets these.
	 */
	public int nextNo		= -1;
	public int prevNo		= -1;

	public String authorImageURL	= "";
	public String authorComment 	= "";
	public String authorName 		= "";
	public String shareUrl			= "";
	public String shareWord			= "";
	public String articleThm		= "";

	public int totalCommentCount			= 0;
	public boolean isAnimation			= true;
	public boolean isNeedUpdate			= false;
	public String backColor				= "#000000";

	public ArrayList<String> shareText;

	private RecListVO recListVO;
	private BannershareVO bannershareVO;
	private BannershareVO bannerTieUPVO;

	public ContentListVO(){

	}

	public ContentListVO(String response){
		super.setJSON(response);
	}

	@Override
	protected void parse()
	{
		DebugUtil.v("ContentListVO parsing");
		try{
			// Without a "data" key every field keeps its default. Any JSONException below ends
			// parsing at that point: fields set earlier keep their parsed values, and later ones,
			// including recListVO and the two banners, stay at their defaults or null.
			if(jsonobject.has("data") == false) return;
			jsonobject = this.loopJSONObject(jsonobject, "data");

			pathContentDomain	= jsonobject.getString("thm");
			isBookmark			= this.getInt(jsonobject, "bookmark") == 0 ? false : true;
			isFavorite			= this.getInt(jsonobject, "favorite") == 0 ? false : true;
			// Inverted on purpose: a vote of 0 means the user has not voted yet, so scoring is
			// offered.
			enableSetScore		= this.getInt(jsonobject, "vote") == 0 ? true : false;
			enableSetGood		= this.getInt(jsonobject, "goodVote") == 0 ? true : false;
			score				= this.getDouble(jsonobject, "score");
			this.articleNo		= this.getInt(jsonobject, "articleNo");
			titleNo				= this.getInt(jsonobject, "titleNo");
			this.nextNo			= this.getInt(jsonobject, "nextNo");
			this.prevNo			= this.getInt(jsonobject, "prevNo");
			totalCommentCount	= this.getInt(jsonobject, "commentCount");
			isSmart				= this.getString(jsonobject, "smartCheck").equals("Y");
			smartUrl			= this.getString(jsonobject, "smartUrl");

			authorImageURL		= this.getString(jsonobject, "authorImageUrl");
			authorComment		= this.getString(jsonobject, "authorComment");
			authorName			= this.getString(jsonobject, "authorName");
			title				= this.getString(jsonobject, "titleName");
			stl					= this.getString(jsonobject, "stl");
			article				= this.getString(jsonobject, "articleName");
			shareUrl			= this.getString(jsonobject, "shareUrl");
			shareWord			= this.getString(jsonobject, "shareWord");
			articleThm			= this.getString(jsonobject, "articleThm");
			goodcount			= this.getLong(jsonobject, "goodCnt");
			isAnimation			= this.getString(jsonobject, "effectcheck").equals("Y");
			// Low-SDK devices never animate, whatever the server sends. The result is also
			// published through the static Constant flags, with isAnimationNow reset to false.
			if(DrasaviaState.isLowSDK){
				isAnimation	= false;
			}
			Constant.isAnimationToon = isAnimation;
			Constant.isAnimationNow = false;

			challengeFlg		= this.getString(jsonobject, "cf");
			isChallenge			= "Y".equals(challengeFlg) ? true : false;

			jsonarray	= jsonobject.getJSONArray("ims");

			totalCount		= jsonarray.length();
			listContent		= new ContentVO[totalCount];
			for(int i = 0; i < totalCount; i++){
				// Each block receives the previous block's totalHeight, so its own totalHeight is
				// its bottom edge. For example, heights 300 and 500 give totals 300 and 800; the
				// first block starts from 0.
				listContent[i] = new ContentVO(jsonarray.getJSONObject(i), i, pathContentDomain, i==0 ? 0 : listContent[i-1].totalHeight);
			}

			recListVO		= new RecListVO(jsonobject.getJSONObject("titleRecommend"));
			bannerTieUPVO	= new BannershareVO(jsonobject.getJSONObject("adimg"), "adimg");
			bannershareVO	= new BannershareVO(jsonobject.getJSONObject("shareimg"), "shareimg");
		}catch(JSONException e){ e.printStackTrace(); }
	}

	public ContentVO getContentVO(int index){
		// Returns null only before any list exists; otherwise index must lie in 0..length-1.
		return listContent != null ? listContent[index] : null;
	}
	public ContentVO[] getContentVOAll(){
		return listContent;
	}

	public BannershareVO getBannershareVO(){
		return bannershareVO;
	}
	public BannershareVO getBannerTieUPVO(){
		return bannerTieUPVO;
	}

	public RecListVO getRecListVO(){
		return recListVO;
	}

	/**
	 * Rebuilds the blocks from an episode stored on disk. Every block is built with the first
	 * entry of downloadArticle, so that list must not be empty. A ContentVO that finds its image
	 * file missing deletes the download record and throws JSONException, which leaves this method
	 * with listContent only partly filled.
	 */
	public void setContentDownLoadVO(JSONObject response, List<DownloadArticle> downloadArticle) throws JSONException{
		JSONObject data = this.loopJSONObject(response, "data");

		pathContentDomain	= this.getString(data, "thm");
		jsonarray			= data.getJSONArray("ims");

		totalCount = jsonarray.length();

		listContent	= new ContentVO[totalCount];

		for(int i = 0; i < totalCount; i++){
			listContent[i] = new ContentVO(jsonarray.getJSONObject(i), i, i==0 ? 0 : listContent[i-1].totalHeight,downloadArticle.get(0));
		}
	}

	public void setAnimationVO(String response){
		try{
			JSONObject json = new JSONObject(response);
			if(json.has("data") == false) return;

			json = this.loopJSONObject(json, "data");

			if(json.has("info")){
				JSONObject info = json.getJSONObject("info");
				// The current backColor is passed as the fallback value for "backcolor".
				backColor = this.getString(info, "backcolor", backColor);
				if(info.has("sharetext")){
					jsonarray = info.getJSONArray("sharetext");
					// shareText is created only for a non-empty array, so otherwise getShareText
					// falls back to shareWord.
					if(jsonarray.length() > 0){
						shareText = new ArrayList<String>();
						for(int i=0;i < jsonarray.length();i++){
							shareText.add(jsonarray.getString(i));
						}
					}
				}
				// A server appcode above the installed version turns animation off, and the update
				// flag is set only when the build is not for Amazon. Example: installed 10 and
				// appcode 12 set both flags outside Amazon builds, and the notice block is then
				// read below.
				if(DrasaviaState.appVersionCode < this.getInt(info, "appcode")){
					if(DrasaviaState.isAmazon == false){
						isNeedUpdate = true;
					}
					isAnimation = false;
				}
			}

			JSONObject jo = null;

			// Chooses animated content or the notice. When the chosen key is missing, jo stays
			// null and listContent keeps its earlier blocks.
			if(isAnimation){
				if(json.has("content")){
					jo = json.getJSONObject("content");
				}
			}else{
				if(json.has("notice")){
					jo = json.getJSONObject("notice");
				}
			}

			if(jo != null){
				pathContentDomain	= this.getString(jo, "thm");
				jsonarray			= jo.getJSONArray("ims");

				totalCount = jsonarray.length();

				listContent	= new ContentVO[totalCount];
				int yPos = 0;
				for(int i = 0; i < totalCount; i++){
					// yPos grows only with enabled blocks. A disabled block leaves a null slot,
					// and the next enabled block stacks on the bottom of the last enabled one.
					ContentVO cvo = new ContentVO(jsonarray.getJSONObject(i), i, pathContentDomain, yPos);
					cvo.setAnimationJson(jsonarray.getJSONObject(i), pathContentDomain);
					if(cvo.enable){
						listContent[i] = cvo;
						yPos = cvo.totalHeight;
					}
				}
			}
		}catch(JSONException e){ e.printStackTrace(); }
	}

	/**
	 * Returns shareWord when no share texts were parsed; otherwise it returns a random entry.
	 */
	public String getShareText(){
		if(shareText == null){
			return shareWord;
		}else{
			try{
				int cnt = shareText.size();
				// With cnt 3, num falls in 0..2. With one entry num is always
				// 0. The pick also overwrites shareWord.
				int num = (int)(Math.random() * cnt);
				// Keeps num within the list's last index.
				if(num > cnt - 1) num = cnt - 1;
				shareWord = shareText.get(num);
			}catch(Exception e){ return shareWord; }
			return shareWord;
		}
	}

	public boolean hasNextActicle(){
		return this.nextNo != -1;
	}
	public boolean hasPrevActicle(){
		return this.prevNo != -1;
	}

	/**
	 * Callback whose default onListener returns false; callers override it to act on a loaded
	 * Bitmap.
	 */
	public static class EventListener {
		public boolean onListener(Bitmap img){return false;}
	}

	/**
	 * Recommended titles, each built with the "td" prefix. A failure while reading stops the loop
	 * and keeps the titles added so far.
	 */
	public class RecListVO extends BaseVO{
		public String pathPrefix;
		public List<TitleVO> recList = new ArrayList<TitleVO>();

		public RecListVO(JSONObject json){
			try{
				pathPrefix = json.getString("td");
				jsonarray = json.getJSONArray("its");

				for(int i=0; i<jsonarray.length(); i++){
					recList.add(new TitleVO(jsonarray.getJSONObject(i), pathPrefix));
				}
			}catch(Exception e){ e.printStackTrace(); }
		}

		public int getCount(){
			return recList.size();
		}

		public TitleVO getItem(int positon){
			// positon must be below getCount().
			return recList.get(positon);
		}
	}
}
