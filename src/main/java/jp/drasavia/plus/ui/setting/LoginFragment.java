/*
 * Presents an email and password login form, checks the input locally and sends it to the login
 * API through ApiUtil. The login button and the keyboard's Go action both lead to startLogin,
 * which validates in a fixed order, URL-encodes both values and hands off to login. login uses
 * onceFlg so only one request is in flight. On success, if DrasaviaState.isPolicyAgree is false, a
 * terms dialog must be accepted and confirmed by a second API call before the account is
 * registered and the host activity finishes with RESULT_OK; otherwise that happens at once.
 * onActivityResult passes results from child screens back to the host activity.
 */
package jp.drasavia.plus.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.activity.validate.EmailValidater;
import jp.drasavia.plus.ui.activity.validate.PasswordValidater;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.utils.SystemUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugLog;

public class LoginFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * The argument bundle is always empty; onCreate reads it but takes no values from it.
	 */
	public static LoginFragment newInstance(){
		LoginFragment fragment = new LoginFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Modes for mActiveMode. FORRESULT lets onActivityResult pass a login back to the caller,
	 * CANCEL shows the cancel popup in onCreateView, and NORESPONSE (the default) does neither.
	 */
	public static final int ACTIVITY_START_FORRESULT = 1;
	public static final int ACTIVITY_START_CANCEL = 2;
	public static final int ACTIVITY_START_NORESPONSE = 0;
	private int mActiveMode = ACTIVITY_START_NORESPONSE;
	/**
	 * 99 marks that there is no position; CURRENT_POSITION goes into the result intent only when
	 * the value differs from 99.
	 */
	private int mCurrentPosition = 99;

	private TextView mLoginButton;//りんくだけど
	private TextView mRegisterMailButton;
	private InputMethodManager imm;
	private EditText mEmailEditText;
	private EditText mPassEditText;
	private String mEmailString;
	private String mPassString;
	private TextView mLinkTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_login_fragment, null);
		imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mEmailEditText = (EditText)view.findViewById(R.id.login_email_edit);
		mEmailEditText.addTextChangedListener(new EmailValidater.EmailTextWatcher());
		mEmailEditText.setFilters(EmailValidater.inputfilters);

		mPassEditText = (EditText)view.findViewById(R.id.login_password_edit);
		mPassEditText.setFilters(PasswordValidater.inputfilters);
		mPassEditText.addTextChangedListener(new PasswordValidater.PasswordTextWatcher());

		mLoginButton = (TextView) view.findViewById(R.id.login_button);
		mLoginButton.setOnClickListener(this);

		mRegisterMailButton = (TextView) view.findViewById(R.id.register_mail_text);
		mRegisterMailButton.setOnClickListener(this);

		// The Go key runs the same validation and login path as the login button; returning false
		// leaves the editor's default handling in place.
		mPassEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_GO){
					startLogin();
				}
				return false;
			}
		});

		//CANCEL作成用のポップアップ
		if(mActiveMode == ACTIVITY_START_CANCEL){
			PopupDialog.create(getActivity())
			.setContentText(R.string.popup_add_account_cancel)
			.enableCancleButton(false)
			.setButton(R.string.ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			})
			.setDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					getActivity().finish();
				}
			})
			.show();
		}
		mLinkTextView = (TextView)view.findViewById(R.id.login_error_link);
		mLinkTextView.setOnClickListener(this);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// hideSoftInput uses imm and the edit texts assigned in onCreateView, so it depends on
		// onCreateView having run.
		hideSoftInput();
	}
	public void hideSoftInput(){
		imm.hideSoftInputFromWindow(mEmailEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mPassEditText.getWindowToken(), 0);
	}

	/**
	 * Checks run in this order: empty email, empty password, password shorter than 8 characters,
	 * then email format. The first failure shows a popup whose dismissal refocuses that field and
	 * forces the keyboard open, and then returns. For example, a 7-character password with a
	 * malformed email gets only the short-password popup.
	 */
	private void startLogin(){
		mEmailString = mEmailEditText.getText().toString();
		mPassString = mPassEditText.getText().toString();
		if(Utility.isEmpty(mEmailString)){
			PopupDialog.create(getActivity())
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
		if(Utility.isEmpty(mPassString)){
			PopupDialog.create(getActivity())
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
		if(mPassString.length() < 8){
			PopupDialog.create(getActivity())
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
		if(SystemUtil.emailValidator(mEmailString) == false){
			PopupDialog.create(getActivity())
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
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		login();
	}

	/**
	 * True while no login request is outstanding. It is cleared before the request and restored in
	 * onError or at the end of onComplete, so a second tap before the response sends nothing.
	 */
	private boolean onceFlg = true;
	private void login(){
		if(onceFlg){
			onceFlg = false;
			ApiUtil.getIns().setLogin(mEmailString, mPassString,new Api.IResponseListener() {
				@Override
				public void onError(ConnectState state, String tag, String text, Object response) {
					onceFlg = true;
				}

				@Override
				public void onComplete(String tag, Object response) {

					if (!DrasaviaState.isPolicyAgree) {
						// The guide page is shown in a WebView that is created in code and used as
						// the dialog's content.
						WebView webView = new WebView(getActivity());
						webView.loadUrl(GlobalInfoPath.getURLtoGuidePage());
						final PopupDialog popupDialog = PopupDialog.create(getActivity());
						popupDialog.setContent(webView).setTitleText(R.string.terms_and_conditions).setEnableCancel(true, true, true)
								.setButton(getResources().getString(R.string.consent), new View.OnClickListener() {
									public void onClick(View v) {
										// Consent only sets the policy flag after the agree API
										// succeeds. Only then do the toast, account registration,
										// result intent and finish happen; on error the message is
										// shown as a toast and the dialog path ends there.
										ApiUtil.getIns().getPolicyAgreeUrl(new Api.IResponseListener() {

											@Override
											public void onError(ConnectState state, String tag, String text, Object response) {
												ToastUtil.show(text);
											}

											@Override
											public void onComplete(String tag, Object response) {
												DrasaviaState.isPolicyAgree = true;
												ToastUtil.show(R.string.toast_login);
												DrasaviaAccountManager.getInstance(DrasaviaApplication.getIns().getApplicationContext()).registAccount();
												Activity activity = getActivity();
												if (activity != null) {
													Intent reIntent = new Intent();
													if(mCurrentPosition != 99){
														reIntent.putExtra("CURRENT_POSITION", mCurrentPosition);
													}
													reIntent.putExtra("action_type", "LOGIN_ACTION");
													activity.setResult(Activity.RESULT_OK, reIntent);
													activity.finish();
												}

												// These run even when the activity is already gone.
												// The message count is refreshed with no listener.
												ApiUtil.getIns().getMessageCountUrl(null);
												LoginManager.instance.upGradeAccount();
											}


										});
									}
								}).setButtonCancle(new View.OnClickListener() {
							// Declining does nothing beyond closing the dialog. onceFlg has
							// already been reset, so the user can log in again from the form.
							public void onClick(View v) {

							}
						}).setDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								boolean isPolicyAgree = DrasaviaState.isPolicyAgree;

							}
						}).show();

					} else {
						// The direct path also logs a Facebook completed-registration event, and
						// it finishes the activity only after that event has been logged.
						ToastUtil.show(R.string.toast_login);
						DrasaviaAccountManager.getInstance(DrasaviaApplication.getIns().getApplicationContext()).registAccount();
						Activity activity = getActivity();
						if (activity != null) {
							Intent reIntent = new Intent();
							if(mCurrentPosition != 99){
								reIntent.putExtra("CURRENT_POSITION", mCurrentPosition);
							}
							reIntent.putExtra("action_type", "LOGIN_ACTION");
							activity.setResult(Activity.RESULT_OK, reIntent);
						}
						LoginManager.instance.upGradeAccount();
						faceBookCustomeLog();
						if (activity != null) {
							activity.finish();
						}
					}

					// In the policy branch this runs as soon as the dialog is shown, not after
					// consent, because show() does not wait for the user.
					onceFlg = true;
				}
			});
		}
	}

	/**
	 * Request code 30 is one of the codes onActivityResult reacts to.
	 */
	private void startRegistration(){
		Intent i = new Intent(getActivity(), RegistrationActivity.class);
		startActivityForResult(i, 30);
	}
	private void startRegisterMailActivity(){
		ActivityUtil.startActivity(getActivity(), PasswordConfirmActivity.class);
	}

	/**
	 * On RESULT_OK for codes 30, 31, 32 or 3, the login is passed on only if DrasaviaState.isLogin
	 * is set and the mode is FORRESULT. On RESULT_CANCELED for code 31 with data, the returned
	 * intent is retargeted to ModifyPersonInfoActivity as code 32, and that screen's OK result
	 * comes back through the first branch.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		DebugLog.v("【onActivityResult】", requestCode, resultCode, mActiveMode);
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 30 || requestCode == 31 || requestCode ==32 || requestCode == 3) {
				if(DrasaviaState.isLogin && mActiveMode == ACTIVITY_START_FORRESULT){
					Intent reIntent = new Intent();
					reIntent.putExtra("action_type", "LOGIN_ACTION");
					getActivity().setResult(Activity.RESULT_OK, reIntent);
					getActivity().finish();
				}
			}
		}else 	if(resultCode == Activity.RESULT_CANCELED){
			if(requestCode == 31 && intent != null){
				intent.setClass(getActivity(), ModifyPersonInfoActivity.class);
				startActivityForResult(intent,32);
			}
		}
	}
	public void faceBookCustomeLog() {
		// Any exception from the Facebook SDK is only printed, so event logging cannot interrupt
		// the login finish.
		try {
			if (getActivity() != null) {
				AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
				Bundle params = new Bundle();
				params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "email");
				logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * スマートログイン用のメール登録画面を開く
	 */
	private void startEmailRegistActivity(String userMail){
		try {
			Intent i = new Intent(getActivity(), MailAuthActivity.class);
			i.putExtra("WEB_TYPE",MailAuthActivity.ACTIVITY_NOTICE);
			i.putExtra("SMART_FLAG","Y");
			// SMART_FLAG "Y" makes MailAuthActivity finish with RESULT_OK once its page reaches
			// the smart-mode URL. The registration URL is encoded because it is embedded inside
			// the URL built by getSmartLoginEmailRegist.
			String registShutcut = URLEncoder.encode(GlobalInfoPath.mailRegistAndApprovalURLForStamrt(), "UTF-8");
			i.putExtra("WEB_URL", GlobalInfoPath.getSmartLoginEmailRegist(registShutcut, userMail));
			startActivityForResult(i, 200);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.login_button) {
			NClickUtil.nclick("tw.Login.mail", "", "", "");
			startLogin();
		} else if (id == R.id.register_mail_text) {
			startRegisterMailActivity();
		} else if (id == R.id.login_error_link) {
			// The error link starts a guest retry and then closes the host activity.
			GlobalInfoUser.guestRetry(getActivity());
			getActivity().finish();
		}
	}

}
