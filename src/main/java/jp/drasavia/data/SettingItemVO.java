/*
 * One banner or menu entry read from a JSON object; its image URL is the given path with the
 * entry's "bannerImgUrl" appended.
 */
package jp.drasavia.data;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingItemVO {
	/** 連番 */
	public int sno;
	/** バナー連番 */
	public int bannerNo;
	/** バナーリンク先１ */
	public String bannerLink1;
	/** バナーリンク先２ */
	public String bannerLink2;
	/** バナー画像ファイル名 */
	public String bannerFileName;
	/** バナー管理用備考 */
	public String memo;
	/** 遷移タイプ */
	public String target;
	public String memo2;
	public String memo3;
	/** バナー表示 */
	public String bannerShow;
	/** APP種類 */
	public String typeApp;
	
	/**
	 * バナーイメージurl
	 * path + bannerImgUrl
	 * */
	public String bannerImgUrl;
	
	public enum TargetType {
		BROWSER,
		WEBVIEW;
	}

	public TargetType targetType;
	
	public SettingItemVO(JSONObject jsonobject, String path){
		// On a missing or mistyped key the catch ends reading there, leaving that field and all
		// later ones at null or 0.
		try {
			sno = jsonobject.getInt("sno");
			bannerNo = jsonobject.getInt("bannerNo");
			bannerLink1 = jsonobject.getString("bannerLink1");
			bannerLink2 = jsonobject.getString("bannerLink2");
			bannerFileName = jsonobject.getString("bannerFileName");
			memo = jsonobject.getString("memo");
			target = jsonobject.getString("target");
			// Matching is exact and case-sensitive: only "BROWSER" and "WEBVIEW" set targetType,
			// and any other target leaves it null.
			if("BROWSER".equals(target)){
				targetType = TargetType.BROWSER;
			}else if("WEBVIEW".equals(target)){
				targetType = TargetType.WEBVIEW;
			}
			memo2 = jsonobject.getString("memo2");
			memo3 = jsonobject.getString("memo3");
			bannerShow = jsonobject.getString("bannerShow");
			typeApp = jsonobject.getString("typeApp");
			
			bannerImgUrl = path + jsonobject.getString("bannerImgUrl");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
