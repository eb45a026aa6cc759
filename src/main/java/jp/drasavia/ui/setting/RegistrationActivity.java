/*
 * Collects an email, password, nickname, sex and birth date to create an account, and also offers
 * a Facebook sign-in path. initViews builds the form, its input helpers and the sex choice dialog;
 * the birth date comes from a date picker managed through showDialog and onCreateDialog. The
 * dialog callbacks store their choices in sexCode and birthDate, which submitRegistration reads.
 * submitRegistration checks the fields in a fixed order, stops at the first gap with a dialog that
 * moves focus back, then URL-encodes the text fields and calls AccountApi.register. Results from
 * the Facebook and profile screens arrive in onActivityResult, which closes this screen with
 * RESULT_OK once the user is logged in.
 */
package jp.drasavia.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import jp.drasavia.analytics.AccountApi;
import jp.drasavia.analytics.ButtonLogger;
import jp.drasavia.analytics.DisplayUtil2;
import jp.drasavia.analytics.EmailValidator;
import jp.drasavia.analytics.FacebookButtonBinder;
import jp.drasavia.analytics.Navigator;
import jp.drasavia.analytics.StringUtil;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.core.ApiCallbacks.ApiCallback;
import jp.drasavia.ui.activity.input.EmailInputHelper;
import jp.drasavia.ui.activity.input.NicknameInputHelper;
import jp.drasavia.ui.activity.input.PasswordInputHelper;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.view.DrasaviaCheckBox;

import tw.drasavia.R;

