/*
 * Runs the email and password login screen and also starts the registration, Facebook and Twitter
 * flows. attemptLogin checks the fields in a fixed order, URL-encodes them and calls
 * AccountApi.login, with canSubmit blocking a second request until a callback answers. The intent
 * extras ACTIVATE_MODE and CURRENT_POSITION are read in onCreate. They decide whether a successful
 * login closes the screen with RESULT_OK, and which position is handed back. Sub-screen results
 * come back through onActivityResult under request codes 30, 31 and 32. There a finished login
 * also closes the screen, and a cancelled request 31 that carries data is passed on to the profile
 * customization screen.
 */
package jp.drasavia.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.core.AppConfig;
import jp.drasavia.core.ApiCallback;
import jp.drasavia.ui.activity.input.EmailInputHelper;
import jp.drasavia.ui.activity.input.PasswordInputHelper;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.ButtonLogger;
import jp.drasavia.util.EmailValidator;
import jp.drasavia.util.FacebookButtonBinder;
import jp.drasavia.util.Navigator;
import jp.drasavia.util.StringUtil;
import jp.drasavia.util.ToastUtil;

import tw.drasavia.R;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText emailInput;
	private EditText passwordInput;
	private TextView loginButton;
	private TextView registerButton;
	private TextView mailRegisterText;
	private LinearLayout facebookButton;
	private LinearLayout twitterButton;
	private InputMethodManager inputMethodManager;
	/**
	 * Only the value 1 makes a successful login show a toast, set RESULT_OK and finish; with any
	 * other value the user stays on this screen.
	 */
	private int activateMode = 0;
	/**
	 * 99 means no position was passed in; only other values are put back into the result intent as
	 * CURRENT_POSITION.
	 */
	private int currentPosition = 99;

	private void initViews() {
		this.setContentView(R.layout.setting_login);
		ActionBar ab = this.getSupportActionBar();
		ab.setHomeAsUpIndicator(R.drawable.ic_ab_back_white);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle(R.string.pages_login);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		emailInput = (EditText) findViewById(R.id.login_email_edit);
		emailInput.addTextChangedListener(new EmailInputHelper.EmailTextWatcher());
		emailInput.setFilters(EmailInputHelper.filters);

		passwordInput = (EditText) findViewById(R.id.login_password_edit);
		passwordInput.setFilters(PasswordInputHelper.filters);
		passwordInput.addTextChangedListener(new PasswordInputHelper.PasswordTextWatcher());

		this.loginButton = (TextView) findViewById(R.id.login_button);
		this.facebookButton = (LinearLayout) findViewById(R.id.facebook_button);
		this.twitterButton = (LinearLayout) findViewById(R.id.twitter_button);
		this.registerButton = (TextView) findViewById(R.id.reg_button);
		FacebookButtonBinder.bind(this, this.loginButton, this.facebookButton, this.twitterButton, this.registerButton);

		this.mailRegisterText = (TextView) findViewById(R.id.register_mail_text);
		this.mailRegisterText.setOnClickListener(this);

		this.passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME Go action submits; returning false leaves the editor's own handling
				// of the action in place.
				switch (actionId) {
				case EditorInfo.IME_ACTION_GO:
					LoginActivity.this.attemptLogin();
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Cleared while a login request is in flight and set again on the UI thread when either
	 * callback runs, so repeated taps send only one request.
	 */
	private boolean canSubmit = true;

	/**
	 * The checks run in this order: empty email, empty password, a password shorter than 8
	 * characters, then the email format. The first failure shows a dialog whose dismissal
	 * refocuses that field and forces the soft keyboard open, and the method returns without
	 * calling the server.
	 */
	private void attemptLogin() {
		String email = this.emailInput.getText().toString();
		String password = this.passwordInput.getText().toString();

		if (StringUtil.isEmpty((Object) email)) {

			DialogBuilder.create(LoginActivity.this).setOptions(true, true, false)//
					.setMessage(R.string.temp_empty_email)//
					.setButtonText(R.string.ok)//
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							emailInput.requestFocus();
							inputMethodManager.showSoftInput(emailInput, InputMethodManager.SHOW_FORCED);
							inputMethodManager.showSoftInputFromInputMethod(emailInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
						}
					})//
					.show();
			return;
		}

		if (StringUtil.isEmpty((Object) password)) {
			DialogBuilder.create(LoginActivity.this).setOptions(true, true, false)//
					.setMessage(R.string.temp_empty_password)//
					.setButtonText(R.string.ok)//
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							passwordInput.requestFocus();
							inputMethodManager.showSoftInput(passwordInput, InputMethodManager.SHOW_FORCED);
							inputMethodManager.showSoftInputFromInputMethod(passwordInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
						}
					})//
					.show();
			return;
		}

		// Example: a 7 character password stops here, while an 8 character one goes on to the
		// email format check.
		if (password.length() < 8) {
			DialogBuilder.create(LoginActivity.this).setOptions(true, true, false)//
					.setMessage(R.string.short_password)//
					.setButtonText(R.string.ok)//
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							passwordInput.requestFocus();
							inputMethodManager.showSoftInput(passwordInput, InputMethodManager.SHOW_FORCED);
							inputMethodManager.showSoftInputFromInputMethod(passwordInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
						}
					})//
					.show();
			return;
		}

		if (!EmailValidator.isValid(email)) {
			DialogBuilder.create(LoginActivity.this).setOptions(true, true, false)//
					.setMessage(R.string.temp_invalid_email)//
					.setButtonText(R.string.ok)//
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							emailInput.requestFocus();
							inputMethodManager.showSoftInput(emailInput, InputMethodManager.SHOW_FORCED);
							inputMethodManager.showSoftInputFromInputMethod(emailInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
						}
					})//
					.show();
			return;
		}

		// Both values are URL-encoded as UTF-8 before AccountApi.login; if the charset is reported
		// unsupported, the stack trace is printed and any value not yet encoded goes on as typed.
		try {
			email = URLEncoder.encode(email, "utf-8");
			password = URLEncoder.encode(password, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (canSubmit) {
			canSubmit = false;
			AccountApi.login(email, password, new ApiCallback() {
				@Override
				public void onError(final String message) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
							canSubmit = true;
						}
					});
				}

				@Override
				public void onSuccess() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// When activateMode is not 1, a successful login only turns submission
							// back on.
							if (activateMode == 1) {
								ToastUtil.show(R.string.toast_login);
								Intent i = new Intent();
								// Only a position passed in by the caller goes into the result;
								// the 99 default is left out.
								if (currentPosition != 99)
									i.putExtra("CURRENT_POSITION", currentPosition);
								setResult(RESULT_OK, i);
								AccountApi.refreshUserInfo();
								finish();
							}
							canSubmit = true;
						}
					});
				}
			});
		}
	}

	private void loginWithFacebook() {
		Intent intent = new Intent();
		intent.setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
		Intent faceIntent = new Intent(this, FacebookLoginActivity.class);
		// Request code 31 is shared with the Twitter login, so onActivityResult treats both the
		// same way.
		startActivityForResult(faceIntent, 31);
	}

	private void loginWithTwitter() {
		AccountApi.loginWithTwitter(this, 31);
	}

	private void startRegistration() {
		Intent intent = new Intent(this, RegistrationActivity.class);
		// Request code 30 marks the registration screen in onActivityResult.
		startActivityForResult(intent, 30);
	}

	private void startMailRegistration() {
		Navigator.open(this, PasswordConfirmActivity.class);
	}

	public void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(this.emailInput.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(this.passwordInput.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Success from registration (30), SNS login (31) or profile completion (32) closes this
		// screen only if AppConfig.isLoggedIn is already set and activateMode is 1.
		if (resultCode == RESULT_OK) {
			if (requestCode == 30 || requestCode == 31 || requestCode == 32) {
				if (AppConfig.isLoggedIn) {
					if (activateMode == 1) {
						ToastUtil.show(R.string.toast_login);
						setResult(RESULT_OK);
						finish();
					}
				}
			}
		} else {
			// A cancelled or code 2 result of request 31 that still carries an intent is pointed
			// at ModifyPersonInfoCustomizeActivity and started again as request 32. Finishing that
			// profile then comes back through the success branch above.
			if (resultCode == RESULT_CANCELED || resultCode == 2) {
				if (requestCode == 31) {
					if (data != null) {
						data.setClass(this, ModifyPersonInfoCustomizeActivity.class);
						startActivityForResult(data, 32);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch logs a named click event through ButtonLogger before starting its action.
		int id = v.getId();
		if (id == R.id.login_button) {
			ButtonLogger.logClick("account.mail.login.button");
			this.attemptLogin();

		} else if (id == R.id.facebook_button) {
			ButtonLogger.logClick("account.fb.login.button");
			this.loginWithFacebook();

		} else if (id == R.id.twitter_button) {
			ButtonLogger.logClick("account.tw.login.button");
			this.loginWithTwitter();

		} else if (id == R.id.reg_button) {
			ButtonLogger.logClick("account.regist.button");
			this.startRegistration();

		} else if (id == R.id.register_mail_text) {
			ButtonLogger.logClick("account.mail.regist.button");
			this.startMailRegistration();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras are read before initViews, so the mode and position are set before any input
		// can be submitted.
		this.activateMode = getIntent().getIntExtra("ACTIVATE_MODE", 0);
		this.currentPosition = getIntent().getIntExtra("CURRENT_POSITION", 99);

		this.initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the soft keyboard for the windows of both input fields as the screen goes away.
		this.hideKeyboard();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		super.onOptionsItemSelected(item);

		// Returns true for every item after passing it to the superclass, so the menu event counts
		// as handled even though only home acts.
		return true;
	}
}
