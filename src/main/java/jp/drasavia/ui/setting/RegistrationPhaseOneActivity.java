/*
 * First registration step: it collects an email and password, validates them, URL-encodes them and
 * hands them to RegistrationPhaseTwoActivity. It also offers login with an existing account and an
 * SNS login, each started for a result under its own request code (34 login, 35 SNS, 36 phase two,
 * 32 profile customization). onActivityResult closes this screen with RESULT_OK when one of those
 * flows returns OK while AppConfig.isLogin is set. An SNS reply that comes back canceled, or with
 * code 2, and carries data is forwarded to ModifyPersonInfoCustomizeActivity.
 */
package jp.drasavia.ui.setting;
import jp.drasavia.plus.ui.setting.FacebookLoginActivity;
import jp.drasavia.plus.ui.setting.LoginActivity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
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

import jp.drasavia.core.AppConfig;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.manager.AppPrefs.AnalyticsLogger;
import jp.drasavia.plus.ui.activity.validate.EmailValidater;
import jp.drasavia.plus.ui.activity.validate.PasswordValidater;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.util.ButtonLogger;
import jp.drasavia.util.DisplayUtil2;
import jp.drasavia.utils.SystemUtil;
import jp.drasavia.util.FacebookButtonBinder;
import jp.drasavia.util.Navigator;
import jp.drasavia.util.StringUtil;
import jp.drasavia.util.TrackingLogger;

import tw.drasavia.R;

