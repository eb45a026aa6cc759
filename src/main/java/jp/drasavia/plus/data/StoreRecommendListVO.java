/*
 * Parses a special ranking reply into a background colour, a name, a description, a list of titles
 * and an optional image banner. The results are read through getters, and isExistsBanner tells
 * whether the banner has an image URL to show.
 */
package jp.drasavia.plus.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreRecommendListVO extends BaseVO implements Serializable {

	private String bgcolor;
	private String listName; // 特別ランキング名
	private String listContent; // 特別ランキングの説明文
	private boolean isDefault;
	private boolean isExistsBanner;

	private List<TitleVO> storeRecommendList;
	private BannerVO bannerVO;

	public StoreRecommendListVO(String jsonStr) {
		super.setJSON(jsonStr);
	}

	/** dataのJSONをパース */
	@Override
	protected void parse() {
		try {
			// "data" is read with no has() check, so a reply without it throws and leaves every
			// field unset.
			jsonobject = jsonobject.getJSONObject("data");

			bgcolor = JSONUtil.getString(jsonobject, "bgColor");
			listName = JSONUtil.getString(jsonobject, "listName");
			listContent = JSONUtil.getString(jsonobject, "listContent");

			// タイトルリスト
			final JSONArray titleArray = JSONUtil.getJSONArray(JSONUtil.getJSONObject(jsonobject, "titleList"), "its");
			storeRecommendList = new ArrayList<TitleVO>();
			for (int i = 0; i < titleArray.length(); i++) {
				// Titles get an empty thumbnail domain, so their paths are used as they come.
				storeRecommendList.add(new TitleVO(titleArray.getJSONObject(i), ""));
			}

			// 画像のバナー
			final JSONObject banner = JSONUtil.getJSONObject(jsonobject, "banner");
			// Banners also get an empty domain.
			bannerVO = new BannerVO(banner, "");
			// True only when the banner's imageUrl is neither null nor empty.
			isExistsBanner = !TextUtils.isEmpty(bannerVO.imageUrl) ? true : false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null if parsing failed before this list was created.
	 */
	public List<TitleVO> getStoreRecommendList() {
		return storeRecommendList;
	}

	/**
	 * Null if parsing failed before the banner was read.
	 */
	public BannerVO getBannerVO() {
		return bannerVO;
	}

	public String getBgcolor() {
		return bgcolor;
	}

	public String getListName() {
		return listName;
	}

	public String getListContent() {
		return listContent;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public boolean isExistsBanner() {
		return isExistsBanner;
	}

}
