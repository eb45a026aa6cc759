package jp.drasavia.plus.data;

import java.util.ArrayList;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 検索結果タイトルリスト VO
 *
 */
public class SearchTitleListVO extends BaseVO {

	/**
	 * Official-title results; stays null when "official" is missing or JSON null.
	 */
	public ArrayList<TitleVO> officialTitleList = null;
	/**
	 * Titles from the "bc" section; stays null when that section is missing or JSON null.
	 */
	public ArrayList<TitleVO> bcTitleList = null;
	/**
	 * Thumbnail domains for each section, left "" when that section has no non-null "td".
	 */
	private String pathThumbnailDomainOf = "";
	private String pathThumbnailDomainBc = "";

	public String message;


	public SearchTitleListVO(String jsonStr){
		super.setJSON(jsonStr);
	}

	@Override
	protected void parse() {
		DebugUtil.v("SearchTitleListVO parsing");
		// Only the "official" and "bc" sections are read, official first.
		if(jsonobject.has("data")){
			try {
				jsonobject = jsonobject.getJSONObject("data");

				/** 公式作品 */
				// 公式タイトルリスト
				if(jsonobject.has("official") && !jsonobject.isNull("official")){
					JSONObject official  = jsonobject.getJSONObject("official");
					if(official.has("td") && !official.isNull("td")){
						pathThumbnailDomainOf = official.getString("td");
					}
					JSONArray officialList = null;
					officialTitleList = new ArrayList<TitleVO>();
					// A missing "its" array throws JSONException, which ends parsing, so an error
					// here also skips the "bc" section.
					officialList = official.getJSONArray("its");
					for(int i=0;i<officialList.length();i++){
						TitleVO titleVO = new TitleVO(officialList.getJSONObject(i), pathThumbnailDomainOf);
						officialTitleList.add(titleVO);
					}
				}
				/** 素材置き場作品 */
				// 素材置き場タイトルリスト
				if(jsonobject.has("bc") && !jsonobject.isNull("bc")){
					JSONObject bc = jsonobject.getJSONObject("bc");
					if(bc.has("td") && !bc.isNull("td")){
						pathThumbnailDomainBc = bc.getString("td");
					}
					JSONArray bcList = null;
					bcTitleList = new ArrayList<TitleVO>();
					bcList = bc.getJSONArray("its");
					for(int i=0;i<bcList.length();i++){
						TitleVO titleVO = new TitleVO(bcList.getJSONObject(i), pathThumbnailDomainBc);
						bcTitleList.add(titleVO);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
