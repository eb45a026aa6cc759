package jp.drasavia.plus.core;

import android.content.Context;

import org.json.JSONObject;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.data.constant.PreferenceValue;
import jp.drasavia.utils.du;

/**
 * Settings from the config API (/appinfo/config.nhn), kept in the ad preference file.
 * data.launchScreenAdScroll ("Y"/"N") and data.maxUnitId (AppLovin MAX reward unit) are read.
 */
public class GlobalConfig {

	private static GlobalConfig instance;

	public static GlobalConfig getIns() {
		if (instance == null) instance = new GlobalConfig();
		return instance;
	}

	/**
	 * Parse errors are logged; the stored values then stay as they were.
	 */
	public void parserJson(String body) {
		try {
			JSONObject data = new JSONObject(body).getJSONObject("data");
			PreferenceManager.instance.pref(PreferenceValue.NAME_AD)
					.setBoolean(PreferenceValue.KEY_AD_ENABLE_LAUNCH_SCREEN_AD_SCROLL, "Y".equals(data.optString("launchScreenAdScroll")))
					.setString(PreferenceValue.KEY_AD_MAX, data.optString("maxUnitId"))
					.save();
			Constant.KEY_AD_MAX = data.optString("maxUnitId");
		} catch (Exception e) {
			du.e("GlobalConfig parserJson - " + e.getLocalizedMessage());
		}
	}

	/** 起動画面広告をスクロールさせるか */
	public boolean isEnableLaunchScrennADScroll(Context context) {
		return PreferenceManager.instance.pref(context, PreferenceValue.NAME_AD)
				.getBoolean(PreferenceValue.KEY_AD_ENABLE_LAUNCH_SCREEN_AD_SCROLL, false);
	}
}
