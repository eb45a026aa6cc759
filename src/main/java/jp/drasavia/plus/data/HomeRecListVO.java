/*
 * Parses home recommendations into two arrays of sections: "items" always, and "bitems" when
 * present, with the latter flagged as best-challenge. Each HomeRecVO is a titled section ("btl")
 * holding HomeRecDetailVO entries from its "dtl" array. Each entry prepends the response's "td"
 * value to its "thm" and, depending on "typ", builds a TitleVO or an ArticleVO from its own "dtl".
 * The outer row getters return null for out-of-range rows or a missing array, so callers can probe
 * rows without checking counts first.
 */
package jp.drasavia.plus.data;

import java.util.Arrays;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeRecListVO extends BaseVO{
	public HomeRecListVO(){
	}
	public HomeRecListVO(String s){
		super.setJSON(s);
	}

	private HomeRecVO[] listHomeRec;
	private JSONArray bJsonArray;
	private HomeRecVO[] bListHomeRec;
	
	private int totalCnt;
	private int btotalCnt;
	
	private String pathThumbnailDomain;
	private String bPathThumbnailDomain;
	{
		pathThumbnailDomain = "";
		bPathThumbnailDomain = "";
	}
	
	@Override
	protected void parse() {

		DebugUtil.v("HomeRecListVO parsing");
		// One try covers both arrays, so a bad "items" entry stops the parse before "bitems" is
		// read.
		try{
			if(jsonobject.has("data")){
					jsonobject = loopJSONObject(jsonobject,"data");
					pathThumbnailDomain = jsonobject.getString("td");
					
					jsonarray = jsonobject.getJSONArray("items");
					totalCnt = jsonarray.length();
					listHomeRec = new HomeRecVO[totalCnt];
					
					for(int i=0; i<jsonarray.length(); i++){
						listHomeRec[i] = new HomeRecVO(jsonarray.getJSONObject(i),pathThumbnailDomain, false);
					}
					bPathThumbnailDomain = jsonobject.getString("td");
					
					
					// Without "bitems", bListHomeRec stays null and btotalCnt stays 0, so
					// getBHomeRecVOArray returns null.
					if( jsonobject.has("bitems") ){
						
						bJsonArray = jsonobject.getJSONArray("bitems");
						btotalCnt = bJsonArray.length();
						bListHomeRec = new HomeRecVO[btotalCnt];
						
						for(int i=0; i<btotalCnt; i++){
							bListHomeRec[i] = new HomeRecVO(bJsonArray.getJSONObject(i),bPathThumbnailDomain, true);
						}
					}		
			}
		}catch (JSONException e) {
			DebugUtil.v(e);
			e.printStackTrace();
		}
	}
	
	public int getTotalCount(){
		return totalCnt;
	}
	
	public int getBTotalCount(){
		return btotalCnt;
	}
	
	
	public HomeRecVO getHomeRecVO(int row){
		if(row >= 0 && listHomeRec!=null && row <= listHomeRec.length-1){
			return listHomeRec[row];
		}
		return null;
	}
	public HomeRecVO getBHomeRecVO(int row){
		if(row >= 0 && bListHomeRec!=null && row <= bListHomeRec.length-1){
			return bListHomeRec[row];
		}
		return null;
	}
	
	public HomeRecVO[] getHomeRecVOArray(){
		return listHomeRec;
	}
	
	public HomeRecVO[] getBHomeRecVOArray(){
		return bListHomeRec;
	}
	
	/**
	 * This is a non-static inner class, so its instances need an enclosing HomeRecListVO.
	 */
	public class HomeRecVO extends BaseVO{
		public String title;
		
		private HomeRecDetailVO[] listHomeRecDetailVO;
		
		public HomeRecVO(JSONObject jo, String imgPath, boolean isBestChallenge){
			try {
				// Here jsonarray is this section's own inherited field, not the enclosing list's,
				// so building a section inside the outer loop leaves the array that loop is
				// reading untouched.
				jsonarray = jo.getJSONArray("dtl");
				title     = jo.getString("btl");
				
				listHomeRecDetailVO = new HomeRecDetailVO[jsonarray.length()];
				
				for(int i=0; i<jsonarray.length(); i++){
					listHomeRecDetailVO[i] = new HomeRecDetailVO(jsonarray.getJSONObject(i),imgPath, isBestChallenge);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public int getTotalCount(){
			return listHomeRecDetailVO.length;
		}
		
		public List<HomeRecDetailVO> getListHomeRecDetailVO(){
			return Arrays.asList(listHomeRecDetailVO);
		}

		/**
		 * Unlike the outer getters, this one has no bounds check.
		 */
		public HomeRecDetailVO getHomeRecDetailVO(int row){
			return listHomeRecDetailVO[row];
		}
	}
	
	public class HomeRecDetailVO extends BaseVO{
		
		private TitleVO   titleVO;
		private ArticleVO articleVO;
		
		public static final String TYPE_TITLE   = "title"  ;
		public static final String TYPE_ARTICLE = "article";

		public static final String TYPE_FLAG_NEW = "new";
		public static final String TYPE_FLAG_END = "end";
		
		public String type;
		public String title;
		public String pathImage;
		public String pathImageVl;
		public String shortDesc;
		public String icon;
		public int titleid;
		public boolean isBestChallenge;
		
		{
			titleVO = null;
			articleVO = null;
		}
		
		public HomeRecDetailVO(JSONObject jo, String imgPath, boolean isBestChallenge){
			try {
				type      = jo.getString("typ");
				title     = jo.getString("itl");
				pathImage = imgPath + jo.getString("thm");
				shortDesc = jo.getString("stit");
				icon    = jo.getString("icn");
				titleid = jo.getInt("tid");
				this.isBestChallenge = isBestChallenge;
				JSONObject dtl = jo.getJSONObject("dtl");
				
				// Only "title" sets titleVO and only "article" sets articleVO. For any other type,
				// or after an earlier exception, both stay null.
				if(type.equals(TYPE_TITLE)){
					titleVO = new TitleVO(dtl, imgPath);
				}else if(type.equals(TYPE_ARTICLE)){
					articleVO = new ArticleVO(dtl,imgPath);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public TitleVO getTitleVO(){
			return titleVO;
		}
		public ArticleVO getArticleVO(){
			return articleVO;
		}
		
		/**
		 * True only for entries from "items", not "bitems", whose type is "title".
		 */
		public boolean isTitleCellView() {
			return ((!isBestChallenge) && ("title".equals(type)));
		}
	}
}
