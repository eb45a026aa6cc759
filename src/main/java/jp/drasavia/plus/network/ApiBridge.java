/*
 * Inspects each JSON response body the network layer passes through its bridge hook and reacts to
 * server-wide signals before listeners see it. onBridge checks for a maintenance flag first and
 * stops there if it is set. Otherwise a result code of 200 opens the notification banner and
 * refreshes the access token, and 210 shows an error popup over the top activity. The two static
 * listeners store the application-info and login bodies into app-wide state on success and do
 * nothing on error.
 */
package jp.drasavia.plus.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.NotificationView;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.utils.ActivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiBridge implements Api.IBridgeListener{
	/**
	 * On success the raw body is stored as application info in DrasaviaState; errors are dropped
	 * without any action.
	 */
	public static Api.IResponseListener AppDataListener = new Api.IResponseListener() {
		@Override
		public void onError(ConnectState stat, String errorcode, String message,
				Object tag) {
		}
		@Override
		public void onComplete(String body, Object tag) {
			DrasaviaState.setApplicationInfo(body);
		}
	};

	/**
	 * Stores the raw login response body in GlobalInfoUser on success; errors are dropped.
	 */
	public static Api.IResponseListener LoginDataListener = new Api.IResponseListener() {
		@Override
		public void onError(ConnectState stat, String errorcode, String message, Object tag) {
		}
		@Override
		public void onComplete(String body, Object tag) {
			GlobalInfoUser.setLoginInfo(body);
		}
	};

	@Override
	public boolean onBridge(ArrayList<Api.IResponseListener> pendingList, String json,
			Object tag) {
		try{
			JSONObject jso = new JSONObject(json);
			if(takeMainte(jso)){ //メンテはここで弾く
				// The maintenance case is the only path that returns false.
				return false;
			}
			if (jso.has("result")){
				// getInt throws JSONException for a non-numeric result; the catch below only logs
				// it, so neither handler runs.
				switch (jso.getInt("result")) {
					case 200:
						takeNotification(jso);
						takeAccessToken(jso);
						break;
					case 210:
						showErrorPopup(jso);
						break;
					default:
						break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached for every non-maintenance body, including one whose JSON fails to parse.
		return true;
	}

	private boolean takeMainte(JSONObject json)  {
		// optString returns an empty string when the key is missing, so only an explicit "Y"
		// counts as maintenance.
		if(TextUtils.equals(json.optString("isMainte"), "Y")){
			 // When the top activity is already a DialogActivity, no maintenance screen is
			 // started, but the method still returns true and the response is still treated as
			 // maintenance.
			 if(BaseActivity.getTopActivity() instanceof DialogActivity){

		    }else{
		    	ActivityUtil.startActivityMainteScreen(json.optString("message", ""));
		    }
			return true;
		}

		return false;
	}

	private void takeNotification(JSONObject json){
		// optJSONObject returns null when "notify" holds a value that is not an object, so such a
		// response shows no banner.
		if(json.has("notify") && json.optJSONObject("notify") != null){
			JSONObject notify = json.optJSONObject("notify");

			String schemeText = notify.optString("scheme");
			String imgText = notify.optString("img");
			String typeText = notify.optString("type");
			String reloadpText = notify.optString("reloadp");
			String snoText = notify.optString("sno");
			String messageText = notify.optString("message");

			// Only scheme, img, message and sno are passed to the view; any missing field arrives
			// as an empty string.
			NotificationView.open(schemeText,imgText,messageText, snoText);
		}
	}

	private void takeAccessToken(JSONObject json) {
		try {
			// The stored token is replaced only when common.accessToken is present; otherwise the
			// previous token is kept.
			if(json.has("common")){
				if(json.getJSONObject("common").has("accessToken")){
					String accessToken = json.getJSONObject("common").getString("accessToken");
					GlobalInfoUser.setAccessToken(accessToken);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showErrorPopup(JSONObject json) {
		try{
			String mess = null;
			// Falls back to the localized generic error text when the response carries no message.
			if(json.has("message")){

				mess = json.getString("message");
			}else{
				mess = DrasaviaApplication.getIns().getString(R.string.popup_response_error);
			}
			final String message = mess;
			// When no activity exists, no popup is shown.
			if(BaseActivity.hasActivity()){
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Posting to a Handler on the main looper runs dialog creation on the UI
						// thread, whatever thread onBridge was called on. The top activity is
						// looked up when the post runs, not when the response arrived.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								PopupDialog.create(BaseActivity.getTopActivity())
										.setEnableCancel(true, true, false)
										.setContent(message)
										.setButton(R.string.ok).show();
							}
						});
					}
				}).start();
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
