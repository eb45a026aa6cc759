package jp.drasavia.plus.core;

import android.content.Context;

import org.json.JSONObject;

import java.util.Iterator;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.data.constant.PreferenceValue;
import jp.drasavia.utils.DebugUtil;

/**
 * Settings from the config API (/appinfo/config.nhn), kept in the ad preference file under the server's own key
 * names (PreferenceValue.KEY_AD_*): a "Y"/"N" value as a boolean, anything else as a string.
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
			PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref(PreferenceValue.NAME_AD);
			for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
				String key = keys.next();
				String value = data.optString(key);
				if ("Y".equals(value) || "N".equals(value)) pref.setBoolean(key, "Y".equals(value));
				else pref.setString(key, value);
			}
			pref.save();
			Constant.KEY_AD_MAX = data.optString(PreferenceValue.KEY_AD_MAX);
			Constant.RENTAL_PURCHASE_DESC = data.optString("rentalpurchasedesc");
		} catch (Exception e) {
			DebugUtil.e("GlobalConfig parserJson - " + e.getLocalizedMessage());
		}
	}

	/** 起動画面広告をスクロールさせるか */
	public boolean isEnableLaunchScrennADScroll(Context context) {
		return PreferenceManager.instance.pref(context, PreferenceValue.NAME_AD)
				.getBoolean(PreferenceValue.KEY_AD_ENABLE_LAUNCH_SCREEN_AD_SCROLL, false);
	}
}
