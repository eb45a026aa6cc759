/*
 * Email login screen that also offers a social login, registration and a mail registration screen.
 * The ACTIVATE_MODE extra decides how the screen ends: cancel mode shows a popup that finishes it,
 * and result mode returns RESULT_OK with action_type LOGIN_ACTION after a successful login.
 * startLogin validates and URL-encodes the input, then calls login. For guests it first goes
 * through a confirmation dialog and a purchase history check. login sends the credentials and, in
 * result mode, completes the login either directly or after a terms dialog and a policy-agree
 * request.
 */
package jp.drasavia.plus.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.singular.sdk.Singular;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.activity.validate.EmailValidater;
import jp.drasavia.plus.ui.activity.validate.PasswordValidater;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.dialog.LoginAlertFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.utils.SystemUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values for the ACTIVATE_MODE extra. Only FORRESULT makes login's callback set a result and
     * finish. CANCEL shows a popup that ends the screen as soon as the view is built.
     */
    public static final int ACTIVITY_START_NORESPONSE   = 0;
    public static final int ACTIVITY_START_FORRESULT    = 1;
    public static final int ACTIVITY_START_CANCEL       = 2;


    /**
     * Set from the launching intent in onCreate, so it is fixed for the life of the activity.
     */
    private int mActiveMode = ACTIVITY_START_NORESPONSE;
    /**
     * 99 means no position was passed. Only other values are copied back into the result intent.
     */
    private int mCurrentPosition = 99;

    private EditText mEmailEditText;
    private EditText mPassEditText;
    private LinearLayout mFaceBookButton;
    private TextView mLoginButton;
    private ImageView mRegButton;
    private LinearLayout mRegButtonArea;
    private TextView mRegisterMailButton;

    /**
     * Both fields hold the URL-encoded credentials once startLogin passes validation. login reads
     * them, so they must be set before it is called.
     */
    private String mEmailString;
    private String mPassString;

    /**
     * Set in initView. hideSoftInput and the validation popups depend on it.
     */
    private InputMethodManager imm;

    private boolean onceFlg = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mActiveMode = intent.getIntExtra("ACTIVATE_MODE", ACTIVITY_START_NORESPONSE);
        mCurrentPosition = intent.getIntExtra("CURRENT_POSITION", 99);
        // mActiveMode must be read before initView, because initView checks it for cancel mode.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.LoginMail);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard for both fields. Depends on initView having set imm and the two edit
        // texts.
        hideSoftInput();
    }

    public void hideSoftInput(){
        imm.hideSoftInputFromWindow(mEmailEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mPassEditText.getWindowToken(), 0);
    }

    private void initView() {
        setContentView(R.layout.setting_login);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(this.getResources().getString(R.string.pages_login));
        toolbar.setTitleTextColor(this.getResources().getColor(R.color.g_30));

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back);
        actionBar.setDisplayHomeAsUpEnabled(true);

        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);


        mEmailEditText = (EditText)findViewById(R.id.login_email_edit);
        mEmailEditText.addTextChangedListener(new EmailValidater.EmailTextWatcher());
        mEmailEditText.setFilters(EmailValidater.inputfilters);

        mPassEditText = (EditText)findViewById(R.id.login_password_edit);
        mPassEditText.setFilters(PasswordValidater.inputfilters);
        mPassEditText.addTextChangedListener(new PasswordValidater.PasswordTextWatcher());
        mFaceBookButton = (LinearLayout)findViewById(R.id.facebook_button);
        mFaceBookButton.setOnClickListener(this);
        mLoginButton = (TextView)findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(this);
        mRegButton = (ImageView)findViewById(R.id.reg_button);
        mRegButton.setOnClickListener(this);
        mRegButtonArea = (LinearLayout)findViewById(R.id.reg_button_area);
        // Only guests see the registration entry, and onClick checks isGuest again before starting
        // registration.
        mRegButtonArea.setVisibility(GlobalInfoUser.isGuest ? View.VISIBLE : View.GONE);
        mRegisterMailButton = (TextView)findViewById(R.id.register_mail_text);
        mRegisterMailButton.setOnClickListener(this);
        mPassEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME Go key on the password field runs the same path as the login button.
                // Returning false leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    startLogin();
                }
                return false;
            }
        });

        // In cancel mode the popup cannot be cancelled. Its OK button and its dismissal both
        // finish the activity.
        if(mActiveMode == ACTIVITY_START_CANCEL) {
            PopupDialog.create(this)
            .setContentText(R.string.popup_add_account_cancel)
            .enableCancleButton(false)
            .setButton(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            })
            .setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            })
            .show();
        }
    }

    private void startLogin() {
        // The checks run in a fixed order and stop at the first failure. The popup for that
        // failure focuses the field in question and forces the keyboard open when it is dismissed.
        mEmailString = mEmailEditText.getText().toString();
        mPassString = mPassEditText.getText().toString();

        if(Utility.isEmpty(mEmailString)) {
            PopupDialog.create(this)
            .setEnableCancel(true, true, false)
            .setContentText(R.string.temp_empty_email)
            .setButton(R.string.ok)
            .setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mEmailEditText.requestFocus();
                    imm.showSoftInput(mEmailEditText, InputMethodManager.SHOW_FORCED);
                    imm.showSoftInputFromInputMethod(mEmailEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                }
            })
            .show();
            return;
        }

        if(Utility.isEmpty(mPassString)) {
            PopupDialog.create(this)
            .setEnableCancel(true, true, false)
            .setContentText(R.string.temp_empty_password)
            .setButton(R.string.ok)
            .setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mPassEditText.requestFocus();
                    imm.showSoftInput(mPassEditText, InputMethodManager.SHOW_FORCED);
                    imm.showSoftInputFromInputMethod(mPassEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                }
            })
            .show();
            return;
        }

        // The length is checked on the raw text, before encoding. Example: "abc12345" has 8
        // characters and passes, while "abc1234" has 7 and gets the short-password popup.
        if(mPassString.length() < 8) {
            PopupDialog.create(this)
            .setEnableCancel(true, true, false)
            .setContentText(R.string.short_password)
            .setButton(R.string.ok)
            .setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mPassEditText.requestFocus();
                    imm.showSoftInput(mPassEditText, InputMethodManager.SHOW_FORCED);
                    imm.showSoftInputFromInputMethod(mPassEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                }
            })
            .show();

            return;
        }

        // The format check comes after both emptiness checks, so an empty email always gets the
        // empty-email popup instead.
        if(!SystemUtil.emailValidator(mEmailString)) {
            PopupDialog.create(this)
            .setEnableCancel(true, true, false)
            .setContentText(R.string.temp_invalid_email)
            .setButton(R.string.ok)
            .setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mEmailEditText.requestFocus();
                    imm.showSoftInput(mEmailEditText, InputMethodManager.SHOW_FORCED);
                    imm.showSoftInputFromInputMethod(mEmailEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                }
            })
            .show();
            return;
        }

        try {
            mEmailString = URLEncoder.encode(mEmailString, "utf-8");
            mPassString = URLEncoder.encode(mPassString, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Guests must confirm an account change in a dialog before login runs. Cancelling or
        // closing it only logs the click.
        if(GlobalInfoUser.isGuest){
            DialogActivity.startActivity(this, LoginAlertFragment.newInstance("loginAlert").setCallbackListener(new LoginAlertFragment.CallbackListener() {
                @Override
                public void onBtn1() {
                    // 完了ボタン
                    NClickUtil.nclick("tw.DialogChangeAccount.doneBT", "", "", "");
                    // An error from the purchase history request still goes on to login, so a
                    // failed check never blocks the user.
                    ApiUtil.getIns().getPurchasedHistoryInfo(1, 0, 1, new Api.IResponseListener() {
                        @Override
                        public void onError(ConnectState state, String url, String result,
                                Object bindData) {
                            login();
                        }
                        @Override
                        public void onComplete(String result, Object bindData) {
                            try{
                                JSONObject json = new JSONObject(result);
                                // With result 200 and data.total above 0, one more confirmation
                                // popup must be accepted before login. A total of 0 logs in at
                                // once. A JSON parsing exception falls back to login in the catch
                                // below.
                                if(json.has("result") && json.getInt("result") == 200){
                                    JSONObject data = json.optJSONObject("data");
                                    if(data.optInt("total") > 0){
                                        PopupDialog.create(LoginActivity.this)
                                            .setContentText(R.string.login_alert_login_confirm)
                                            .setButton(R.string.confirm, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    LoginActivity.this.login();
                                                }
                                            }).show();
                                    }else{
                                        LoginActivity.this.login();
                                    }
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                                LoginActivity.this.login();
                            }
                        }
                    });
                }
                @Override
                public void onBtn2() {
                    // キャンセルボタン
                    NClickUtil.nclick("tw.DialogChangeAccount.cancelBT", "", "", "");
                }
                @Override
                public void onBtn3() { }
                @Override
                public void onCancel() {
                    // ×ボタン
                    NClickUtil.nclick("tw.DialogChangeAccount.closeBT", "", "", "");
                }
            }), false, false, 9);
        } else {
            // Users who are not guests skip the confirmation dialog and log in at once.
            login();
        }
    }



    private void login(){
        // Only onComplete has a body. The success handling below does anything only when the
        // activity was started in result mode.
        ApiUtil.getIns().setLogin(mEmailString, mPassString, new Api.IResponseListener() {
            @Override
            public void onError(ConnectState errorType, String response,
                    String errorMessage, Object bindData) {
            }
            @Override
            public void onComplete(String response, Object bindData) {
                // Posted to the UI thread because it creates a WebView, shows dialogs and toasts,
                // and finishes the activity.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(mActiveMode == ACTIVITY_START_FORRESULT) {
                            // When the policy is not yet agreed, a dialog shows the guide page in
                            // a WebView. Only its consent button, through the policy-agree
                            // request, completes the login.
                            if(!DrasaviaState.isPolicyAgree){
                                WebView wv = new WebView(LoginActivity.this);
                                wv.loadUrl(GlobalInfoPath.getURLtoGuidePage());
                                PopupDialog.create(LoginActivity.this)
                                .setContent(wv)
                                .setTitleText(R.string.terms_and_conditions)
                                .setEnableCancel(true, true, true)
                                .setButton(LoginActivity.this.getResources().getString(R.string.consent), new View.OnClickListener(){
                                    public void onClick(View v) {
                                        ApiUtil.getIns().getPolicyAgreeUrl(new Api.IResponseListener() {
                                            @Override
                                            public void onError(ConnectState errorType, String response,
                                                    String errorMessage, Object bindData) {
                                            }
                                            @Override
                                            public void onComplete(String response, Object bindData) {
                                                // Sets the flag so that a later login takes the
                                                // direct branch without the terms dialog.
                                                DrasaviaState.isPolicyAgree = true;
                                                ToastUtil.show(R.string.toast_login);
                                                DrasaviaAccountManager.getInstance(getApplicationContext()).registAccount();
                                                if(mCurrentPosition != 99) {
                                                    // These extras go on this activity's own starting
                                                    // intent, which setResult below returns as data.
                                                    getIntent().putExtra("CURRENT_POSITION", mCurrentPosition);
                                                }

                                                // The activity's own starting intent, with the added
                                                // extras, is returned as the result data.
                                                getIntent().putExtra("action_type", "LOGIN_ACTION");
                                                LoginActivity.this.setResult(Activity.RESULT_OK, getIntent());
                                                Singular.unsetCustomUserId();
                                                // Clears any earlier custom user id and sets it to
                                                // the current user number.
                                                Singular.setCustomUserId(String.valueOf(GlobalInfoUser.userNo));
                                                // finish only schedules the activity's end, so the
                                                // message count request and the account upgrade
                                                // below still run.
                                                finish();
                                                ApiUtil.getIns().getMessageCountUrl(null);
                                                LoginManager.instance.upGradeAccount();
                                            }
                                        });
                                    }
                                })
                                .setButtonCancle(new View.OnClickListener() {
                                    public void onClick(View v) {
                                    }
                                })
                                .setDismissListener(new DialogInterface.OnDismissListener() {
                                    public void onDismiss(DialogInterface dialog) {
                                        if(!DrasaviaState.isPolicyAgree){
                                        }
                                    }
                                }).show();
                            } else {
                                // When the policy is already agreed, the login completes at once
                                // with the same steps as the consent path, plus the registration
                                // event log.
                                ToastUtil.show(R.string.toast_login);
                                DrasaviaAccountManager.getInstance(getApplicationContext()).registAccount();
                                if(mCurrentPosition != 99) {
                                    // Puts CURRENT_POSITION back only when the caller supplied one
                                    // (any value other than 99).
                                    getIntent().putExtra("CURRENT_POSITION", mCurrentPosition);
                                }

                                getIntent().putExtra("action_type", "LOGIN_ACTION");
                                LoginActivity.this.setResult(Activity.RESULT_OK, getIntent());
                                LoginManager.instance.upGradeAccount();
                                faceBookCustomeLog();
                                Singular.unsetCustomUserId();
                                Singular.setCustomUserId(String.valueOf(GlobalInfoUser.userNo));
                                finish();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Logs a completed-registration app event with the registration method set to "email". Any
     * exception is caught and printed, so logging never interrupts the login.
     */
    public void faceBookCustomeLog() {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "email");
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startRegistration() {
        Intent intent = new Intent(this, RegistrationActivity.class);
        // Request code 30 is one of the codes that onActivityResult treats as a possible finished
        // login.
        startActivityForResult(intent, 30);
    }

    private void startRegisterMailActivity() {
        ActivityUtil.startActivity(this, PasswordConfirmActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DebugUtil.v("【onActivityResult】", requestCode, resultCode, mActiveMode);

        // On RESULT_OK from request code 30, 31, 32 or 3, a LOGIN_ACTION result is passed on only
        // when the user is now logged in and this screen runs in result mode. Otherwise the screen
        // stays open.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 30 ||
                    requestCode == 31 ||
                    requestCode == 32 ||
                    requestCode == 3) {
                if(DrasaviaState.isLogin != true || mActiveMode != ACTIVITY_START_FORRESULT){
                    return;
                }
                // A new, empty intent is used here, unlike login's path, so CURRENT_POSITION is
                // not passed on.
                Intent intent = new Intent();
                intent.putExtra("action_type", "LOGIN_ACTION");
                this.setResult(Activity.RESULT_OK ,intent);
                this.finish();
            }
        }else if(resultCode == Activity.RESULT_CANCELED){
            // A cancelled return from request code 31 that carries data sends the same intent on
            // to ModifyPersonInfoActivity under code 32. That activity's OK result is then handled
            // by the branch above.
            if(requestCode == 31 && data != null) {
                data.setClass(this, ModifyPersonInfoActivity.class);
                startActivityForResult(data, 32);
            }
        }
    }

    private void startEmailRegistActivity(String email) {
        try {
            Intent intent = new Intent(this, MailAuthActivity.class);
            intent.putExtra("WEB_TYPE", 2);
            intent.putExtra("SMART_FLAG", "Y");
            intent.putExtra("WEB_URL", GlobalInfoPath.getSmartLoginEmailRegist(URLEncoder.encode(GlobalInfoPath.mailRegistAndApprovalURLForStamrt(), "UTF-8"), email));
            startActivityForResult(intent, 200);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        // Taps rejected by the fast-click check are dropped before anything is logged or started.
        if(!DrasaviaUtil.enableClickFastCheck()) return;

        switch(v.getId()) {

            case R.id.login_button:
                NClickUtil.nclick("tw.Login.mail", "", "", "");
                startLogin();
                break;

            case R.id.facebook_button:
                NClickUtil.nclick("tw.Login.fb", "", "", "");
                startFaceBook();
                break;

            case R.id.reg_button:
                if(!GlobalInfoUser.isGuest){
                    return;
                }
                NClickUtil.nclick("tw.regit", "", "", "");
                startRegistration();
                break;

            case R.id.register_mail_text:
                startRegisterMailActivity();
                break;
        }
    }

    private void startFaceBook() {
        // Guests confirm through the same alert dialog as the email login, but without the
        // purchase history check. Users who are not guests go straight to the social login.
        if(GlobalInfoUser.isGuest){
            DialogActivity.startActivity(LoginActivity.this, LoginAlertFragment.newInstance("loginAlert").setCallbackListener(new LoginAlertFragment.CallbackListener() {
                @Override
                public void onBtn1() {
                    facebook();
                    NClickUtil.nclick("tw.DialogChangeAccount.doneBT", "", "", "");
                }

                @Override
                public void onBtn2() {
                    NClickUtil.nclick("tw.DialogChangeAccount.cancelBT", "", "", "");
                }

                @Override
                public void onBtn3() { }

                @Override
                public void onCancel() {
                    NClickUtil.nclick("tw.DialogChangeAccount.closeBT", "", "", "");
                }

            }), false, false);
        }else{
            facebook();
        }
    }

    private void facebook(){
        // Request code 31 sends the result to onActivityResult, which finishes on success or, on
        // cancel with data, goes on to the personal info screen.
        ActivityUtil.startFacbookActivity(this, 31);
    }

    @SuppressWarnings("unused")
    private void facebookFromGuest(){
        ActivityUtil.startFacbookFromGuestActivity(this, 31);
    }
}