public class RegistrationActivity extends BaseActivity implements View.OnClickListener {
    private EditText emailInput;
    private EditText passwordInput;
    private EditText nicknameInput;
    private TextView sexText;
    private TextView birthText;
    private RelativeLayout sexLayout;
    private RelativeLayout birthLayout;
    private DrasaviaCheckBox mailCheckBox;
    /**
     * Stays null until the date picker reports a choice. It then holds year, month and day joined
     * as digits, the form validateBirth checks and register receives.
     */
    private String birthDate;
    private TextView registerButton;
    private TextView guideButton;
    private TextView policyButton;
    private RelativeLayout loginProgress;
    private InputMethodManager inputMethodManager;
    private String[] sexItems;
    private AlertDialog sexDialog;
    private LinearLayout facebookButton;
    /**
     * 0 means no choice yet and makes submitRegistration show the missing-sex dialog. The sex
     * dialog sets it to 1 or 2.
     */
    private int sexCode = 0;
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        // DatePicker months are zero-based, so one is added: picking November gives month 10,
        // which is shown and stored as 11. The label separates the parts with slashes, while
        // birthDate joins them with no separator.
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            birthText.setText(year + "/" + DisplayUtil2.twoDigits(month + 1) + "/" + DisplayUtil2.twoDigits(dayOfMonth));
            birthDate = year +""+ DisplayUtil2.twoDigits(month + 1) +""+ DisplayUtil2.twoDigits(dayOfMonth);
        }
    };

    /**
     * Runs once from onCreate. It builds the form, wires the click listeners and creates the sex
     * dialog ahead of time.
     */
    private void initViews() {
        setTitleResource(R.string.pages_regist);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Every findViewById below depends on the layout set here, so the lookups must stay after
        // this call.
        setContentView(R.layout.setting_registration);
        facebookButton = (LinearLayout) findViewById(R.id.facebook_button);
        FacebookButtonBinder.bind(this, facebookButton);
        emailInput = (EditText) findViewById(R.id.email_input_box);
        // The email and password boxes get both input filters and text watchers from helper
        // classes; the nickname box gets only a watcher.
        emailInput.setFilters(EmailInputHelper.EmailFilters);
        emailInput.addTextChangedListener(new EmailInputHelper.EmailTextWatcher());
        passwordInput = (EditText) findViewById(R.id.password_input_box);
        passwordInput.setFilters(PasswordInputHelper.PasswordFilters);
        passwordInput.addTextChangedListener(new PasswordInputHelper.PasswordTextWatcher());
        nicknameInput = (EditText) findViewById(R.id.nickname_input_box);
        nicknameInput.addTextChangedListener(new NicknameInputHelper.NicknameTextWatcher());
        sexText = (TextView) findViewById(R.id.sex_input_box);
        sexLayout = (RelativeLayout) findViewById(R.id.sex_input_layout);
        sexLayout.setOnClickListener(this);
        // The dialog lists the strings from sex_item_array, and each row's index maps to a
        // sexCode.
        sexItems = getResources().getStringArray(R.array.sex_item_array);
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setItems(sexItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Row 0 gives sexCode 1, sent as "M", and row 1 gives 2, sent as "F". Any further
                // row in the array would change neither the code nor the label.
                switch(whichButton) {
                    case 0:
                        sexCode = 1;
                        sexText.setText(sexItems[whichButton]+"");
                        break;
                    case 1:
                        sexCode = 2;
                        sexText.setText(sexItems[whichButton]+"");
                        break;
                }
            }
        });
        // Created once and reused each time the sex row is tapped.
        sexDialog = ad.create();
        birthLayout = (RelativeLayout) findViewById(R.id.birth_input_layout);
        birthLayout.setOnClickListener(this);
        birthText = (TextView) findViewById(R.id.birth_input_box);
        registerButton = (TextView) findViewById(R.id.reg_button);
        registerButton.setOnClickListener(this);
        guideButton = (TextView) findViewById(R.id.btn_guide);
        guideButton.setOnClickListener(this);
        policyButton = (TextView) findViewById(R.id.btn_policy);
        policyButton.setOnClickListener(this);
        loginProgress = (RelativeLayout) findViewById(R.id.login_ProgressBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All form setup happens in initViews, including setContentView.
        initViews();
    }

    @Override
    public void onClick(View v) {
        // The sex and birth entries open the same dialogs whether the row layout or its text box
        // reports the click.
        int viewID = v.getId();
        if(viewID == R.id.reg_button) {
            ButtonLogger.log("account.regist.comfirm.button");
            submitRegistration();
        } else if(viewID == R.id.facebook_button) {
            loginWithFacebook();
        } else if(viewID == R.id.twitter_button) {
            loginWithTwitter();
        } else if(viewID == R.id.sex_input_layout) {
            sexDialog.show();
        } else if(viewID == R.id.sex_input_box) {
            sexDialog.show();
        } else if(viewID == R.id.birth_input_layout) {
            // Id 0 is the managed dialog built in onCreateDialog. The activity creates it on first
            // use and shows the same instance afterwards, so the picker reopens on the last date
            // chosen.
            showDialog(0);
        } else if(viewID == R.id.birth_input_box) {
            showDialog(0);
        } else if(viewID == R.id.btn_guide) {
            Navigator.open(this, ServerUrls.getGuideUrl(), 0);
        } else if(viewID == R.id.btn_policy) {
            Navigator.open(this, ServerUrls.getPolicyUrl(), 1);
        } else if(viewID == R.id.mailmagazine_layout) {
            mailCheckBox.toggle();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // The picker opens on 1 January of the year twenty years before the current one: with
        // current year Y it starts at Y−20, month 0 (January), day 1.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 20;
        switch(id) {
            case 0:
                dialog = new DatePickerDialog(this, dateListener, year, 0, 1);
                break;
        }
        return dialog;
    }

    /**
     * Returns true only when the email is non-empty and EmailValidator accepts it. Otherwise it
     * shows a dialog and returns false at once; focus returns to the email box, with the keyboard
     * forced open, only when that dialog is dismissed.
     */
    private boolean validateEmail(String email) {
        boolean isValid = false;
        if(StringUtil.isEmpty((Object) email)) {
            DialogBuilder.with((Context) this)
                .setOptions(true, true, false)
                .setMessage(R.string.temp_empty_email)
                .setPositiveButton(R.string.ok)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        emailInput.requestFocus();
                        inputMethodManager.showSoftInput(emailInput, InputMethodManager.SHOW_FORCED);
                        inputMethodManager.showSoftInputFromInputMethod(emailInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                    }
                })
                .show();
        } else if(!EmailValidator.isValid(email)) {
            DialogBuilder.with((Context) this)
                .setOptions(true, true, false)
                .setMessage(R.string.temp_invalid_email)
                .setPositiveButton(R.string.ok)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        emailInput.requestFocus();
                        inputMethodManager.showSoftInput(emailInput, InputMethodManager.SHOW_FORCED);
                        inputMethodManager.showSoftInputFromInputMethod(emailInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                    }
                })
                .show();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Only emptiness is checked here. On dismissal the password box takes focus and the keyboard
     * is forced open.
     */
    private boolean validatePassword(String password) {
        boolean isValid = false;
        if(StringUtil.isEmpty((Object) password)) {
            DialogBuilder.with((Context) this)
                .setOptions(true, true, false)
                .setMessage(R.string.temp_empty_password)
                .setPositiveButton(R.string.ok)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        passwordInput.requestFocus();
                        birthText.setCursorVisible(true);
                        inputMethodManager.showSoftInput(passwordInput, InputMethodManager.SHOW_FORCED);
                        inputMethodManager.showSoftInputFromInputMethod(passwordInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                    }
                })
                .show();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Only emptiness is checked. On dismissal the nickname box takes focus and the keyboard is
     * forced open.
     */
    private boolean validateNickname(String nickname) {
        boolean isValid = false;
        if(StringUtil.isEmpty((Object) nickname)) {
            DialogBuilder.with((Context) this)
                .setOptions(true, true, false)
                .setMessage(R.string.temp_empty_nickname)
                .setPositiveButton(R.string.ok)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        nicknameInput.requestFocus();
                        inputMethodManager.showSoftInput(nicknameInput, InputMethodManager.SHOW_FORCED);
                        inputMethodManager.showSoftInputFromInputMethod(nicknameInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                    }
                })
                .show();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * The parameter receives birthDate, which is null until a date is picked. Dismissing the
     * dialog moves focus to the birth text.
     */
    private boolean validateBirth(String password) {
        boolean isValid = false;
        if(StringUtil.isEmpty((Object) password)) {
            DialogBuilder.with((Context) this)
                .setOptions(true, true, false)
                .setMessage(R.string.temp_empty_birth)
                .setPositiveButton(R.string.ok)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        birthText.requestFocus();
                        inputMethodManager.showSoftInput(birthText, InputMethodManager.SHOW_FORCED);
                        inputMethodManager.showSoftInputFromInputMethod(birthText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                    }
                })
                .show();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Shown by submitRegistration while sexCode is still 0. Dismissing it moves focus to the birth
     * text box.
     */
    private void showEmptySexDialog() {
        DialogBuilder.with((Context) this)
            .setOptions(true, true, false)
            .setMessage(R.string.temp_empty_sex)
            .setPositiveButton(R.string.ok)
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    birthText.requestFocus();
                    inputMethodManager.showSoftInput(birthText, InputMethodManager.SHOW_FORCED);
                    inputMethodManager.showSoftInputFromInputMethod(birthText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                }
            })
            .show();
    }

    /**
     * Validation stops at the first failing field: the && chain skips later checks once one
     * returns false, so at most one dialog appears per tap. The order is email, password,
     * nickname, then sex, then birth date.
     */
    private void submitRegistration() {
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        String nickname = nicknameInput.getText().toString();
        // Taken from the picker's digits-only value and sent to register without URL encoding,
        // like sex.
        String birth = birthDate;
        String sex = "";
        if(validateEmail(email) && validatePassword(password) && validateNickname(nickname)) {
            if(sexCode == 0) {
                showEmptySexDialog();
            } else {
                if(sexCode == 1) {
                    sex = "M";
                } else if(sexCode == 2) {
                    sex = "F";
                }
                if(validateBirth(birth)) {
                    try {
                        email = URLEncoder.encode(email, "utf-8");
                        password = URLEncoder.encode(password, "utf-8");
                        nickname = URLEncoder.encode(nickname, "utf-8");
                    } catch(UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Shown before the call and hidden again in either callback.
                    loginProgress.setVisibility(View.VISIBLE);
                    AccountApi.register(email, password, sex, birth, nickname, new ApiCallback() {
                        @Override
                        public void onSuccess() {
                            // Both callbacks post their work through runOnUiThread, so view
                            // changes run on the UI thread whichever thread AccountApi answers on.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(loginProgress != null) {
                                        loginProgress.setVisibility(View.GONE);
                                        // The account cache is cleared before the completion
                                        // dialog, which is shown as a fragment with an empty tag.
                                        AccountApi.clearCache();
                                        RegistrationCompleteDialog.create().show(getSupportFragmentManager(), "");
                                    }
                                }
                            });
                        }
                        @Override
                        public void onError(String message) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the progress view is hidden and the message is
                                    // shown in a dialog.
                                    loginProgress.setVisibility(View.GONE);
                                    new AlertDialog.Builder(RegistrationActivity.this).setMessage(message).setPositiveButton(R.string.ok, null).show();
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    private void loginWithFacebook() {
        Intent fba = new Intent();
        fba.setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
        // FacebookLoginActivity is started with request code 31. onActivityResult either closes
        // this screen on success or forwards the returned data to the profile screen.
        startActivityForResult(new Intent(this, FacebookLoginActivity.class), 31);
    }

    private void loginWithTwitter() {
    }

    public void hideKeyboard() {
        // Hides any soft keyboard attached to this window. It uses the decor view's token, so no
        // particular field needs focus.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getWindow().getDecorView();
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK, requests 30, 31 and 32 all end the same way: if AppConfig.isLoggedIn is
        // set, this screen reports RESULT_OK to its caller and finishes; otherwise it stays open.
        if(resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case 30:
                case 31:
                case 32:
                    if(AppConfig.isLoggedIn) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    break;
            }
        } else if(resultCode == Activity.RESULT_CANCELED || resultCode == 2) {
            switch(requestCode) {
                case 31:
                    if(data != null) {
                        // The intent returned by the Facebook screen is reused with its extras,
                        // and only its target class is changed, so
                        // ModifyPersonInfoCustomizeActivity receives whatever that screen put in
                        // it. Its result comes back here as request 32.
                        data.setClass(this, ModifyPersonInfoCustomizeActivity.class);
                        startActivityForResult(data, 32);
                    }
                    break;
                // Under these result codes, requests 30 and 32 are ignored and the form stays
                // open.
                case 30:
                    break;
                case 32:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and closes any soft keyboard the form left open in this
        // window.
        hideKeyboard();
    }
}
