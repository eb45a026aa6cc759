/*
 * Turns a JSON response into an array of official items. parse replaces jsonobject with the result
 * of loopJSONObject for "data", reads the thumbnail prefix "td", and builds one OfficialItemVO per
 * entry of "items". Each item prepends that "td" value to its own "thm" and, depending on its
 * "typ", wraps its "dtl" object in a TitleVO or an ArticleVO. getList exposes the array as a
 * fixed-size List.
 */
package jp.drasavia.data;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.data.TitleVO;

import java.util.Arrays;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialInfoListVO extends BaseVO{
	public OfficialInfoListVO(String s){
		super.setJSON(s);
	}
	
	private OfficialItemVO[] listOfficialItemList;
	private String pathThumbnailDomain;
	
	{
		pathThumbnailDomain = "";
	}
	
	@Override
	protected void parse() {

		DebugUtil.v("OfficialInfoListVO parsing");
		
		if(jsonobject.has("data")){
			try {
				jsonobject = loopJSONObject(jsonobject,"data");
				pathThumbnailDomain = jsonobject.getString("td");
				
				jsonarray = jsonobject.getJSONArray("items");
				// The array is sized before the loop, so if entry k throws, slots k and later stay
				// null while the earlier items remain.
				listOfficialItemList = new OfficialItemVO[jsonarray.length()];
				
				for(int i=0; i<jsonarray.length(); i++){
					JSONObject jsonOfficialItem = (JSONObject) jsonarray.get(i);
					listOfficialItemList[i] = new OfficialItemVO(jsonOfficialItem,pathThumbnailDomain);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public List<OfficialItemVO> getList(){
		return Arrays.asList(listOfficialItemList);
	}
	
	/**
	 * This is a non-static inner class, so creating one needs an enclosing OfficialInfoListVO
	 * instance.
	 */
	public class OfficialItemVO extends BaseVO{
		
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
		
		{
			titleVO = null;
			articleVO = null;
		}
		
		public OfficialItemVO(JSONObject jo, String imgPath){
			try {
				type      = jo.getString("typ");
				title     = jo.getString("itl");
				pathImage = imgPath + jo.getString("thm");
				shortDesc = jo.getString("stit");
				icon    = jo.getString("icn");
				titleid = jo.getInt("tid");
				JSONObject dtl = jo.getJSONObject("dtl");
				
				// At most one of titleVO and articleVO is set. For any other "typ", or if a read
				// above throws, both stay null.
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
	}
}
