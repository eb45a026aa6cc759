/*
 * Second registration step: it takes the already encoded email and password from the intent,
 * collects a nickname, birth date and sex, and calls AccountApi.register. Success hides the
 * progress overlay, calls finishRegistration and shows RegistrationCompleteDialog. Failure only
 * hides the overlay. Pressing back returns RESULT_OK with the email and password under umail and
 * upwd. onCreate also takes any pending referral code from AppConfig and clears it.
 */
package jp.drasavia.ui.setting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.plus.ui.activity.validate.NickNameValidater;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.DisplayUtil2;
import jp.drasavia.util.FacebookButtonBinder;
import jp.drasavia.util.Logger;
import jp.drasavia.util.Navigator;
import jp.drasavia.util.StringUtil;

import tw.drasavia.R;

public class RegistrationPhaseTwoActivity
extends BaseActivity
implements View.OnClickListener
{
  private EditText nicknameInput;
  private TextView birthText;
  private TextView manButton;
  private TextView womanButton;
  private String birthDate;
  private TextView registerButton;
  private RelativeLayout progressBar;
  private AlertDialog sexDialog;
  private InputMethodManager inputMethodManager;
  private int dialogMode = 0;
  private String referralCode = "";
  private boolean autoFill = true;
  private TextView guideButton;
  private TextView policyButton;  
  /**
   * 0 means no choice, 1 maps to "M" and 2 maps to "F" in submitForm. selectSex is the only method
   * that sets it.
   */
  private int selectedSex = 0;
  /**
   * Both already hold URL-encoded values from phase one and go to register unchanged.
   */
  private String email = "";
  private String password = "";
  
  private boolean validateNickname(String nickname)
  {
    boolean b = false;
    if (StringUtil.isEmpty(nickname))
    {
      DialogBuilder.create(this).setOptions(true, true, false).setMessage(R.string.temp_empty_nickname).setPositiveButton(R.string.ok).setOnDismissListener(new DialogInterface.OnDismissListener(){
        public void onDismiss(DialogInterface dialog)
        {
          nicknameInput.requestFocus();
          inputMethodManager.showSoftInput(nicknameInput, InputMethodManager.SHOW_FORCED);
          inputMethodManager.showSoftInputFromInputMethod(nicknameInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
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
   * birthDate is set only by the date picker listener, so this check passes only after the user
   * has picked a date. Dismissing the dialog does nothing further.
   */
  private boolean validateBirth(String birth)
  {
    boolean b = false;
    if (StringUtil.isEmpty(birth))
    {
      DialogBuilder.create(this).setOptions(true, true, false).setMessage(R.string.temp_empty_birth).setPositiveButton(R.string.ok).setOnDismissListener(new DialogInterface.OnDismissListener(){
        public void onDismiss(DialogInterface dialog) {}
      }).show();
    }
    else
    {
      b = true;
    }
    return b;
  }
  
  private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener(){
    public void onDateSet(DatePicker picker, int year, int month, int day) {
      birthText.setText(year + "/" + DisplayUtil2.padZero(month + 1) + "/" + DisplayUtil2.padZero(day));
      // The color change marks the label as holding a chosen value rather than its placeholder.
      birthText.setTextColor(getResources().getColor(R.color.text_color_01));
      birthDate = year + DisplayUtil2.padZero(month + 1) + DisplayUtil2.padZero(day);
    }
  };
  
  private void initViews()
  {
    this.inputMethodManager = (InputMethodManager) getSystemService("input_method");
    setContentView(R.layout.setting_registration_phase2_tw);
    
    this.nicknameInput = ((EditText) findViewById(R.id.nickname_input_box));
    this.nicknameInput.addTextChangedListener(new NickNameValidater.NickNameTextWatcher());
    
    this.birthText = ((TextView) findViewById(R.id.birth_input_box));
    this.birthText.setOnClickListener(this);
    
    this.manButton = ((TextView) findViewById(R.id.man_button));
    this.manButton.setOnClickListener(this);
    
    this.womanButton = ((TextView) findViewById(R.id.woman_button));
    this.womanButton.setOnClickListener(this);
    // Starts with neither button highlighted, so the user has to choose. It must run after both
    // buttons are found.
    selectSex(0);
    
    this.registerButton = ((TextView) findViewById(R.id.reg_button));
    FacebookButtonBinder.bind(this, this.registerButton);
    
    this.guideButton = ((TextView) findViewById(R.id.btn_guide));
    this.guideButton.setOnClickListener(this);
    this.policyButton = ((TextView) findViewById(R.id.btn_policy));
    this.policyButton.setOnClickListener(this);
    
    this.progressBar = ((RelativeLayout) findViewById(R.id.login_ProgressBar));
  }
  
  private void submitForm() {
    String userEmail = this.email;  //email
    String userPassword = this.password;
    String nickname  = this.nicknameInput.getText().toString();
    String birth = this.birthDate;
    String sex = "";
    
    // The checks run in order (nickname, birth, then sex), and the first failure shows its dialog
    // and stops the submit.
    if (!validateNickname(nickname) || !validateBirth(birth)) {
      return;
    }
    
    if (this.selectedSex == 0)
    {
      showSexRequiredDialog();
      return;
    }
    
    if (this.selectedSex == 1) {
      sex = "M";
    }
    else if (this.selectedSex == 2) {
      sex = "F";
    }
    
    try
    {
      // Only the nickname is encoded here. The email and password were encoded in phase one, and
      // encoding them again would double-encode them. If encoding fails, the raw nickname is sent.
      String encodedNickname = URLEncoder.encode(nickname, "utf-8");
      nickname = encodedNickname;
    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    
    // The overlay stays visible until either callback hides it. Both callbacks post their UI work
    // through runOnUiThread.
    this.progressBar.setVisibility(View.VISIBLE);
    AccountApi.register(userEmail, userPassword, sex, birth, nickname, new ApiCallbacks.ApiCallback(){
      @Override
      public void onSuccess(){
        runOnUiThread(new Runnable(){
          public void run(){
            if (progressBar != null){
              progressBar.setVisibility(View.GONE);
              // finishRegistration runs before the completion dialog is shown.
              AccountApi.finishRegistration();
              RegistrationCompleteDialog.newInstance().show(getSupportFragmentManager(), "");
            }
          }
        });
      }
      
      @Override
      public void onFailure(String message){
        runOnUiThread(new Runnable(){
          public void run(){
            progressBar.setVisibility(View.GONE);
          }
        });
      }
    });
  }
  
  private void showSexRequiredDialog()
  {
    DialogBuilder.create(this).setOptions(true, true, false).setMessage(R.string.temp_empty_sex).setPositiveButton(R.string.ok).setOnDismissListener(new DialogInterface.OnDismissListener(){
      public void onDismiss(DialogInterface dialog) {}
    }).show();
  }
  
  public void hideKeyboard()
  {
    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
  }
  
  /**
   * Highlights the chosen button and greys the other. Values other than 0, 1 and 2 change nothing.
   */
  public void selectSex(int sex){
    if (sex == 0) {
      this.manButton.setBackgroundResource(R.drawable.tutorial_btn_bg_grey);
      this.womanButton.setBackgroundResource(R.drawable.tutorial_btn_bg_grey);
      this.selectedSex = 0;
    }
    else if (sex == 1) {
      this.manButton.setBackgroundResource(R.drawable.tutorial_btn_bg_orange);
      this.womanButton.setBackgroundResource(R.drawable.tutorial_btn_bg_grey);
      this.selectedSex = 1;
    }
    else if (sex == 2) {
      this.manButton.setBackgroundResource(R.drawable.tutorial_btn_bg_grey);
      this.womanButton.setBackgroundResource(R.drawable.tutorial_btn_bg_orange);
      this.selectedSex = 2;
    }
  }
  
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    boolean b = false;
    // Key code 4 is KeyEvent.KEYCODE_BACK. It goes straight to onBackPressed and returns false
    // without reaching super.
    if (event.getKeyCode() == 4) {
      onBackPressed();
    }
    else
    {
      b = super.dispatchKeyEvent(event);
    }
    return b;
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Closes only for an OK result from request 34 while AppConfig.isLogin is set.
    if ((resultCode == RESULT_OK) && 
      (requestCode == 34) && (AppConfig.isLogin)) {
      setResult(RESULT_OK);
      finish();
    }
  }
  
  /**
   * Hands the encoded email and password back with RESULT_OK. Phase one closes itself on this only
   * if AppConfig.isLogin is set.
   */
  public void onBackPressed(){
    Intent intent = new Intent();
    intent.putExtra("umail",this.email);
    intent.putExtra("upwd",this.password);
    setResult(RESULT_OK, intent);
    finish();
  }
  
  public void onClick(View view)
  {
    int i = view.getId();
    if (i == R.id.reg_button)
    {
      submitForm();
    }
    else if (i == R.id.man_button)
    {
      selectSex(1);
    }
    else if (i == R.id.woman_button)
    {
      selectSex(2);
    }
    else if (i == R.id.sex_input_box)
    {
      this.sexDialog.show();
    }
    else if (i == R.id.birth_input_box)
    {
      // Id 1 matches the only case in onCreateDialog.
      showDialog(1);
    }
    else if (i == R.id.btn_guide)
    {
      Navigator.openWebPage(this, ServerUrls.getGuideUrl(), 0);
    }
    else if (i == R.id.btn_policy)
    {
      Navigator.openWebPage(this, ServerUrls.getPolicyUrl(), 1);
    }
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setPageTitle(R.string.pages_snsregist);
    Intent oIntent = getIntent();
    this.email = oIntent.getStringExtra("NEXTREG_EMAIL");
    this.password = oIntent.getStringExtra("NEXTREG_PWD");
    
    Logger.debug(" umail = " + this.email);
                    
    try {
      // Copying the code and then clearing AppConfig.pendingReferralCode means it is consumed
      // once, and later screens will not pick it up again. Any exception here is printed and the
      // setup carries on.
      if (!"".equals(AppConfig.pendingReferralCode)) {
        this.referralCode = AppConfig.pendingReferralCode;
        AppConfig.pendingReferralCode = "";
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    initViews();
  }
  
  protected Dialog onCreateDialog(int id){
    Calendar calendar = Calendar.getInstance();
    // Calendar.get(1) is the current year, so the picker opens on January 1, twenty years back.
    int i = calendar.get(1) - 20;
    Dialog dialog = null;
    switch (id) {
      case 1: 
        dialog = new DatePickerDialog(this, this.dateSetListener, i, 0, 1);
    }
    return dialog;
  }
  
  protected void onDestroy(){
    super.onDestroy();
    // Closes the soft keyboard when the screen is destroyed, so it does not stay open over the
    // next screen.
    hideKeyboard();
  }
}
