/*
 * Parses a settings reply into two lists of SettingItemVO, app banners and square menu items, plus
 * four date strings used as notice and refresh markers. Each item is built from its JSON object
 * and a shared image domain "td", and callers read the lists through count and index accessors.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingItemListVO extends BaseVO {
	private static final int NOTICE_NEW_VALUE = 1;
	/**
	 * Both lists are created at construction, so the count getters work even when parsing fails or
	 * the no-argument constructor is used.
	 */
	public List<SettingItemVO> appBanner = new ArrayList<SettingItemVO>();
	public List<SettingItemVO> squareMenu = new ArrayList<SettingItemVO>();

	public String noticeMaxDispStartDt = "";
	public String eventMaxDispStartDt = "";
	public String shopNewiconRefreshDt = "";
	public String messageLastDistDt = "";

	public enum ItemType {
		BROWSER,
		WEBVIEW,
	}
	public SettingItemListVO(){ }

	public SettingItemListVO(String jsonstr){
		super.setJSON(jsonstr);
	}

	@Override
	protected void parse() {
		DebugUtil.v("SettingItemListVO parsing");
		if(jsonobject.has("data")){
			try {
				final JSONObject data = jsonobject.getJSONObject("data");

				// "td" is required here. If it is missing, parsing stops before any list is
				// filled.
				final String td = data.getString("td");

				final JSONArray jsonApp = data.getJSONArray("appBanner");

				int jsonAppLen = jsonApp.length();
				// Items are appended to the existing lists rather than to new ones.
				for(int i = 0; i < jsonAppLen; i++){
					SettingItemVO temp = new SettingItemVO(jsonApp.getJSONObject(i), td);
					appBanner.add(temp);
				}


				final JSONArray jsonSquare = data.getJSONArray("squareMenu");
				final int jsonSquareLen = jsonSquare.length();
				for(int i = 0; i < jsonSquareLen; i++){
					SettingItemVO temp = new SettingItemVO(jsonSquare.getJSONObject(i), td);
					squareMenu.add(temp);
				}


				// コミコ通知・コミックランキングに関するフラグ情報を取得
				noticeMaxDispStartDt = data.getString("noticeMaxDispStartDt");
				eventMaxDispStartDt = data.getString("eventMaxDispStartDt");
				shopNewiconRefreshDt = data.getString("shopNewiconRefreshDt");

				// コミコからのお知らせ（プッシュ通知）最新日時を取得
				messageLastDistDt = data.getString("messageLastDistDt");

			} catch (Exception e) {
				// Any failure, such as a missing key, stops parsing there: items already added
				// stay, and the date fields not yet read keep "".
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
	 * Index must lie in 0 to getAppBannerCount()-1; List.get throws otherwise.
	 */
	public SettingItemVO getAppBannerItem(int i){
		return appBanner.get(i);
	}

	public SettingItemVO getSquareMenuItem(int i){
		return squareMenu.get(i);
	}
}
