/*
 * Reads one popup banner entry from JSON; missing numbers fall back to 0, missing strings to empty
 * text, and repeat is true only for "Y".
 */
package jp.drasavia.plus.data;

import org.json.JSONObject;

public class PopupBannerVO{
	public int	sno;
	public int	sort;
	public String	url;
	public String	title;
	public String	reset;
	public boolean	repeat;
	
	public PopupBannerVO(JSONObject obj){
		try {
			this.sno	= obj.optInt("sno");
			this.sort	= obj.optInt("sort");
			this.url	= obj.optString("url");
			this.title	= obj.optString("title");
			this.reset	= obj.optString("reset");
			this.repeat	= obj.optString("repeat").equals("Y");
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
