/*
 * Shows and edits the signed-in user's account settings: user number, mail and password rows, mail
 * magazine switch, social account links and logout. onCreate builds the views and renders them
 * from the static fields in AppConfig and UserInfo. onStart then fetches fresh user info and
 * renders again on success. Results from the link and mail-register screens, sent back by request
 * code, trigger another render. Link, unlink and logout calls go through AccountApi with callbacks
 * that update the screen or finish it. Every render reads the shared static state instead of
 * keeping its own copy.
 */
package jp.drasavia.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.drasavia.core.ApiCallbacks.ApiCallback;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.core.UserInfo;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.ButtonLogger;
import jp.drasavia.util.DisplayUtil;
import jp.drasavia.util.Navigator;
import jp.drasavia.util.ToastUtil;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.view.DrasaviaCheckBox;

import tw.drasavia.R;

public class AccountSettingActivity extends BaseActivity implements
        View.OnClickListener, DrasaviaCheckBox.CheckedChangeListener {
    private ImageView deleteTwitterButton;// twitterの登録解除
    private TextView registerTwitterButton;// twitterの登録
    private TextView twitterIdText;// twitterのユーザID

    private ImageView deleteFacebookButton;// facebookの登録解除
    private TextView registerFacebookButton;// facebookの登録
    private TextView facebookIdText;// facebookのユーザID

    private RelativeLayout loginServerButton;// サーバーログインボタン
    private LinearLayout serverLoginLayout;// サーバーログインレイアウト
    private LinearLayout loginServerLayout;// サーバーログインしている時のレイアウト
    private DrasaviaCheckBox mailMagazineSwitch;// メールマガジン
    private TextView logoutButton;

    private RelativeLayout mailLayout;// サーバーログインしている時のメールレイアウト
    private RelativeLayout passwordLayout;// サーバーログインしている時のパスワードレイアウト
    private RelativeLayout mailRegistLayout;
    private RelativeLayout loadingProgressBar;// ログアウト中に表示するプログレスバー
    private TextView emailText;// メールアドレステキスト
    private TextView passwordText;// パスワードテキスト

    private TextView userNumberText;// ユーザ番号
    private TextView mailRegistText;// メール登録テキスト

    private void initViews() {
        // initViews must run before refreshAccountInfo or updateSnsStatus, since those dereference
        // the view fields assigned here.
        setPageName(R.string.pages_accountsetting);
        setContentView(R.layout.setting_account);
        // ユーザ番号
        userNumberText = (TextView) findViewById(R.id.textview_usernumber);
        // Twitter登録解除
        deleteTwitterButton = (ImageView) findViewById(R.id.twitter_delete_button);
        deleteTwitterButton.setOnClickListener(this);
        // Twitter登録
        registerTwitterButton = (TextView) findViewById(R.id.twitter_register_button);
        registerTwitterButton.setOnClickListener(this);
        // TwitterユザID
        twitterIdText = (TextView) findViewById(R.id.twitter_id_text);
        // Facebook登録解除
        deleteFacebookButton = (ImageView) findViewById(R.id.facebook_delete_button);
        deleteFacebookButton.setOnClickListener(this);
        // Facebook登録
        registerFacebookButton = (TextView) findViewById(R.id.facebook_register_button);
        registerFacebookButton.setOnClickListener(this);
        // FacebookユーザID
        facebookIdText = (TextView) findViewById(R.id.facebook_id_text);
        // サーバーログイン
        serverLoginLayout = (LinearLayout) findViewById(R.id.server_login_layout);
        loginServerLayout = (LinearLayout) findViewById(R.id.login_server_layout);
        // サーバーログイン
        loginServerButton = (RelativeLayout) findViewById(R.id.login_server_button);
        loginServerButton.setOnClickListener(this);
        // MAIL変更
        mailLayout = (RelativeLayout) findViewById(R.id.mail_layout);
        mailLayout.setOnClickListener(this);
        // PW変更
        passwordLayout = (RelativeLayout) findViewById(R.id.password_layout);
        passwordLayout.setOnClickListener(this);
        // メールマガジン有無
        mailMagazineSwitch = (DrasaviaCheckBox) findViewById(R.id.mailmagazine_switch);
        // The switch reports changes to onCheckChanged below, which only warns when the network is
        // down and does not send the new value anywhere.
        mailMagazineSwitch.setOncheckListener(this);
        // メールテキスト
        emailText = (TextView) findViewById(R.id.email_text);
        // パスワードテキスト
        passwordText = (TextView) findViewById(R.id.password_text);
        // メール登録
        mailRegistText = (TextView) findViewById(R.id.mail_regist);
        // ログアウト
        logoutButton = (TextView) findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(this);
        // メール登録
        mailRegistLayout = (RelativeLayout) findViewById(R.id.mail_regist_layout);
        // This row and the mail-registered label take turns on screen; refreshAccountInfo decides
        // which one shows based on the mail auth flag.
        mailRegistLayout.setOnClickListener(this);
        // ログアウト中に表示するプログレスバー
        loadingProgressBar = (RelativeLayout) findViewById(R.id.LoadingProgressBar);

    }

    // SNS更新
    private void updateSnsStatus() {

        // 「登録」ボタン
        registerTwitterButton.setVisibility(AppConfig.isTwitterLinked ? View.INVISIBLE : View.VISIBLE);
        // 「削除」ボタン
        deleteTwitterButton.setVisibility(AppConfig.isTwitterLinked ? View.VISIBLE : View.INVISIBLE);
        // 第三者アプリ情報
        twitterIdText.setText(AppConfig.isTwitterLinked ? UserInfo.twitterName : "Twitter");
        // 連携済み
        twitterIdText.setVisibility(AppConfig.isTwitterLinked ? View.VISIBLE : View.INVISIBLE);
        // 「登録」ボタン
        registerFacebookButton.setVisibility(AppConfig.isFacebookLinked ? View.INVISIBLE
                : View.VISIBLE);
        // 「削除」ボタン
        deleteFacebookButton.setVisibility(AppConfig.isFacebookLinked ? View.VISIBLE
                : View.INVISIBLE);
        // 第三者アプリ情報
        facebookIdText.setText(AppConfig.isFacebookLinked ? UserInfo.facebookName : "Facebook");
        // 連携済み
        facebookIdText.setVisibility(AppConfig.isFacebookLinked ? View.VISIBLE
                : View.INVISIBLE);
    }

    /**
     * Twitter 解除
     */
    private void cancelTwitterLink() {

        // The boolean picks the service: false here for Twitter, true in cancelFacebookLink for
        // Facebook.
        AccountApi.unlinkSns(false, new ApiCallback() {

            @Override
            public void onSuccess() {
                // Redraws both link rows from the AppConfig link flags and shows a completion
                // toast.
                updateSnsStatus();
                ToastUtil.show(R.string.acount_setting_sns_cancel_complete);
            }

            @Override
            public void onFailure(String errorMessageID) {
                // Failure handling is left to ApiCallback's default behaviour; the link rows are
                // not redrawn.
                super.onFailure(errorMessageID);
            }
        });

    }

    /**
     * Facebook 解除
     */
    private void cancelFacebookLink() {

        AccountApi.unlinkSns(true, new ApiCallback() {

            @Override
            public void onSuccess() {
                updateSnsStatus();
                ToastUtil.show(R.string.acount_setting_sns_cancel_complete);
            }

            @Override
            public void onFailure(String errorMessageID) {
                super.onFailure(errorMessageID);
            }
        });
    }

    // サーバログアウト
    private void logout() {
        // The spinner appears at once and the logout request is sent 2000 ms later; the Handler is
        // created during a click, so it posts to the UI thread.
        loadingProgressBar.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                requestLogout();
            }
        }, 2000);
    }

    private void requestLogout() {
        AccountApi.logout(new ApiCallback() {
            @Override
            public void onSuccess() {
                // UI work is posted with runOnUiThread so it runs on the UI thread whichever
                // thread delivers the callback.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (loadingProgressBar != null)
                            loadingProgressBar.setVisibility(View.INVISIBLE);
                        // The result is set before finish so the caller receives RESULT_OK.
                        setResult(Activity.RESULT_OK);
                        finish();
                        ToastUtil.show(R.string.toast_logout);
                    }
                });
            }

            @Override
            public void onFailure(String errorMessageID) {

                // On failure only the spinner is hidden; the screen stays open and no message is
                // shown here.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (loadingProgressBar != null) {
                            loadingProgressBar.setVisibility(View.INVISIBLE);
                        }

                    }
                });
            }
        });
    }

    /*
     * ユザ情報更新
     */
    public void refreshAccountInfo() {
        // When the user is not logged in nothing is rendered, and the views keep whatever the
        // layout or an earlier call left in them.
        if (AppConfig.isLoggedIn) {
            // Concatenating with an empty string gives setText a String whatever type userNo has.
            userNumberText.setText("" + UserInfo.userNo);

            // Only the exact string "Y" checks the switch; "N", any other value and null all leave
            // it unchecked.
            if ("Y".equals(UserInfo.mailMagazineFlag)) {
                mailMagazineSwitch.setCheckedState(true, false);
            } else {
                mailMagazineSwitch.setCheckedState(false, false);
            }
            // Email
            if (AppConfig.isServerLogin) {
                // With a server login the sign-in layout is swapped for the logged-in layout with
                // mail and password rows; without one, the else branch swaps them back.
                serverLoginLayout.setVisibility(View.GONE);
                loginServerLayout.setVisibility(View.VISIBLE);
                String user_mailaddress = UserInfo.mailAddress;
                emailText.setText(user_mailaddress);
                // A fixed mask is shown, so the real password is never placed in the view.
                passwordText.setText("********");
                // "N" shows the register row and "Y" shows the registered label; any other value,
                // including null, leaves both views as they were.
                if ("N".equals(UserInfo.mailAuthFlag)) {

                    mailRegistText.setVisibility(View.GONE);
                    mailRegistLayout.setVisibility(View.VISIBLE);

                } else if ("Y".equals(UserInfo.mailAuthFlag)) {

                    mailRegistText.setText(getResources().getString(
                            R.string.setting_regist_ok));
                    mailRegistText.setTextColor(getResources().getColor(
                            R.color.mail_regist_ok));
                    mailRegistText.setVisibility(View.VISIBLE);
                    mailRegistLayout.setVisibility(View.GONE);

                }

            } else {
                serverLoginLayout.setVisibility(View.VISIBLE);
                loginServerLayout.setVisibility(View.GONE);

            }

            // Social link rows are redrawn only on the logged-in path.
            updateSnsStatus();
        }
    }

    // show toast when the network is not available
    @Override
    public void onCheckChanged(boolean isCheck) {
        // Whether or not the network is up, the switch's checked state is left as the user set it.
        if (!AppConfig.isNetworkAvailable())
            ToastUtil.show(R.string.popup_network_not_available);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the one passed to linkTwitter and linkFacebook in onClick, and 2
        // matches the mail register web view; 2 and 3 both re-render the whole account section.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                updateSnsStatus();
            } else if (requestCode == 2) {
                // MailAuth 登録完了場合に、refreshAccountInfo呼ぶ
                refreshAccountInfo();
            } else if (requestCode == 3) {
                refreshAccountInfo();
            }
        } else {
            // A non-OK result with code 100 is silent. Any other non-OK result for request 1 shows
            // the link-failed toast; for example RESULT_CANCELED (0) with request 1 shows it.
            if (resultCode != 100) {
                if (requestCode == 1) {
                    ToastUtil.showWithDuration(R.string.acount_setting_sns_failed,
                            Toast.LENGTH_LONG);
                    return;
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // A click is acted on only when checkClickInterval(1000) returns true; otherwise it is
        // dropped.
        if (DisplayUtil.checkClickInterval(1000)) {
            int id = v.getId();
            if (id == R.id.login_server_button) {
                // Login and mail change both open MailAuthActivity with WEB_TYPE 2. Mail change
                // also sets MAIL_CHANGE to 1. Neither is started for a result, so returning from
                // them re-renders only through onStart.
                Intent inLogin = new Intent(this, MailAuthActivity.class);
                inLogin.putExtra("WEB_TYPE", 2);
                inLogin.putExtra("WEB_URL",
                        ServerUrls.buildUrl(ServerUrls.getLoginUrl()));
                startActivity(inLogin);
            } else if (id == R.id.mail_layout) {
                Intent inAuth = new Intent(this, MailAuthActivity.class);
                inAuth.putExtra("WEB_TYPE", 2);
                inAuth.putExtra("MAIL_CHANGE", 1);
                inAuth.putExtra("WEB_URL",
                        ServerUrls.buildUrl(ServerUrls.getMailChangeUrl()));
                startActivity(inAuth);
            } else if (id == R.id.password_layout) {
                Navigator.startActivity(this, PasswordSettingActivity.class);
            } else if (id == R.id.twitter_delete_button) {
                ButtonLogger.log("account.tw.delete.button");
                // Twitter 解除
                cancelTwitterLink();
            } else if (id == R.id.twitter_register_button) {
                // Linking is started with request code 1, which onActivityResult uses to redraw
                // the link rows or show the failure toast.
                ButtonLogger.log("account.tw.register.button");
                // Twitter 登録
                AccountApi.linkTwitter(this, 1);
            } else if (id == R.id.facebook_delete_button) {
                ButtonLogger.log("account.fb.delete.button");
                // Facebook 解除
                cancelFacebookLink();
            } else if (id == R.id.facebook_register_button) {
                ButtonLogger.log("account.fb.register.button");
                // Facebook 登録
                AccountApi.linkFacebook(this, 1);
            } else if (id == R.id.logout_button) {
                ButtonLogger.log("account.logout.button");
                logout();
            } else if (id == R.id.mail_regist_layout) {
                // Request code 2 makes onActivityResult call refreshAccountInfo when the page
                // returns RESULT_OK.
                Navigator.openWebViewForResult(this, ServerUrls.getMailRegisterUrl(), 2);
                ButtonLogger.log("account.mail.register.button");
            } else if (id == R.id.mailmagazine_layout) {
                mailMagazineSwitch.toggle();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        // The first render uses the cached static user data; onStart soon fetches fresh data and
        // renders again.
        refreshAccountInfo();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs every time the screen becomes visible, including on return from the login and
        // mail screens, so those changes show up here.
        AccountApi.fetchUserInfo(new ApiCallback() {

            @Override
            public void onSuccess() {
                refreshAccountInfo();
                // Rendering happens before syncUserInfo, so the screen reflects the fetched data
                // right away.
                AccountApi.syncUserInfo();
            }

            @Override
            public void onFailure(String errorMessageID) {
                // 認証エラーの場合はログアウトする
                if (errorMessageID.equals("401")) {
                    // A "401" error signs the user out, with an empty success handler, so the
                    // screen is not redrawn or closed here.
                    AccountApi.logout(new ApiCallback() {
                        @Override
                        public void onSuccess() {

                        }
                    });
                }

            }
        });
    }
}
