/*
 * Shows the nickname of the account held by DrasaviaAccountManager and, on tap, logs in with that
 * account's stored id and token. Guests first confirm through LoginAlertFragment; that path then
 * checks purchase history and may ask for one more confirmation before smartLogin runs. smartLogin
 * writes the credentials into the login.dat preferences and calls the login-info API. Depending on
 * the reply it completes the login, restores the guest login, offers mail registration or asks for
 * consent to the terms. LoginActivity and the mail registration screen are both started with
 * request code 200, and onActivityResult forwards any RESULT_OK to this screen's caller.
 */
package jp.drasavia.plus.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.dialog.LoginAlertFragment;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.ToastUtil;

import org.json.JSONObject;

/**
 * Offers one-tap login with the account stored by DrasaviaAccountManager. It finishes with RESULT_OK
 * when the login completes here, or when a screen it launched returns RESULT_OK.
 */
public class SmartLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Receives the nicknamekey value of the stored account; stays as laid out when no account is
     * stored.
     */
    private TextView mNickName;
    /**
     * Link to other login methods, handled by this class's onClick, which opens LoginActivity.
     */
    private TextView mLoginLink;

    /**
     * Gets a working click handler only when getUserData returns a bundle.
     */
    private ImageView mButton;

    /**
     * When getUserData returns null, the nickname stays unset and the login button gets no
     * handler, so only the other-login link does anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_smartlogin);
        getSupportActionBar().setTitle(getResources().getString(R.string.easy_login_title));
        mNickName = (TextView) findViewById(R.id.nickname);
        mLoginLink = (TextView) findViewById(R.id.login_link);
        mButton = (ImageView) findViewById(R.id.login_button);
        mLoginLink.setOnClickListener(this);

        // Final because the anonymous listeners below capture it and use it later for smartLogin.
        final Bundle userdata = DrasaviaAccountManager.getInstance(getApplicationContext()).getUserData();
        if (userdata != null) {
            mNickName.setText(userdata.getString("nicknamekey"));
            mButton.setOnClickListener(this);
            // Login button handler: guests go through the account-change alert, while signed-in
            // users go straight to smartLogin.
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A false result from enableClickFastCheck drops the tap entirely: no login
                    // and no click log.
                    if (!DrasaviaUtil.enableClickFastCheck()) {
                        return;
                    }

                    // A guest session has to confirm the switch in LoginAlertFragment, shown
                    // through DialogActivity; its first button continues and its second closes
                    // this screen.
                    if (GlobalInfoUser.isGuest) {
                        DialogActivity.startActivity(SmartLoginActivity.this, LoginAlertFragment.newInstance("loginAlert").setCallbackListener(new LoginAlertFragment.CallbackListener() {
                            @Override
                            public void onBtn1() {
                                NClickUtil.nclick("tw.DialogChangeAccount.doneBT", "", "", "");
                                // Offline, only a short toast is shown, and the user stays on this
                                // screen until they tap again.
                                if (NetworkState.getIns().isNetworkConnected()) {
                                    // Only the result code and data.total of the purchase history
                                    // reply are read, to decide whether to show an extra warning
                                    // before switching.
                                    ApiUtil.getIns().getPurchasedHistoryInfo(1, 0, 1, new Api.IResponseListener() {
                                        @Override
                                        public void onComplete(String realUrl, final Object postParam) {
                                            try {
                                                org.json.JSONObject data = new org.json.JSONObject(realUrl);
                                                // A response without result 200 skips the
                                                // confirmation and goes straight to smartLogin.
                                                if (!data.has("result") || data.getInt("result") != 200) {
                                                    smartLogin(userdata);
                                                    return;
                                                }

                                                // For example, a total of 3 shows the
                                                // login_alert_login_confirm popup, and the login
                                                // waits for its confirm button, while a total of 0
                                                // logs in at once. If the data object is missing,
                                                // optJSONObject returns null, the chained call
                                                // throws, and the catch below still logs in.
                                                if (data.optJSONObject("data").optInt("total") > 0) {
                                                    PopupDialog.create(SmartLoginActivity.this)
                                                            .setContentText(R.string.login_alert_login_confirm)
                                                            .setButton(R.string.confirm, new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    smartLogin(userdata);
                                                                }
                                                            })
                                                            .show();
                                                } else {
                                                    smartLogin(userdata);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                smartLogin(userdata);
                                            }
                                        }

                                        @Override
                                        public void onError(ConnectState result, String apiName, String msg, Object postParam) {
                                            smartLogin(userdata);
                                        }
                                    });
                                } else {
                                    ToastUtil.showShort(R.string.popup_network_not_available);
                                }
                            }

                            @Override
                            public void onBtn2() {
                                // Cancelling closes this screen without setting a result.
                                NClickUtil.nclick("tw.DialogChangeAccount.cancelBT", "", "", "");
                                finish();
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onBtn3() {
                            }
                        }), false, false, 9);
                    } else {
                        smartLogin(userdata);
                    }
                    // Logged after either branch, so each accepted tap is counted, whether the
                    // user is a guest or not.
                    NClickUtil.nclick("tw.Login.plus", "", "", "");
                }
            });
        }
    }

    /**
     * Switches the app to the stored account. login.dat is marked as logged in with idkey and
     * tokenkey before the login-info request is made. Each outcome below then either keeps that
     * state through upGradeAccount or calls recoverGuestLoginFromFile.
     */
    private void smartLogin(final Bundle userdata) {
        NClickUtil.nclick("tw.smart.loginbtn", "", "", "");

        // Runs before login.dat is overwritten. recoverGuestLoginFromFile is the call the failure
        // branches below use to return to the guest login.
        LoginManager.instance.makeEncryptLoginFile();
        PreferenceManager.instance.pref("login.dat").setBoolean("islogin", true)
                .setString("neoid", userdata.getString("idkey"))
                .setString("token", userdata.getString("tokenkey"))
                .save();

        ApiUtil.getIns().getApplicationInfoAndLoginInfo(new Api.IResponseListener() {
            @Override
            public void onComplete(String realUrl, Object postParam) {
                try {
                    // getJSONObject throws when the reply has no data object, which ends in the
                    // catch and restores the guest login.
                    org.json.JSONObject data = new org.json.JSONObject(realUrl);
                    JSONObject result = data.getJSONObject("data");
                    // If neoIdNo is missing or empty, the stored account is removed and the guest
                    // login is restored, with no toast, and this screen stays open.
                    String regist = result.optString("neoIdNo");
                    if (TextUtils.isEmpty(regist)) {
                        //アカウントが見つからなかった場合の対処をする
                        DrasaviaAccountManager.getInstance(SmartLoginActivity.this).allremove();
                        LoginManager.instance.recoverGuestLoginFromFile();
                        return;
                    }
                    // userNeoID and userID are read from GlobalInfoUser, not from the reply parsed
                    // above.
                    if (TextUtils.isEmpty(GlobalInfoUser.userNeoID)) {
                        //スマート会員登録ではないのでエラー表記して封ずる
                        ToastUtil.show(R.string.toast_smartlogin_fail);
                        DrasaviaAccountManager.getInstance(getApplicationContext()).allremove();
                        // This branch shows a failure toast, deletes the stored account and closes
                        // the screen without setting a result.
                        finish();
                        LoginManager.instance.recoverGuestLoginFromFile();
                        return;
                    }
                    // The guest login is restored before the popup appears. OK opens mail
                    // registration, while cancel or dismiss only close the popup and leave this
                    // screen open.
                    if (TextUtils.isEmpty(GlobalInfoUser.userID)) {
                        //メールの登録が無い場合
                        LoginManager.instance.recoverGuestLoginFromFile();
                        PopupDialog.create(SmartLoginActivity.this)
                                .setEnableCancel(true, true, true)
                                .setContent(DrasaviaApplication.getIns().getResources().getString(R.string.smart_login_cation))
                                .setButtonCancle(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                })
                                .setButton(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // accessToken is read when OK is tapped, which is after
                                        // recoverGuestLoginFromFile has already run.
                                        startEmailRegistActivity(GlobalInfoUser.accessToken);
                                    }
                                })
                                .setDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {

                                    }
                                }).show();
                        return;
                    }

                    // The terms page loads in a WebView used as the popup content. The consent
                    // button sets isPolicyAgree before sending the agree request, so a dismiss
                    // that follows does not restore the guest login.
                    if (!DrasaviaState.isPolicyAgree) {
                        //利用規約未同意の場合
                        WebView webView = new WebView(SmartLoginActivity.this);
                        webView.loadUrl(GlobalInfoPath.getURLtoGuidePage());
                        PopupDialog.create(SmartLoginActivity.this)
                                .setContent(webView)
                                .setTitleText(R.string.terms_and_conditions)
                                .setEnableCancel(true, true, true)
                                .setButton(getResources().getString(R.string.consent), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DrasaviaState.isPolicyAgree = true;
                                        ApiUtil.getIns().getPolicyAgreeUrl(new Api.IResponseListener() {
                                            @Override
                                            public void onComplete(String realUrl, Object postParam) {
                                                // A successful agree request completes the login in
                                                // the same way as the direct success path below, and
                                                // then asks for the message count with no listener.
                                                ToastUtil.show(R.string.toast_login);
                                                LoginManager.instance.upGradeAccount();
                                                setResult(RESULT_OK);
                                                finish();
                                                ApiUtil.getIns().getMessageCountUrl(null);
                                            }

                                            @Override
                                            public void onError(ConnectState result, String apiName, String msg, Object postParam) {
                                                ToastUtil.show(apiName);
                                                DrasaviaState.isPolicyAgree = false;
                                                LoginManager.instance.recoverGuestLoginFromFile();
                                                finish();
                                            }
                                        });
                                    }
                                }).setButtonCancle(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Restores the guest login when the terms are declined.
                                LoginManager.instance.recoverGuestLoginFromFile();
                            }
                        }).setDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Any dismissal before consent is given restores the guest login,
                                // so closing the terms popup any other way also undoes the switch.
                                if (!DrasaviaState.isPolicyAgree) {
                                    LoginManager.instance.recoverGuestLoginFromFile();
                                }
                            }
                        }).show();
                        // Logged once the terms popup is on screen.
                        NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.TermsDialog);
                        return;
                    }

                    //問題無い
                    ToastUtil.show(R.string.toast_login);
                    LoginManager.instance.upGradeAccount();
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    LoginManager.instance.recoverGuestLoginFromFile();
                }
            }

            @Override
            public void onError(ConnectState connectState, String s, String s1, Object o) {
                LoginManager.instance.recoverGuestLoginFromFile();
            }
        });
    }

    /**
     * Builds the MailAuthActivity intent. The mail registration-and-approval URL is URL-encoded as
     * UTF-8 and passed with the access token to getSmartLoginEmailRegist, giving WEB_URL. UTF-8 is
     * a required Java charset, so the catch only logs.
     */
    private void startEmailRegistActivity(String accessToken) {
        try {
            Intent i = new Intent(SmartLoginActivity.this, MailAuthActivity.class);
            i.putExtra("WEB_TYPE", 2);
            i.putExtra("SMART_FLAG", "Y");

            String newsUrl = "";
            String encodeURL = URLEncoder.encode(GlobalInfoPath.mailRegistAndApprovalURLForStamrt(), "UTF-8");
            newsUrl = GlobalInfoPath.getSmartLoginEmailRegist(encodeURL, accessToken);

            i.putExtra("WEB_URL", newsUrl);
            // Uses request code 200, the same code as LoginActivity; onActivityResult does not
            // tell the two apart.
            this.startActivityForResult(i, 200);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logged on every resume, including each return from LoginActivity or MailAuthActivity.
        NClickUtil.lcs(this.getApplicationContext(), NClickUtil.LcsParamerter.EasyLogin);
    }

    @Override
    public void onClick(View v) {
        if (!DrasaviaUtil.enableClickFastCheck()) {
            return;
        }

        NClickUtil.nclick("tw.Login.other", "", "", "");
        Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
        intent.putExtra("ACTIVATE_MODE", 1);
        this.startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