public class RegistrationPhaseOneActivity
extends BaseActivity
implements View.OnClickListener
{
  private EditText emailInput;
  private EditText passwordInput;
  private TextView birthText;
  private String birthDate;
  private TextView registerButton;
  private TextView abandonButton;
  private RelativeLayout progressBar;
  private InputMethodManager inputMethodManager;
  private LinearLayout drasaviaLoginButton;
  private RelativeLayout facebookButton;
  
  /**
   * Request code 36. Phase two reads NEXTREG_EMAIL and NEXTREG_PWD in its onCreate.
   */
  private void openPhaseTwo(String email, String password)
  {
    Intent intent = new Intent(this, RegistrationPhaseTwoActivity.class);
    intent.putExtra("NEXTREG_EMAIL", email);
    intent.putExtra("NEXTREG_PWD", password);
    startActivityForResult(intent, 36);
  }
  
  /**
   * Runs the checks in order, empty first and then format, and only the first failure shows a
   * dialog. Dismissing that dialog puts focus back on the email box and forces the keyboard open.
   * Returns true only when both checks pass.
   */
  private boolean validateEmail(String email)
  {
    boolean b = false;
    
    if (StringUtil.isEmpty(email))
    {
      DialogBuilder.create(this).setOptions(true, true, false).setMessage(R.string.temp_empty_email).setPositiveButton(R.string.ok).setOnDismissListener(new DialogInterface.OnDismissListener(){
        public void onDismiss(DialogInterface dialog)
        {
          emailInput.requestFocus();
          inputMethodManager.showSoftInput(emailInput, InputMethodManager.SHOW_FORCED);
          inputMethodManager.showSoftInputFromInputMethod(emailInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
        }
      }).show();
    }
    else if (!SystemUtil.emailValidator(email))
    {
      DialogBuilder.create(this).setOptions(true, true, false).setMessage(R.string.temp_invalid_email).setPositiveButton(R.string.ok).setOnDismissListener(new DialogInterface.OnDismissListener(){
        public void onDismiss(DialogInterface dialog)
        {
          emailInput.requestFocus();
          inputMethodManager.showSoftInput(emailInput, InputMethodManager.SHOW_FORCED);
          inputMethodManager.showSoftInputFromInputMethod(emailInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
        }
      }).show();
    }
    else
    {
      b = true;
    }

    return b;
  }
  
  /**
   * Runs four checks in order: empty, invalid content, common rule, pattern rule. Only the first
   * failure is shown. The last two share the same password_validation_common message, so the user
   * cannot tell them apart.
   */
  private boolean validatePassword(String password)
  {
    boolean b = false;

    if (StringUtil.isEmpty(password))
    {
      DialogBuilder.create(this).setOptions(true, true, false).setMessage(R.string.temp_empty_password).setPositiveButton(R.string.ok).setOnDismissListener(new DialogInterface.OnDismissListener(){
        public void onDismiss(DialogInterface dialog)
        {
          passwordInput.requestFocus();
          inputMethodManager.showSoftInput(passwordInput, InputMethodManager.SHOW_FORCED);
          inputMethodManager.showSoftInputFromInputMethod(passwordInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
        }
      }).show();
    }
    else if (StringUtil.isInvalidPasswordContent(password))
    {
      DialogBuilder.create(this).setOptions(true, true, false).setMessage(R.string.password_validation_content).setPositiveButton(R.string.ok).setOnDismissListener(new DialogInterface.OnDismissListener(){
        public void onDismiss(DialogInterface dialog)
        {
          passwordInput.requestFocus();
          inputMethodManager.showSoftInput(passwordInput, InputMethodManager.SHOW_FORCED);
          inputMethodManager.showSoftInputFromInputMethod(passwordInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
        }
      }).show();
    }
    else if (StringUtil.failsPasswordRule(password))
    {
      DialogBuilder.create(this).setOptions(true, true, false).setMessage(R.string.password_validation_common).setPositiveButton(R.string.ok).setOnDismissListener(new DialogInterface.OnDismissListener(){
        public void onDismiss(DialogInterface dialog)
        {
          passwordInput.requestFocus();
          inputMethodManager.showSoftInput(passwordInput, InputMethodManager.SHOW_FORCED);
          inputMethodManager.showSoftInputFromInputMethod(passwordInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
        }
      }).show();
    }
    else if (StringUtil.failsPasswordPatternRule(password))
    {
      DialogBuilder.create(this).setOptions(true, true, false).setMessage(R.string.password_validation_common).setPositiveButton(R.string.ok).setOnDismissListener(new DialogInterface.OnDismissListener(){
        public void onDismiss(DialogInterface dialog)
        {
          passwordInput.requestFocus();
          inputMethodManager.showSoftInput(passwordInput, InputMethodManager.SHOW_FORCED);
          inputMethodManager.showSoftInputFromInputMethod(passwordInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
        }
      }).show();
    }
    else
    {
      b = true;
    }

    return b;
  }
  
  private int dialogMode = 0;
  /**
   * DatePicker months are zero-based, hence month + 1. The label gets year/month/day with slashes,
   * and birthDate gets the same parts joined with no separator.
   */
  private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener(){
    public void onDateSet(DatePicker picker, int year, int month, int day)
    {
      birthText.setText(year + "/" + DisplayUtil2.padZero(month + 1) + "/" + DisplayUtil2.padZero(day));
      birthDate = year + DisplayUtil2.padZero(month + 1) + DisplayUtil2.padZero(day);
    }
  };
  
  private void initViews()
  {
    // "input_method" is the value of Context.INPUT_METHOD_SERVICE. The manager is fetched first
    // because the validation dialogs use it on dismiss.
    this.inputMethodManager = (InputMethodManager) getSystemService("input_method");
    setContentView(R.layout.setting_registration_phase1_tw);
    
    this.facebookButton = (RelativeLayout) findViewById(R.id.facebook_button);
    FacebookButtonBinder.bind(this, this.facebookButton);
    
    this.drasaviaLoginButton = (LinearLayout) findViewById(R.id.drasavia_login_button);
    FacebookButtonBinder.bind(this, this.drasaviaLoginButton);
    
    this.emailInput = ((EditText) findViewById(R.id.email_input_box));
    // The filters and watchers restrict what can be typed. The full checks still run at submit
    // time in validateEmail and validatePassword.
    this.emailInput.setFilters(EmailValidater.inputfilters);
    this.emailInput.addTextChangedListener(new EmailValidater.EmailTextWatcher());
    
    this.passwordInput = ((EditText) findViewById(R.id.password_input_box));
    this.passwordInput.setFilters(PasswordValidater.inputfilters);
    this.passwordInput.addTextChangedListener(new PasswordValidater.PasswordTextWatcher());
    
    this.registerButton = ((TextView) findViewById(R.id.reg_button));
    FacebookButtonBinder.bind(this, this.registerButton);
    
    this.abandonButton = ((TextView) findViewById(R.id.abandon_button));
    // Only the abandon button is wired directly. The other buttons go through
    // FacebookButtonBinder, and onClick routes all of them by view id.
    this.abandonButton.setOnClickListener(this);
    
    this.progressBar = ((RelativeLayout) findViewById(R.id.login_ProgressBar));
  }
  
  private void submitForm(){
    String drasaviaAccount = this.emailInput.getText().toString(); //email
    String password = this.passwordInput.getText().toString();
    
    // The short-circuit skips the password check when the email fails, so at most one error dialog
    // appears per submit.
    if (!validateEmail(drasaviaAccount) || !validatePassword(password)) {
      return;
    }
    
    try {
      String encodedAccount = URLEncoder.encode(drasaviaAccount, "utf-8");
      String encodedPassword = URLEncoder.encode(password, "utf-8");
      // Both values are replaced only after both encodings succeed, so phase two never gets one
      // encoded value and one raw value.
      drasaviaAccount = encodedAccount;
      password = encodedPassword;
    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    
    openPhaseTwo(drasaviaAccount, password);
  }
  
  private void openLogin(){
    Intent intent = new Intent(this, LoginActivity.class);
    // Opens login with ACTIVATE_MODE 1 under request code 34. Its OK result closes this screen
    // only if AppConfig.isLogin is set by then.
    intent.putExtra("ACTIVATE_MODE", 1);
    startActivityForResult(intent, 34);
  }
  
  private void openFacebookLogin(){
    Intent intent = new Intent();
    intent.setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
    
    // Request code 35. Both the OK and the canceled replies are handled in onActivityResult.
    intent = new Intent(this, FacebookLoginActivity.class);
    startActivityForResult(intent, 35);
  }
  
  /**
   * Uses the decor view's token, so the keyboard closes whichever field has focus. It is called
   * from onDestroy.
   */
  public void hideKeyboard(){
    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data){
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      // An OK result from login, SNS, phase two or profile customization closes this screen only
      // once AppConfig.isLogin is true. Otherwise the user stays here. For example, phase two's
      // back press returns OK while not logged in, which leaves this screen open.
      if (((requestCode == 34) || (requestCode == 32) || (requestCode == 35) || (requestCode == 36)) && (AppConfig.isLogin)) {
        setResult(RESULT_OK);
        finish();
      }
    }else{
      // A canceled result (0) or code 2 from the SNS flow with data is passed on.
      if (((resultCode == RESULT_CANCELED) || (resultCode == 2)) && 
          (requestCode == 35) && (data != null)){
        // Reuses the returned intent, extras included, and retargets it to the profile
        // customization screen. That screen's OK result comes back as request 32 and is handled by
        // the branch above.
        data.setClass(this, ModifyPersonInfoCustomizeActivity.class);
        startActivityForResult(data, 32);
      }
    }
  }
  
  /**
   * The abandon button reports RESULT_OK to the caller even though nothing was registered.
   */
  public void onClick(View view){
    int i = view.getId();
    if (i == R.id.drasavia_login_button){
      TrackingLogger.trackEvent("tw.Other.Login", "", "", "");
      openLogin();
    }else if (i == R.id.abandon_button){
      setResult(RESULT_OK);
      finish();
    }else if (i == R.id.reg_button){
      ButtonLogger.logClick("account.regist.comfirm.button");
      submitForm();
    }else if (i == R.id.facebook_button){
      openFacebookLogin();
    }else if (i == R.id.btn_guide){
      Navigator.openWebPage(this, ServerUrls.getGuideUrl(), 0);
    }else if (i == R.id.btn_policy){
      Navigator.openWebPage(this, ServerUrls.getPolicyUrl(), 1);
    }
  }
  
  protected void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    initViews();
  }
  
  /**
   * Calendar.get(1) is Calendar.YEAR, so the picker opens on January 1 of the year twenty years
   * before the current one. Only id 0 builds a dialog; any other id returns null.
   */
  protected Dialog onCreateDialog(int id){
    Calendar calendar = Calendar.getInstance();
    int i = calendar.get(1) - 20;
    Dialog dialog = null;
    switch (id) {
      case 0: 
        dialog = new DatePickerDialog(this, this.dateSetListener, i, 0, 1);
    }
    return dialog;
  }
  
  protected void onDestroy(){
    super.onDestroy();
    hideKeyboard();
  }
  
  /**
   * Logs the event, then pauses the calling thread for 200 ms before the default menu handling. An
   * interrupt only prints the stack trace.
   */
  public boolean onOptionsItemSelected(MenuItem menuItem){
    AnalyticsLogger.log("tutorialviewupdate");
    try
    {
      Thread.sleep(200L);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    return super.onOptionsItemSelected(menuItem);
  }
}
