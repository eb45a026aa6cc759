/*
 * Runs the member registration screen. It builds the email, password, nickname, sex and birth date
 * form, prefilling nickname, sex and birth from GlobalInfoUser, and routes clicks on its buttons
 * and fields through onClick. Pressing the register button reads the fields and checks them in a
 * fixed order, stopping at the first failure with a popup. When all checks pass, the values are
 * URL-encoded and passed to regist, after an extra confirmation popup if getAge puts the user
 * under 20. regist calls convertGuest for guest users and setRegister otherwise, while the
 * Facebook button starts a separate activity whose result returns to onActivityResult.
 */
package jp.drasavia.plus.ui.setting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.singular.sdk.Singular;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.singular.SingularEventLogEventNameEnum;
import jp.drasavia.plus.singular.SingularEventLogKeyEnum;
import jp.drasavia.plus.singular.SingularEventUtillsKt;
import jp.drasavia.plus.ui.activity.validate.EmailValidater;
import jp.drasavia.plus.ui.activity.validate.NickNameValidater;
import jp.drasavia.plus.ui.activity.validate.PasswordValidater;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.view.DrasaviaCheckBox;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.utils.DebugLog;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.SystemUtil;

import org.json.JSONObject;

public class RegistrationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Id passed to showDialog and matched in onCreateDialog; it is the only id for which a dialog
	 * is built.
	 */
	private static final int DATE_DIALOG_ID = 0;
	private EditText mEmailEditBox; //入力フォーム：メールアドレス
	private EditText mPasswordEditBox; //入力フォーム：パスワード
	private EditText mNickNameEditBox; //入力フォーム：ニックネーム
	/**
	 * Caption labels above the three text boxes; their focus listeners color them with the accent
	 * color while the box has focus and gray otherwise.
	 */
	private TextView mEmailEditCation;
	private TextView mPasswordEditCation;
	private TextView mNickNameEditCation;
	private TextView mSexEditBox; //入力フォーム：性別
	private TextView mBirthEditBox; //入力フォーム：生年月日

	private RelativeLayout mSexLayout; //レイアウト：性別
	private RelativeLayout mSwitchLayout; //レイアウト：スイッチ
	private RelativeLayout mBirthLayout; //レイアウト：生年月日
	private AlertDialog mSexDialog;
	private LinearLayout mFacebookBtn;
	private ImageView mRegButton;
	private TextView mGuideButton;
	private TextView mPolicyButton;
	private DrasaviaCheckBox mCheck; //トグルボタン
	private String[] mSexMenu; //性別一覧
	/**
	 * Birth date in slash form, filled by the prefill in initView or by the date picker;
	 * startRegistration parses it to compute the age, while birthedit holds the separator-free
	 * form that is actually sent.
	 */
	String mUserBirth = "";
	private InputMethodManager imm;

	/**
	 * Holds one of the SEX_SELECTION constants; it stays SEX_SELECTION_NONE until prefilled or
	 * picked, and registration is refused while it does.
	 */
	private int mSexSelection = 0;

	private static final int SEX_SELECTION_NONE = 0;
	private static final int SEX_SELECTION_MALE = 1;
	private static final int SEX_SELECTION_FEMALE = 2;

	/**
	 * Computes whole years from _birthday to today. It rebuilds today's date through a yyyy/MM/dd
	 * string so the time of day is dropped, then subtracts calendar years. It takes one off when
	 * the birthday month is still ahead, or when it is the current month and the birthday day is
	 * still ahead. For example, a year difference of 20 with the birthday next month gives 19, and
	 * with the birthday today gives 20.
	 */
	public static int getAge(Date _birthday) {
		Calendar todayCal = Calendar.getInstance();
		Calendar birthdayCal = Calendar.getInstance();

		Date today;
		try {
			Calendar now = Calendar.getInstance();
			int year = now.get(Calendar.YEAR);
			// One is added because Calendar.MONTH counts from 0, while the yyyy/MM/dd pattern
			// counts from 1.
			int month = now.get(Calendar.MONTH) + 1;
			int date = now.get(Calendar.DATE);
			String sam = year + "/" + DisplayUtil.pad(month) + "/" + DisplayUtil.pad(date);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			today = sdf.parse(sam);
		} catch (ParseException e) {
			e.printStackTrace();
			today = null;
		}
		todayCal.setTime(today);
		birthdayCal.setTime(_birthday);
		int age = todayCal.get(Calendar.YEAR) - birthdayCal.get(Calendar.YEAR);
		if (todayCal.get(Calendar.MONTH) == birthdayCal.get(Calendar.MONTH)) {
			age = todayCal.get(Calendar.DATE) < birthdayCal.get(Calendar.DATE) ? age - 1 : age;
		} else {
			age = todayCal.get(Calendar.MONTH) < birthdayCal.get(Calendar.MONTH) ? age - 1 : age;
		}
		return age;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Hides the keyboard for whichever view holds focus, so it does not stay open over the
			// next screen; with no focused view nothing is done, and any exception is only logged.
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the decor view's window token, which does not depend on any view holding focus.
		hideSoftInput();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume with the RegistMember parameter, so it also runs again when
		// returning from the guide, policy or Facebook screens.
		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.RegistMember);
	}

	/**
	 * ソフトキーボードを隠す
	 */
	public void hideSoftInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	private void initView() {
		setContentView(R.layout.setting_registration);
		super.includeToolBar(R.string.pages_regist);
		// Kept in a field for the dismiss listeners of the validation popups, which reopen the
		// keyboard on the field at fault.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// メールアドレス入力フォーム
		mEmailEditCation = (TextView)findViewById(R.id.email_input_caption);
		mEmailEditBox = (EditText) findViewById(R.id.email_input_box);
		// Input filters and the text watcher come from the validator class, so allowed characters
		// are restricted while typing; the nickname box below gets only a watcher, no filters.
		mEmailEditBox.setFilters(EmailValidater.inputfilters);
		mEmailEditBox.addTextChangedListener(new EmailValidater.EmailTextWatcher());
		//フォームフォーカス処理
		mEmailEditBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mEmailEditCation.setTextColor(getResources().getColor(R.color.drasavia));
				} else {
					mEmailEditCation.setTextColor(getResources().getColor(R.color.g_70));
				}
			}
		});

		// パスワード入力フォーム
		mPasswordEditCation = (TextView)findViewById(R.id.password_input_caption);
		mPasswordEditBox = (EditText) findViewById(R.id.password_input_box);
		mPasswordEditBox.setFilters(PasswordValidater.inputfilters);
		mPasswordEditBox.addTextChangedListener(new PasswordValidater.PasswordTextWatcher());
		//フォームフォーカス処理
		mPasswordEditBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mPasswordEditCation.setTextColor(getResources().getColor(R.color.drasavia));
				} else {
					mPasswordEditCation.setTextColor(getResources().getColor(R.color.g_70));
				}
			}
		});

		//ニックネーム入力フォーム
		mNickNameEditCation = (TextView)findViewById(R.id.nickname_input_caption);
		mNickNameEditBox = (EditText) findViewById(R.id.nickname_input_box);
		mNickNameEditBox.addTextChangedListener(new NickNameValidater.NickNameTextWatcher());
		//フォームフォーカス処理
		mNickNameEditBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mNickNameEditCation.setTextColor(getResources().getColor(R.color.drasavia));
				} else {
					mNickNameEditCation.setTextColor(getResources().getColor(R.color.g_70));
				}
			}
		});
		// Prefills the nickname from the current user unless it equals the literal compared here,
		// in which case the box starts empty.
		if (!TextUtils.equals(GlobalInfoUser.userNickname, "ゲスト")) {
			mNickNameEditBox.setText(GlobalInfoUser.userNickname);
		}

		//性別入力フォーム
		mSexEditBox = (TextView) findViewById(R.id.sex_input_box);
		mSexLayout = (RelativeLayout) findViewById(R.id.sex_input_layout);
		mSexEditBox.setOnClickListener(this);
		mSexMenu = getResources().getStringArray(R.array.sex_item_array);
		// A stored sex equal to the first compared literal maps to male and the first menu item;
		// any other value that is non-empty and differs from the unset literal maps to female and
		// the second item.
		if (!TextUtils.isEmpty(GlobalInfoUser.userSex) && !TextUtils.equals(GlobalInfoUser.userSex, "未設定")) {
			if (TextUtils.equals(GlobalInfoUser.userSex, "男")) {
				mSexSelection = SEX_SELECTION_MALE;
				mSexEditBox.setText(mSexMenu[0]);
			} else {
				mSexSelection = SEX_SELECTION_FEMALE;
				mSexEditBox.setText(mSexMenu[1]);
			}
		}
		//スイッチ
		mSwitchLayout = (RelativeLayout) findViewById(R.id.mailmagazine_layout);
		mCheck = (DrasaviaCheckBox) findViewById(R.id.mailmagazine_checkbox);
		// The mail magazine option starts on, so startRegistration sends Y unless the user turns
		// it off; a click anywhere on the row toggles the box.
		mCheck.setChecked(true);
		mSwitchLayout.setOnClickListener(this);

		//性別ダイアログ
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(mSexMenu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Menu positions 0 and 1 map to male and female; any other position leaves the
				// current selection unchanged.
				switch (which) {
					case 0:
						mSexSelection = SEX_SELECTION_MALE;
						mSexEditBox.setText(mSexMenu[which]);
						break;
					case 1:
						mSexSelection = SEX_SELECTION_FEMALE;
						mSexEditBox.setText(mSexMenu[which]);
						break;
				}
			}
		});
		// Built once here and reused by each click on the sex box.
		mSexDialog = builder.create();

		//生年月日入力フォーム
		mBirthLayout = (RelativeLayout) findViewById(R.id.birth_input_layout);
		mBirthEditBox = (TextView) findViewById(R.id.birth_input_box);
		mBirthEditBox.setOnClickListener(this);
		if (!TextUtils.isEmpty(GlobalInfoUser.userBirth) && !TextUtils.equals(GlobalInfoUser.userBirth, "未設定")) {
			// The stored birth date uses dots as separators; they become slashes for display and
			// the age parse, and are removed entirely for the value sent to the server.
			mUserBirth = GlobalInfoUser.userBirth.replaceAll("\\.", "/");
			mBirthEditBox.setText(mUserBirth);
			birthedit = GlobalInfoUser.userBirth.replaceAll("\\.", "");
		}
		//登録ボタン
		mRegButton = (ImageView) findViewById(R.id.reg_button);
		mRegButton.setOnClickListener(this);
		//ガイドボタン
		mGuideButton = (TextView) findViewById(R.id.btn_guide);
		mGuideButton.setOnClickListener(this);
		//プライバシーボタン
		mPolicyButton = (TextView) findViewById(R.id.btn_policy);
		mPolicyButton.setOnClickListener(this);
		//FaceBookボタン
		mFacebookBtn = (LinearLayout) findViewById(R.id.facebook_button);
		mFacebookBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View _view) {
		// Dispatches on view id; clicks from views not listed here are ignored.
		int viewId = _view.getId();
		if (viewId == R.id.reg_button) {
			/**
			 * 通常登録
			 */
			startRegistration();
		} else if (viewId == R.id.facebook_button) {
			startFaceBook();
		} else if (viewId == R.id.sex_input_box) {
			mSexDialog.show();
		} else if (viewId == R.id.birth_input_box) {
			//登録時に生年月日を選択する際のプルダウン
			showDialog(DATE_DIALOG_ID);
		} else if (viewId == R.id.btn_guide) {
			// The keyboard is hidden before the terms page opens in a web view, and the policy
			// branch below does the same.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			ActivityUtil.startActivityWebviewNoAuth(RegistrationActivity.this, GlobalInfoPath.getURLtoGuidePage(), getResources().getString(R.string.terms_and_conditions));
		} else if (viewId == R.id.btn_policy) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			ActivityUtil.startActivityWebviewNoAuth(RegistrationActivity.this, GlobalInfoPath.getURLtoPolicyPage(), getResources().getString(R.string.privacy_policy));
		} else if (viewId == R.id.mailmagazine_layout) {
			mCheck.toggle();
		}
	}

	/**
	 * Returns true only when the email is non-empty and passes SystemUtil.emailValidator. On
	 * failure it shows a popup whose dismissal returns focus and the keyboard to the email box.
	 * The password, nickname and birth checks follow the same pattern for their own field but test
	 * emptiness only.
	 */
	private boolean startCheckEmail(String email) {
		//メールアドレス空欄チェック
		if (Utility.isEmpty(email)) {
			PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.temp_empty_email).
					setButton(R.string.ok).
					setDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface _dialog) {
							mEmailEditBox.requestFocus();
							// Both calls force the keyboard open on the email box once the popup
							// has closed.
							imm.showSoftInput(mEmailEditBox, InputMethodManager.SHOW_FORCED);

							imm.showSoftInputFromInputMethod(mEmailEditBox.getApplicationWindowToken(),
									InputMethodManager.SHOW_FORCED);
						}
					}).show();
			return false;
		}

		//メールアドレス入力チェック（正しいメールアドレスか）
		if (!SystemUtil.emailValidator(email)) {
			PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.temp_invalid_email).
					setButton(R.string.ok).
					setDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface _dialog) {
							mEmailEditBox.requestFocus();
							imm.showSoftInput(mEmailEditBox, InputMethodManager.SHOW_FORCED);

							imm.showSoftInputFromInputMethod(mEmailEditBox.getApplicationWindowToken(),
									InputMethodManager.SHOW_FORCED);
						}
					}).show();
			return false;
		}
		return true;
	}

	private boolean startCheckPassword(String password) {
		//パスワード空欄チェック
		if (Utility.isEmpty(password)) {
			PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.temp_empty_password).
					setButton(R.string.ok).
					setDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface _dialog) {
							mPasswordEditBox.requestFocus();
							mPasswordEditBox.setCursorVisible(true);
							imm.showSoftInput(mPasswordEditBox, InputMethodManager.SHOW_FORCED);

							imm.showSoftInputFromInputMethod(mPasswordEditBox.getApplicationWindowToken(),
									InputMethodManager.SHOW_FORCED);
						}
					}).show();
			return false;
		}
		return true;
	}

	private boolean startCheckNickName(String nickName) {
		//ニックネーム空欄チェック
		if (Utility.isEmpty(nickName)) {
			PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.temp_empty_nickname).
					setButton(R.string.ok).
					setDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface _dialog) {
							mNickNameEditBox.requestFocus();
							imm.showSoftInput(mNickNameEditBox, InputMethodManager.SHOW_FORCED);

							imm.showSoftInputFromInputMethod(mNickNameEditBox.getApplicationWindowToken(),
									InputMethodManager.SHOW_FORCED);
						}
					}).show();
			return false;
		}
		return true;
	}

	/**
	 * Birth date without separators, in the form sent to the server; startCheckBirth receives null
	 * here until a date is prefilled or picked.
	 */
	private String birthedit;

	private boolean startCheckBirth(String birth) {
		//生年月日空欄チェック
		if (Utility.isEmpty(birth)) {
			PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.temp_empty_birth).
					setButton(R.string.ok).
					setDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface _dialog) {
							mBirthEditBox.requestFocus();
							imm.showSoftInput(mBirthEditBox, InputMethodManager.SHOW_FORCED);

							imm.showSoftInputFromInputMethod(mBirthEditBox.getApplicationWindowToken(),
									InputMethodManager.SHOW_FORCED);
						}
					}).show();
			return false;
		}
		return true;
	}

	/**
	 * Shown when no sex is selected; after dismissal, focus and the keyboard go to the birth box.
	 */
	private void startErrorSex() {
		PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.temp_empty_sex).
				setButton(R.string.ok).
				setDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface _dialog) {
						mBirthEditBox.requestFocus();
						imm.showSoftInput(mBirthEditBox, InputMethodManager.SHOW_FORCED);

						imm.showSoftInputFromInputMethod(mBirthEditBox.getApplicationWindowToken(),
								InputMethodManager.SHOW_FORCED);
					}
				}).show();
	}

	/**
	 * Reads the form and runs the checks in the order email, password, nickname, birth, sex,
	 * returning at the first failure, so each press shows at most one error popup.
	 */
	private void startRegistration() {
		String email = mEmailEditBox.getText().toString();
		String password = mPasswordEditBox.getText().toString();
		String nickName = mNickNameEditBox.getText().toString();
		String birth = birthedit;
		String sex;

		//メールアドレスチェック
		if (!startCheckEmail(email)) {
			return;
		}
		//パスワードチェック
		if (!startCheckPassword(password)) {
			return;
		}
		//ニックネームチェック
		if (!startCheckNickName(nickName)) {
			return;
		}
		//生年月日チェック
		if (!startCheckBirth(birth)) {
			return;
		}
		//性別選択チェック
		if (mSexSelection == SEX_SELECTION_NONE) {
			startErrorSex();
			return;
		}
		//性別判定
		if (mSexSelection == SEX_SELECTION_MALE) {
			sex = "M";
		} else if (mSexSelection == SEX_SELECTION_FEMALE) {
			sex = "F";
		} else {
			sex = "";
		}

		try {
			// Email, password and nickname are URL-encoded as UTF-8 before being passed on; Java
			// always supports UTF-8, so the catch is not expected to run. Sex, birth and the flag
			// are passed unchanged.
			email = URLEncoder.encode(email, "utf-8");
			password = URLEncoder.encode(password, "utf-8");
			nickName = URLEncoder.encode(nickName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String mailMagazineFlag = mCheck.isChecked() ? "Y" : "N";


		//20 歳未満の場合親権者の同意を確認する画面を出す
		SimpleDateFormat sdf;
		// The age comes from mUserBirth, the slash form, while birthedit is what gets sent; if
		// mUserBirth cannot be parsed, the exception is only logged and nothing is sent.
		try {
			sdf = new SimpleDateFormat("yyyy/MM/dd");
			Date birthDate = sdf.parse(mUserBirth);
			if (RegistrationActivity.getAge(birthDate) < 20) {
				// Copies go into final locals so the popup's click listener can capture them;
				// registration then runs only if the user presses the send button.
				final String finalEmail = email;
				final String finalPassword = password;
				final String finalSex = sex;
				final String finalNickName = nickName;
				final String finalMailMagazineFlag = mailMagazineFlag;
				PopupDialog.create(this).setContent(getResources().getString(R.string.regist_birth_caption)).setButton(
						getResources().getString(R.string.regist_send), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								regist(finalEmail, finalPassword, finalSex, birth, finalNickName, finalMailMagazineFlag);
							}
						}).show();

			} else {
				regist(email, password, sex, birth, nickName, mailMagazineFlag);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the registration through ApiUtil, using convertGuest for guest users and setRegister
	 * for others, with the same arguments. Both success paths switch to the UI thread, register
	 * the account with DrasaviaAccountManager and show AuthMailChkDialogFragment. Only the guest
	 * path also upgrades the login and reports a Singular event. Errors show the server message in
	 * a popup whose OK button does nothing more.
	 */
	public void regist(String email, String password, String sex, String birth, String nickName, String mailMagazineFlag) {
		if (GlobalInfoUser.isGuest) {
			ApiUtil.getIns().convertGuest(email, password, sex, birth, nickName, mailMagazineFlag, new Api.IResponseListener() {
				@Override
				public void onComplete(String response, Object tag) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AuthMailChkDialogFragment authMailChkDialogFragment = AuthMailChkDialogFragment.newInstance();
							DrasaviaAccountManager.getInstance(getApplicationContext()).registAccount();
							authMailChkDialogFragment.show(getSupportFragmentManager(), "");
							LoginManager.instance.upGradeAccount();
							// Singularイベントの送信
							try {
								JSONObject attr = new JSONObject();
								// The event carries the user number under the USER key, and the
								// Singular custom user id is cleared and set to that same number;
								// any exception here is only logged, so the dialog already shown
								// is unaffected.
								SingularEventUtillsKt.makeJsonObject(attr, SingularEventLogKeyEnum.USER.getKeyName(), String.valueOf(GlobalInfoUser.userNo));
								SingularEventUtillsKt.sendEventLog(SingularEventLogEventNameEnum.REGISTRATION.getEventName(), attr);
								Singular.unsetCustomUserId();
								Singular.setCustomUserId(String.valueOf(GlobalInfoUser.userNo));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

				@Override
				public void onError(ConnectState _connectState, String _msg, String _code, Object tag) {
					PopupDialog.create(RegistrationActivity.this)
							.setContent(_msg)
							.enableCancleButton(false)
							.setButton(PopupDialog.BUTTON_OK, new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							}).show();
				}
			});

		} else {
			ApiUtil.getIns().setRegister(email, password, sex, birth, nickName, mailMagazineFlag, new Api.IResponseListener() {
				@Override
				public void onComplete(String response, Object tag) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AuthMailChkDialogFragment authMailChkDialogFragment = AuthMailChkDialogFragment.newInstance();
							DrasaviaAccountManager.getInstance(getApplicationContext()).registAccount();
							authMailChkDialogFragment.show(getSupportFragmentManager(), "");
						}
					});
				}

				@Override
				public void onError(ConnectState _connectState, String _msg, String _code, Object tag) {
					PopupDialog.create(RegistrationActivity.this)
							.setContent(_msg)
							.enableCancleButton(false)
							.setButton(PopupDialog.BUTTON_OK, new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							}).show();
				}
			});
		}
	}

	/**
	 * Builds the birth date picker, starting on January 1 of the year twenty years before now,
	 * since month 0 is January in both Calendar and DatePicker. Any other id returns null. With
	 * showDialog, the activity creates each dialog once and then reuses it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		//20年前の1月1日を初期値にする
		final Calendar calendar = Calendar.getInstance();
		int mYear;
		int mMonth;
		int mDay;
		Calendar getDate = (Calendar) calendar.clone();
		getDate.add(Calendar.YEAR, -20);
		mYear = getDate.get(Calendar.YEAR);
		mMonth = 0;
		mDay = 1;

		switch (id) {
			case DATE_DIALOG_ID:
				return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		}
		return null;
	}

	/**
	 * Stores the picked date in both forms; monthOfYear counts from 0, so picking March gives 2
	 * here and 3 after adding one, before padding.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mUserBirth = year + "/" + DisplayUtil.pad(monthOfYear + 1) + "/" + DisplayUtil.pad(dayOfMonth);
			mBirthEditBox.setText(mUserBirth);
			//送信用に区切りなしの形式も保持する
			birthedit = year + DisplayUtil.pad(monthOfYear + 1) + DisplayUtil.pad(dayOfMonth);
		}
	};

	/**
	 * Facebook
	 */
	private void startFaceBook() {
		// Guest users get a separate Facebook flow; both flows use request code 31, which
		// onActivityResult handles.
		if (GlobalInfoUser.isGuest) {
			facebookFromGuest();
		} else {
			facebook();
		}
	}

	private void facebook() {
		ActivityUtil.startFacbookActivity(RegistrationActivity.this, 31);
	}

	private void facebookFromGuest() {
		ActivityUtil.startFacbookFromGuestActivity(RegistrationActivity.this, 31);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.v("【onActivityResult】", requestCode, resultCode);
		// On success from request codes 30, 31, 32 or 3, the screen closes with RESULT_OK, but
		// only if DrasaviaState.isLogin is set; otherwise it stays open.
		if (resultCode == RESULT_OK) {
			if (
					(requestCode == 30)
							|| (requestCode == 31)
							|| (requestCode == 32)
							|| (requestCode == 3)
					) {
				if (DrasaviaState.isLogin) {
					setResult(RESULT_OK);
					finish();
				}
			}
		} else if (resultCode == RESULT_CANCELED) {

			// Facebook登録がキャンセルされた場合は個人情報入力画面へ
			if (requestCode == 31) {
				// The returned intent is reused and retargeted at ModifyPersonInfoActivity, so its
				// extras carry over. That screen's result comes back as request code 32, which is
				// handled above. A null intent does nothing.
				if (data != null) {
					data.setClass(this, ModifyPersonInfoActivity.class);
					startActivityForResult(data, 32);
				}
			}
		}
	}
}
