/*
 * Offers a one-tap login with the account AccountManager already holds, and a link to the full
 * login screen as the other path. The tap copies the stored id and token into "login.dat" and asks
 * AccountApi for the user's info. The session is kept only if a user id comes back; otherwise
 * resetLoginState blanks those entries. A RESULT_OK from either path is passed to the caller
 * before the screen closes.
 */
package jp.drasavia.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.account.AccountManager;
import jp.drasavia.analytics.AccountApi;
import jp.drasavia.analytics.DisplayUtil;
import jp.drasavia.analytics.ToastUtil;
import jp.drasavia.analytics.TrackingLogger;
import jp.drasavia.data.Preferences.DeviceStorage;
import jp.drasavia.core.ApiCallbacks.ApiCallback;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.UserInfo;
import jp.drasavia.ui.common.base.BaseActivity;

import tw.drasavia.R;

public class SmartLoginActivity extends BaseActivity implements View.OnClickListener{

	private TextView nicknameView;
	private TextView loginLinkView;
	private ImageView loginButton;

	/**
	 * Any successful result is forwarded and closes this screen; this includes LoginActivity's
	 * result under request code 100.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if(DisplayUtil.checkConnection()){
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			intent.putExtra("ACTIVATE_MODE", 1);
			startActivityForResult(intent, 100);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_smartlogin);
		getSupportActionBar().setTitle(getResources().getString(R.string.login));
		nicknameView = (TextView)findViewById(R.id.nickname);

		loginLinkView = (TextView)findViewById(R.id.login_link);
		loginButton = (ImageView)findViewById(R.id.login_button);

		loginLinkView.setOnClickListener(this);

		// With no stored account, the nickname stays blank and the login button gets no listener.
		final Bundle accountInfo = AccountManager.getInstance(getApplicationContext()).getAccountInfo();
		if(accountInfo != null){
			nicknameView.setText(accountInfo.getString("nicknamekey"));
			loginButton.setOnClickListener(this);
			// This replaces the listener set just above, so a button tap runs the smart login
			// rather than onClick.
			loginButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if(DisplayUtil.checkConnection()){
						DeviceStorage.open("login.dat")
						.put("islogin", true)
						.put("neoid", accountInfo.getString("idkey"))
						.put("token", accountInfo.getString("tokenkey"))
						.commit();
						AccountApi.loadUserInfo(new ApiCallback() {
							@Override
							public void onComplete() {
								
								// An empty user id after loading means the login failed: the
								// session entries are reset, the saved account is cleared, and the
								// screen closes without setting a result.
								if(TextUtils.isEmpty(UserInfo.userId)){
									ToastUtil.show(R.string.toast_smartlogin_fail);
									resetLoginState();
									AccountManager.getInstance(getApplicationContext()).clear();
									finish();	
								}
								else{
									// On success the activity sets AppConfig.justLoggedIn, sends
									// account event 1 and returns RESULT_OK.
									AppConfig.justLoggedIn = true;
									ToastUtil.show(R.string.toast_login);
									TrackingLogger.sendAccountEvent(1, "", "");
									setResult(RESULT_OK);
									finish();	
								}
							}
							@Override
							public void onError(String errorMsg) {
								// On error the screen stays open and the values written above
								// are reset in login.dat.
								resetLoginState();
								super.onError(errorMsg);
							}
						}, true);
					}
				}
			});
		}
	}

	/**
	 * Reverses the three entries written at the start of the smart login.
	 */
	private void resetLoginState(){
		DeviceStorage.open("login.dat")
		.put("islogin", false)
		.put("neoid", "")
		.put("token", "")
		.commit();
	}
}
