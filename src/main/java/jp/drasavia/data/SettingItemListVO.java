/*
 * Parses a settings response into app-banner and square-menu items plus notice and event markers,
 * and hands the items out by count and position. parse() reads the "data" object, passes its "td"
 * prefix to each SettingItemVO, then reads the flag and the two date strings.
 */
package jp.drasavia.data;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.core.BaseVO;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingItemListVO extends BaseVO {
	
	/**
	 * Both lists are created with the object, so before or after a failed parse they are empty
	 * rather than null.
	 */
	public List<SettingItemVO> appBanner = new ArrayList<SettingItemVO>();
	public List<SettingItemVO> squareMenu = new ArrayList<SettingItemVO>();
	
	/**お知らせにnewアイコン付ける用*/
	public int noticeNewFlag = 0;
	public String noticeMaxDispStartDt = "";
	
	/**イベントにnewアイコン付ける用*/
	public String eventMaxDispStartDt = "";
	
	public enum ItemType {
		BROWSER,
		WEBVIEW;
	}

	
	public SettingItemListVO(){
	}
	
	public SettingItemListVO(String json){
		super.setJSON(json);
	}
	
	@Override
	protected void parse() {
		DebugUtil.v("SettingItemListVO parsing");
		if(jsonobject.has("data")){
			try {
				JSONObject dataObject = jsonobject.getJSONObject("data");
				String path = dataObject.getString("td");
				
				JSONArray appBannerArr = dataObject.getJSONArray("appBanner");
				int appBannerCnt = appBannerArr.length();
				for(int i = 0; i < appBannerCnt; i++){
					appBanner.add(new SettingItemVO(appBannerArr.getJSONObject(i), path));
				}
				
				JSONArray squareMenuArr = dataObject.getJSONArray("squareMenu");
				int squareMenuCnt = squareMenuArr.length();
				for(int i = 0; i < squareMenuCnt; i++){
					squareMenu.add(new SettingItemVO(squareMenuArr.getJSONObject(i), path));
				}
				
				noticeNewFlag = dataObject.getInt("noticeNewFlag");
				noticeMaxDispStartDt = dataObject.getString("noticeMaxDispStartDt");
				eventMaxDispStartDt = dataObject.getString("eventMaxDispStartDt");
				
			} catch (Exception e) {
				DebugUtil.v(e);
				e.printStackTrace();
			}
		}
	}

	public int getAppBannerCount(){
		return appBanner.size();
	}
	
	public int getSquareMenuCount(){
		return squareMenu.size();
	}

	/**
	 * position must lie between 0 and the matching count minus 1, or ArrayList.get throws.
	 */
	public SettingItemVO getAppBannerItem(int position){
		return appBanner.get(position);
	}
	
	public SettingItemVO getSquareMenuItem(int position){
		return squareMenu.get(position);
	}

	public int getNoticeNewFlag(){
		return noticeNewFlag;
	}

	private static final int NOTICE_NEW_VALUE = 1;
	
}
