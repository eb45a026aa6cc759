/*
 * Copies one banner or menu entry out of a JSON object into public fields, maps its "target"
 * string to TargetType, and prefixes the image path with the given domain.
 */
package jp.drasavia.plus.data;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingItemVO {

	public int sno;
	public int bannerNo;
	public String bannerLink1;
	public String bannerLink2;
	public String bannerFileName;
	public String memo;
	public String target;
	public TargetType targetType;
	public String memo2;
	public String memo3;
	public String bannerShow;
	public String typeApp;
	public String bannerImgUrl;

	public enum TargetType{
		BROWSER,
		WEBVIEW
	}

	public SettingItemVO(JSONObject json, String td){

		try {
			sno = json.getInt("sno");
			bannerNo = json.getInt("bannerNo");
			bannerLink1 = json.getString("bannerLink1");
			bannerLink2 = json.getString("bannerLink2");
			bannerFileName = json.getString("bannerFileName");
			memo = json.getString("memo");
			target = json.getString("target");

			// Only the exact strings "BROWSER" and "WEBVIEW" are matched; any other value leaves
			// targetType null.
			if("BROWSER".equals(target)){
				targetType = TargetType.BROWSER;
			}else if("WEBVIEW".equals(target)){
				targetType = TargetType.WEBVIEW;
			}

			memo2 = json.getString("memo2");
			memo3 = json.getString("memo3");
			bannerShow = json.getString("bannerShow");
			typeApp = json.getString("typeApp");
			// サムネイルURL取得
			bannerImgUrl = td + json.getString("bannerImgUrl");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
