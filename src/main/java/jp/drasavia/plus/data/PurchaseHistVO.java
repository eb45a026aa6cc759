/*
 * Maps one purchase history JSON entry into display fields; flags become true only on an exact
 * "Y", and missing numbers default to 0.
 */
package jp.drasavia.plus.data;

import android.text.TextUtils;

import org.json.JSONObject;

public class PurchaseHistVO {

	public boolean isSmartToon 		= false;
	public boolean isAppIgnoreFlg 	= false;
	public String thumbnail			= "";
	public int titleNo				= 0;
	public String title				= "";
	public String artist			= "";
	public int articleCount			= 0;
	public String webUrl			= "";
	public Long displyDate 			= 0L;

	public PurchaseHistVO(JSONObject obj, String domain){
		isSmartToon 	= TextUtils.equals(obj.optString("smartToon"), "Y");
		isAppIgnoreFlg 	= TextUtils.equals(obj.optString("appignoreflg"), "Y");
		// Without a domain the plain "thm" value is kept; with one, the square "thm_sq" path is
		// appended to the domain.
		if(TextUtils.isEmpty(domain)){
			thumbnail	= obj.optString("thm");
		}else{
			thumbnail		= domain+obj.optString("thm_sq");
		}
		titleNo			= obj.optInt("tid");
		title			= obj.optString("itl");
		artist			= obj.optString("pid");
		articleCount	= obj.optInt("pcnt");
		// An explicit JSON null is turned into an empty string instead of going through optString.
		webUrl			= obj.isNull("webUrl") ? "" : obj.optString("webUrl");
		displyDate		= obj.optLong("regdt");
	}
}
