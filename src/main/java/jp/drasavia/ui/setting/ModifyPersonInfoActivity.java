/*
 * Collects a nickname, sex and birth date to complete a profile after a social network sign-in,
 * and sends them with AccountApi.updateProfile. onCreate first settles the access token, the
 * screen name and whether the account is Facebook or Twitter. These come from the json intent
 * extra or from the shared AppConfig and UserInfo values. Only then does it build the views, which
 * read those fields. Sex is picked from a list dialog and the birth date from a managed date
 * picker dialog; submitRegistration checks them in order and, on success, sets RESULT_OK and
 * finishes.
 */
package jp.drasavia.ui.setting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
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
import jp.drasavia.core.UserInfo;
import jp.drasavia.core.ApiCallback;
import jp.drasavia.ui.activity.input.NicknameInputHelper;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.DisplayUtil2;
import jp.drasavia.util.Logger;
import jp.drasavia.util.Navigator;
import jp.drasavia.util.StringUtil;
import jp.drasavia.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;

public class ModifyPersonInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText nicknameInput;
	private TextView sexInput;
	private TextView birthInput;
	private TextView registerButton;
	private AlertDialog sexDialog;
	private String[] sexItems;
	/**
	 * Holds year, month and day joined without separators, apart from the slash-separated text
	 * shown in birthInput; it stays null until a date is picked.
	 */
	private String birthDate;
	/**
	 * 0 means not chosen, 1 the first list item and 2 the second; submitRegistration maps 1 to M
	 * and 2 to F.
	 */
	private int sex = 0;
	private RelativeLayout progressLayout;
	private String accessToken;
	private InputMethodManager inputMethodManager;

	private TextView guideButton;
	private TextView policyButton;

	private LinearLayout twitterLayout;
	private LinearLayout facebookLayout;
	private TextView twitterIdText;
	private TextView facebookIdText;
	private String snsScreenName = "";
	/**
	 * Set in onCreate from the connected provider in the json extra; it decides which of the
	 * Twitter and Facebook rows is visible.
	 */
	private boolean isFacebook = true;

	/**
	 * Returns false when the nickname is empty and shows a dialog that refocuses the nickname
	 * field and forces the keyboard open.
	 */
	private boolean validateNickname(String nick) {
		boolean ret = true;
		
		if (StringUtil.isEmpty((Object) nick)) {
			ret = false;
			DialogBuilder.create(ModifyPersonInfoActivity.this).setOptions(true, true, false)//
					.setMessage(R.string.temp_empty_nickname)//
					.setButtonText(R.string.ok)//
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							nicknameInput.requestFocus();
							inputMethodManager.showSoftInput(
									nicknameInput, InputMethodManager.SHOW_FORCED);
							inputMethodManager
									.showSoftInputFromInputMethod(
											nicknameInput.getApplicationWindowToken(),
											InputMethodManager.SHOW_FORCED);
						}
					})//
					.show();
		}

		return ret;
	}

	/**
	 * Same empty check for the birth date, but this dialog's dismiss listener does nothing.
	 */
	private boolean validateBirth(String birth) {
		boolean ret = true;
		
		if (StringUtil.isEmpty((Object) birth)) {
			ret = false;
			DialogBuilder.create(ModifyPersonInfoActivity.this).setOptions(true, true, false)//
					.setMessage(R.string.temp_empty_birth)//
					.setButtonText(R.string.ok)//
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
						}
					})//
					.show();
		}

		return ret;
	}

	private void initViews() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		this.setContentView(R.layout.setting_modify_personal_info);

		this.nicknameInput = (EditText) findViewById(R.id.nickname_input_box);
		this.nicknameInput.addTextChangedListener(new NicknameInputHelper.NicknameTextWatcher());
		this.sexInput = (TextView) findViewById(R.id.sex_input_box);
		this.sexInput.setOnClickListener(this);
		this.birthInput = (TextView) findViewById(R.id.birth_input_box);
		this.birthInput.setOnClickListener(this);
		this.registerButton = (TextView) findViewById(R.id.reg_button);
		this.registerButton.setOnClickListener(this);
		this.sexItems = this.getResources().getStringArray(R.array.sex_item_array);

		guideButton = (TextView) findViewById(R.id.btn_guide);
		guideButton.setOnClickListener(this);
		policyButton = (TextView) findViewById(R.id.btn_policy);
		policyButton.setOnClickListener(this);

		this.twitterLayout = (LinearLayout) findViewById(R.id.twitter_main_layout);
		this.facebookLayout = (LinearLayout) findViewById(R.id.facebook_main_layout);
		this.twitterIdText = (TextView) findViewById(R.id.twitter_id_text);
		this.facebookIdText = (TextView) findViewById(R.id.facebook_id_text);
		// Both labels get the same name; only the visibility set below decides which one is seen.
		this.twitterIdText.setText(this.snsScreenName);
		this.facebookIdText.setText(this.snsScreenName);
		this.twitterLayout.setVisibility(isFacebook ? View.GONE : View.VISIBLE);
		this.facebookLayout.setVisibility(isFacebook ? View.VISIBLE : View.GONE);

		AlertDialog.Builder ab = new AlertDialog.Builder(this);

		ab.setItems(sexItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each item index is shifted up by one into sex, so 0 stays the not-chosen value;
				// the label takes the picked item's text and the normal text color.
				switch (which) {
				case 0:
					ModifyPersonInfoActivity.this.sex = 1;
					ModifyPersonInfoActivity.this.sexInput
							.setText(ModifyPersonInfoActivity.this.sexItems[which]);
					sexInput.setTextColor(getResources().getColor(
							R.color.text_color_01));
					break;

				case 1:
					ModifyPersonInfoActivity.this.sex = 2;
					ModifyPersonInfoActivity.this.sexInput
							.setText(ModifyPersonInfoActivity.this.sexItems[which]);
					sexInput.setTextColor(getResources().getColor(
							R.color.text_color_01));
					break;
				}
			}
		});

		sexDialog = ab.create();

		progressLayout = (RelativeLayout) findViewById(R.id.login_ProgressBar);
	}

	/**
	 * The checks run as nickname, then sex, then birth date, and each stops with its own dialog.
	 * Only the nickname is URL-encoded; the sex code and the joined birth date are sent as they
	 * are.
	 */
	private void submitRegistration() {
		String nick = nicknameInput.getText().toString();
		String birth = this.birthDate;
		String sexCode = "";

		if (validateNickname(nick)) {

			if (sex == 0) {
				this.showSexRequired();
				
			} else {
				if (sex == 1) {
					sexCode = "M";
					
				} else if (sex == 2) {
					sexCode = "F";
				}
				
				if (validateBirth(birth)) {
					try {
						nick = URLEncoder.encode(nick, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The progress overlay covers the form until the server answers. On error it
					// is hidden and RESULT_CANCELED is set, but the screen stays open for another
					// try.
					this.progressLayout.setVisibility(View.VISIBLE);
					AccountApi.updateProfile(accessToken, sexCode, birth, nick,
							new ApiCallback() {
								@Override
								public void onError(final String message) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ModifyPersonInfoActivity.this.setResult(RESULT_CANCELED);
											progressLayout
													.setVisibility(View.GONE);
										}
									});
								}

								@Override
								public void onSuccess() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											AccountApi.refreshUserInfo();
											ToastUtil.show(R.string.register_alert_complete);
											ModifyPersonInfoActivity.this
													.setResult(RESULT_OK);
											finish();
										}
									});
								}
							});
				}
			}
		}
	}

	private DatePickerDialog.OnDateSetListener birthDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int day) {
			// DatePicker months start at 0, hence month + 1. Example: year 1990, month index 2 and
			// day 7 pass 3 and 7 to DisplayUtil2.format, both for the shown text and for
			// birthDate.
			birthInput.setText(year + "/" + DisplayUtil2.format((month + 1)) + "/"
					+ DisplayUtil2.format(day));
			birthInput.setTextColor(getResources().getColor(
					R.color.text_color_01));
			birthDate = year + DisplayUtil2.format((month + 1))
					+ DisplayUtil2.format(day);
		}
	};

	private void showSexRequired() {
		DialogBuilder.create(ModifyPersonInfoActivity.this).setOptions(true, true, false)//
				.setMessage(R.string.temp_empty_sex)//
				.setButtonText(R.string.ok)//
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
					}
				})//
				.show();
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes every back key event before the default handling, so the back
		// key cannot close this screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			return true;

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.reg_button) {
			this.submitRegistration();

		} else if (id == R.id.sex_input_box) {
			this.sexDialog.show();

		} else if (id == R.id.birth_input_box) {
			// Id 1 is built by onCreateDialog; as a managed dialog, the activity creates it once
			// and reuses it on later calls.
			this.showDialog(1);

		} else if (id == R.id.btn_guide) {
			Navigator.openUrl(this, ServerUrls.getGuideUrl(), 0);

		} else if (id == R.id.btn_policy) {
			Navigator.openUrl(this, ServerUrls.getPolicyUrl(), 1);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setActionBarTitleRes(R.string.pages_snsregist);

		try {
			// The screen name left in AppConfig is taken here and the shared value is cleared; the
			// json extra below can still replace it.
			if (!"".equals(AppConfig.snsScreenName)) {
				this.snsScreenName = AppConfig.snsScreenName;
				AppConfig.snsScreenName = "";
			}

			// With the json extra, neoIdNo is stored into UserInfo and the access token is taken
			// from the common block; otherwise the token already held in UserInfo is used.
			if (this.getIntent().getStringExtra("json") != null) {
				JSONObject res = new JSONObject(this.getIntent()
						.getStringExtra("json"));
				UserInfo.neoIdNo = res.getJSONObject("data").getString("neoIdNo");
				this.accessToken = res.getJSONObject("common").getString("accessToken");

				JSONArray snsList = res.getJSONObject("data").getJSONArray("snsList");

				// Only entries whose connect value is the string true count; if several are
				// connected, the last Facebook or Twitter entry decides the provider and the
				// screen name.
				for (int i = 0; i < snsList.length(); i++) {
					JSONObject list = snsList.getJSONObject(i);
					if (list.getString("connect").equals("true")) {
						if (list.getString("provider").equals("facebook")) {
							this.isFacebook = true;
							this.snsScreenName = list.getString("screenName");

						} else if (list.getString("provider").equals("twitter")) {
							this.isFacebook = false;
							this.snsScreenName = list.getString("screenName");
						}
					}
				}

			} else {
				this.accessToken = UserInfo.accessToken;
				Logger.debug("accessToken: " + (this.accessToken != null ? "<set>" : "null"));
			}

		} catch (JSONException e) {
			// A json extra that fails to parse is only printed; the views are still built with
			// whatever values were set before the failure.
			e.printStackTrace();
		}

		this.initViews();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		final Calendar calendar = Calendar.getInstance();
		// The picker opens on January 1, twenty years before the current year; any other dialog id
		// yields null.
		int default_year = calendar.get(Calendar.YEAR) - 20;

		switch (id) {
		case 1:
			dialog = new DatePickerDialog(this, birthDateListener,
					default_year, 0, 1);
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the window token of the decor view rather than that of a particular input field.
		this.hideKeyboard();
	}
}
