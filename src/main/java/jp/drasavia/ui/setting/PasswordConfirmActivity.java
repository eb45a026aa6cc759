/*
 * Collects an e-mail address, checks it, and asks the server to send a password reminder to that
 * address. The send button runs the check. A bad address gets an error dialog that hands focus
 * back to the input when it is dismissed. A good one is URL-encoded, a progress overlay is shown
 * and the account API is called. Success shows a long toast and closes the screen, failure hides
 * the overlay and shows the server's message, and a second button opens the reminder page in a web
 * view instead.
 */
package jp.drasavia.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.core.ApiCallbacks.ApiCallback;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.EmailValidator;
import jp.drasavia.util.Navigator;
import jp.drasavia.util.StringUtil;
import jp.drasavia.util.ToastUtil;
import jp.drasavia.ui.activity.input.EmailInputHelper;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.common.base.BaseActivity;

import tw.drasavia.R;

public class PasswordConfirmActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText emailEdit;
	private TextView	registerButton, webButton;
	private RelativeLayout progressLayout;
	/**
	 * Fetched once in initViews and reused by the dialog and API callbacks to show or hide the
	 * soft keyboard.
	 */
	private InputMethodManager inputMethodManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideKeyboard();
	}
	
	/**
	 * Runs from onCreate; every findViewById here needs setContentView to have run first.
	 */
	private void initViews(){
		setActionBarTitleRes(R.string.pages_passwordmail);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.setting_password_confirm);
		emailEdit = (EditText) findViewById(R.id.register_email_edit);
		// The watcher and input filters come from EmailInputHelper, which holds the rules for what
		// can be typed.
		emailEdit.addTextChangedListener(new EmailInputHelper.EmailTextWatcher());
		emailEdit.setFilters(EmailInputHelper.EmailFilters);
		registerButton = (TextView)findViewById(R.id.register_button);
		registerButton.setOnClickListener(this);
		progressLayout = (RelativeLayout) findViewById(R.id.register_ProgressBar);
		webButton = (TextView)findViewById(R.id.password_confirm_web);
		webButton.setOnClickListener(this);
	}
	
	/**
	 * Validates the entered e-mail address and requests a password reminder mail.
	 */
	private void sendPasswordRemind(){

		String email = emailEdit.getText().toString();

		// An empty field gets its own message, separate from a malformed address, so the user sees
		// which case applies; both dialogs refocus the field and force the keyboard open once
		// dismissed.
		if(StringUtil.isEmpty((Object)email)) {
			DialogBuilder.with(this).setOptions(true, true, false).setMessage(R.string.temp_empty_email).setPositiveButton(R.string.ok)
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Runs after the dialog closes, so focus returns to the input, and both
					// keyboard calls use SHOW_FORCED to bring the keyboard back up.
					PasswordConfirmActivity.this.emailEdit.requestFocus();
					inputMethodManager.showSoftInput(emailEdit, InputMethodManager.SHOW_FORCED);
					inputMethodManager.showSoftInputFromInputMethod(emailEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
				}
			}).show();
		}else if(!EmailValidator.isValid(email)){
			DialogBuilder.with(this).setOptions(true, true, false).setMessage(R.string.temp_invalid_email).setPositiveButton(R.string.ok)
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					PasswordConfirmActivity.this.emailEdit.requestFocus();
					inputMethodManager.showSoftInput(emailEdit, InputMethodManager.SHOW_FORCED);
					inputMethodManager.showSoftInputFromInputMethod(emailEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
				}
			}).show();
		}else{
			
			try {
				// The address is sent percent-encoded, e.g. '@' becomes %40 and '+' becomes %2B;
				// UTF-8 is always supported in Java, and if the call did throw the raw address
				// would be sent.
				email = URLEncoder.encode(email, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Shown before the request; only the failure path hides it again, because success
			// closes the screen.
			if(progressLayout!=null)progressLayout.setVisibility(View.VISIBLE);
			AccountApi.requestPasswordRemind(email, new ApiCallback() {
				
				@Override
				public void onSuccess() {
					// The keyboard is hidden before finish so it does not stay open over the
					// previous screen.
					ToastUtil.showWithDuration(R.string.toast_password_remind_complete, Toast.LENGTH_LONG);
					inputMethodManager.hideSoftInputFromWindow(emailEdit.getApplicationWindowToken(), 0);
					finish();
				}
				
				@Override
				public void onFailure(String errormessage) {
					// View work is posted through runOnUiThread so it runs on the main thread
					// whichever thread delivers the callback.
					PasswordConfirmActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							progressLayout.setVisibility(View.GONE);
							Toast.makeText(PasswordConfirmActivity.this, errormessage, Toast.LENGTH_LONG).show();
						}
					});
				}
			});
		}
		
	}
	
	private void openWebPage(){
		// Opens the server's password reminder URL in the app's web view screen.
		Navigator.openWebView(this, ServerUrls.getPasswordReminderUrl(), 2);
	}
	
	/**
	 * Called from onDestroy; it uses the e-mail field's window token, so initViews must have run.
	 */
	public void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
	}
	
	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by view id; clicks from any other id
		// do nothing.
		if(v.getId()== R.id.register_button){
			sendPasswordRemind();
		}else if(v.getId()==R.id.password_confirm_web){
			openWebPage();
		}
	}
}
