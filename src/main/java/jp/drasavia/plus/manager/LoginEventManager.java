/*
 * Holds the login-bonus reward data received from the server and decides when its popup may
 * appear. setData fills a reward key and three image URLs; isDataAD requires all four to be
 * non-empty before showLoginEvent opens a LoginEventFragment in a DialogActivity, and only when a
 * login video reward is prepared and the network is up. showLoginEventReward claims the reward
 * with the key, then shows the prize and clears the data, or clears it on error; clearing also
 * dispatches a close event. Popup pacing combines a server-sent interval with a shown count and a
 * last-shown time kept in the setting.dat preferences.
 */
package jp.drasavia.plus.manager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ad.reward.VideoRewardUtil;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.dialog.LoginEventFragment;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONObject;

public class LoginEventManager {
	private static LoginEventManager instant;
    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static LoginEventManager getIns(){
		if( instant == null ){
			instant = new LoginEventManager();
		}
		return instant;
    }


	private static final String SAVE_REWARD_KEY = "save_reward_key";
	private static final String SAVE_REWARD_INFO_URL = "save_reward_info_url";
	private static final String SAVE_GIFT_IMG_URL = "save_gift_img_url";
	private static final String SAVE_GIFT_BASE_URL = "save_gift_base_url";
	private static final String SAVE_IS_CHECKED_DATA = "save_is_checked_data";


	public String giftImgUrl = null;
	public String giftBaseUrl = null;
	/**
	 * Starts as an empty string, so isDataAD is false until setData or a restored bundle supplies
	 * data.
	 */
	public String rewardkey = "";
	private String rewardInfoUrl = "";
	/**
	 * Set only by setData and by restoring a bundle; clearDataLoginReward leaves it unchanged.
	 */
	public boolean isCheckedData = false;
	/**
	 * Interval in seconds, as checkInterval multiplies it by 1000; zero or less makes
	 * checkInterval return false.
	 */
	private int intervalRewardPopup = 0;
	private boolean isEnable = false;

	private LoginEventManager() {

	
	}
    public void restoreSaveInstanceState(Bundle savedInstanceState) {
		// Restores only when the current data is incomplete, so data already set by setData is not
		// replaced by an older saved bundle.
		if (!isDataAD() && null != savedInstanceState) {
			this.rewardkey = savedInstanceState.getString(SAVE_REWARD_KEY);
			this.rewardInfoUrl = savedInstanceState.getString(SAVE_REWARD_INFO_URL);
			this.giftImgUrl = savedInstanceState.getString(SAVE_GIFT_IMG_URL);
			this.giftBaseUrl = savedInstanceState.getString(SAVE_GIFT_BASE_URL);
			this.isCheckedData = savedInstanceState.getBoolean(SAVE_IS_CHECKED_DATA);
		}
    }



    /**
     * Writes every field, including null ones, and returns the same bundle it was given, or null
     * when given null.
     */
    public Bundle onSaveInstanceState(Bundle saveInstanceState) {
		if (null != saveInstanceState) {
			saveInstanceState.putString(SAVE_REWARD_KEY, rewardkey);
			saveInstanceState.putString(SAVE_REWARD_INFO_URL, rewardInfoUrl);
			saveInstanceState.putString(SAVE_GIFT_IMG_URL, giftImgUrl);
			saveInstanceState.putString(SAVE_GIFT_BASE_URL, giftBaseUrl);
			saveInstanceState.putBoolean(SAVE_IS_CHECKED_DATA, isCheckedData);
		}
		return saveInstanceState;
    }

	/**
	 * rewardbonus 광고 세팅
	 *
	 * @param jsonObject DATA
	 */
	public void setData(JSONObject jsonObject) {
		DebugUtil.v("##LOGINBONUS## LoginEventManager setData() jsonObject = " + jsonObject.toString());
		DebugUtil.v("##DrasaviaConfig TEST##", "set USERINFO 01",  jsonObject.toString(), GlobalInfoUser.userNo);
		// A missing key leaves the field null, which makes isDataAD false.
		rewardkey = JSONUtil.get(jsonObject, "rewardKey", null);
		rewardInfoUrl = JSONUtil.get(jsonObject, "infoImageURL", null);
		giftImgUrl = JSONUtil.get(jsonObject, "iconImageURL", null);
		giftBaseUrl = JSONUtil.get(jsonObject, "iconBaseImageURL", null);
		isCheckedData = true;


	}

	/**
	 * interval time 설정하기
	 *
	 * @param jsonObject DATA
	 */
	public void setIntervalData(JSONObject jsonObject) {
		try {
			// Once more than 50000 popups are counted the interval is forced to 0, which disables
			// checkInterval; if neither interval key is present the previous value is kept.
			if (getCountRewardPopup() > 50000) {
				intervalRewardPopup = 0;
			} else if (JSONUtil.has(jsonObject, "plusRewardPopupIntervalTime")) {
				// The plus-prefixed key takes priority over the generic rewardPopupIntervalTime.
				intervalRewardPopup = JSONUtil.get(jsonObject, "plusRewardPopupIntervalTime", 0);
			} else if (JSONUtil.has(jsonObject, "rewardPopupIntervalTime")) {
				intervalRewardPopup = JSONUtil.get(jsonObject, "rewardPopupIntervalTime", 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * rewardbonus Data 초기화
	 */
	public void clearDataLoginReward() {
		DebugUtil.v("##DrasaviaConfig TEST##", "set USERINFO 02 clearDataLoginReward", GlobalInfoUser.userNo);

		// After these are nulled isDataAD returns false, so showLoginEvent will not open the popup
		// again until new data arrives.
		rewardkey = null;
		rewardInfoUrl = null;
		giftImgUrl = null;
		giftBaseUrl = null;

		// data가 없으므로 close 해달라고 요청
		EventManager.instance.dispatcher("logineventadclose");
	}

	/**
	 * AD 데이터가 유효한지 판단
	 */
	public boolean isDataAD() {
		// All four values must be non-empty; TextUtils.isEmpty treats null and an empty string
		// alike.
		return !TextUtils.isEmpty(giftBaseUrl) && !TextUtils.isEmpty(giftImgUrl) && !TextUtils.isEmpty(rewardkey) && !TextUtils.isEmpty(rewardInfoUrl);
	}

	/**
	 * 광고의 노출을 이가능한지에 대한 확인
	 */
	public boolean getIsEnable() {
		return isEnable;
	}

	/**
	 * 광고 SUSPEND 여부 셋팅
	 */
	public void setIsEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public void showLoginEventReward() {
		DebugUtil.v("##LOGINBONUS## LoginEventManager showLoginEventReward() rewardkey ＝" + rewardkey);
		// Without a key no request is sent and an error toast is shown instead.
		if (TextUtils.isEmpty(rewardkey)) {
			ToastUtil.show(DrasaviaApplication.getIns().getResources().getString(R.string.error_inbox_reward));
			return;
		}

		ApiUtil.getIns().getLoginRewardBonus(rewardkey, new Api.IResponseListener() {

			@Override
			public void onError(ConnectState connectState, String rcode, String msg, Object extra) {
				DebugUtil.v("##LOGINBONUS## LoginEventManager getLoginRewardBonus -> onError() " + msg);
				// The response code itself is shown as the toast text, and the reward data is
				// cleared.
				ToastUtil.show(rcode);
				clearDataLoginReward();
			}

			@Override
			public void onComplete(String jsonData, Object extra) {
				DebugUtil.v("##LOGINBONUS## LoginEventManager getLoginRewardBonus -> onComplete() " + jsonData);
				try {

					// With no live top activity the response is dropped and the data is kept.
					if (null == BaseActivity.getTopActivity() || (null != BaseActivity.getTopActivity() && BaseActivity.getTopActivity().isFinishing())) {
						return;
					}

					JSONObject jsonOBJ = new JSONObject(jsonData);
					if (!JSONUtil.has(jsonOBJ, "result") || !JSONUtil.has(jsonOBJ, "data")) {
						return;
					}

					// Only result 200 counts as success, and the prize is shown only when
					// prizeImageURL is non-empty; otherwise the data stays set.
					if (200 == JSONUtil.get(jsonOBJ, "result", 0)) {
						JSONObject data = jsonOBJ.optJSONObject("data");
						String message = JSONUtil.get(data, "message", "");
						String prizeImageURL = JSONUtil.get(data, "prizeImageURL", "");
						if (!TextUtils.isEmpty(prizeImageURL)) {
							LoginEventFragment loginEventFragment = new LoginEventFragment();
							loginEventFragment.setResult(prizeImageURL, message);
							// Data is cleared before the dialog starts, so the same key is not
							// claimed twice.
							clearDataLoginReward();
							DialogActivity.startActivity(BaseActivity.getTopActivity(), loginEventFragment, true, false);
						}
					}


				} catch (Exception e) {
					e.printStackTrace();

				}

			}
		});
	}

	public void showLoginEvent(boolean close, Activity activity) {
		try {

			// Each of the three gates must pass; the logs record which values were missing.
			if (!isDataAD() || !VideoRewardUtil.isPreparedLogin(false) || !NetworkState.getIns().isNetworkConnected()) {
				DebugUtil.v("##LOGINBONUS## LoginEventManager isDataAD() " + giftBaseUrl);
				DebugUtil.v("##LOGINBONUS## LoginEventManager isDataAD() " + giftImgUrl);
				DebugUtil.v("##LOGINBONUS## LoginEventManager isDataAD() " + rewardkey);
				DebugUtil.v("##LOGINBONUS## LoginEventManager isDataAD() " + rewardInfoUrl);
				DebugUtil.v("##LOGINBONUS## LoginEventManager isPreparedLogin() " + VideoRewardUtil.isPreparedLogin(false));
				return;
			}


			LoginEventFragment loginEventFragment = new LoginEventFragment();
			// the popup's close declines the reward with this key
			LoginEventFragment.rewardkey = rewardkey;
			// Passes the close flag and the info image URL, with an empty string as the third
			// argument.
			loginEventFragment.setRewardPopup(close, rewardInfoUrl, "");
			// The request code lets the calling activity tell this popup's result apart in its
			// result callback.
			DialogActivity.startActivity( activity, loginEventFragment, true, false, RequestResultCode.AD_REWARD_POPUP);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showLoginEvent() {
		DebugUtil.v("##LOGINBONUS## LoginEventManager showLoginEvent()");
		try {

			Activity topActivity = BaseActivity.getTopActivity();
			// Skips the popup when there is no top activity or it is finishing.
			if (null == topActivity || (null != topActivity && topActivity.isFinishing())) {
				return;
			}
			showLoginEvent(false, BaseActivity.getTopActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	public int getCountRewardPopup() {
		// The shown-popup count is stored under rewardpopupcount in the setting.dat preferences.
		return PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "setting.dat").getInt("rewardpopupcount");
	}

	public void setCountRewardPopup(int count) {
		DebugUtil.v("##LOGINBONUS## LoginEventManager setCountRewardPopup("+count+")");
		PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "setting.dat").setInt("rewardpopupcount", count).save();
	}

	private long getIntervalRewardPopup() {
		return PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "setting.dat").getLong("rewardpopupinterval");
	}

	private void setIntervalTime(long time){
		PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "setting.dat")
				.setLong("rewardpopupinterval", time).save();
	}

	public void resetRewardPopupTimer() {
		// Stores the current time as the start of the next interval, so checkInterval counts from
		// now.
		setIntervalTime(System.currentTimeMillis());
	}

	public boolean checkInterval() {
		try {
			int countRewardPopup = getCountRewardPopup();

			// Requires a positive interval and a count below 500000.
			if (intervalRewardPopup > 0 && countRewardPopup < 500000) {

				long time = getIntervalRewardPopup();
				// A stored time of 0 means no start was recorded, so the popup is allowed at once.
				// Example: interval 60 and stored time T give true only once the current time
				// passes T + 60000 ms.
				return time == 0 ? true : System.currentTimeMillis() > (time + ((intervalRewardPopup) * 1000));
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while reading preferences is treated as not yet allowed.
			return false;
		}
	}




}
