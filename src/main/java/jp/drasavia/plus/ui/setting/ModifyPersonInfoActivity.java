/*
 * Lets a user who has linked a Facebook or Twitter account fill in nickname, birth date and sex,
 * and sends them to the server. onCreate reads the linked account's screen name and user
 * identifiers, either from a JSON response passed in the intent or from globally held values.
 * initView then builds the form and shows the name in the box of the linked service. The sex menu
 * and the date picker store their picks in fields, and startUpdateToServer checks those fields in
 * order before calling the user-info API. A successful reply closes the screen with RESULT_OK.
 */
package jp.drasavia.plus.ui.setting;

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

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.activity.validate.NickNameValidater;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPersonInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView mGuideButton;
	private TextView mPolicyButton;
	private TextView mTwitterName;
	private TextView mFacebookName;
	private AlertDialog mSexDialog;
	private LinearLayout mTwitterBox;
	private LinearLayout mFacebookBox;
	private RelativeLayout mProgress;
	private InputMethodManager imm;
	private EditText mNickNameEdit;
	private TextView mBirthInput;
	private TextView mSexInput;
	private String[] mSexMenu;
	private TextView mRegButton;
	/**
	 * Holds one of the SEX_SELECTION_ values. It starts at SEX_SELECTION_NONE and only the sex
	 * menu changes it, so submitting before picking shows the sex error.
	 */
	private int mSexSelection = 0;
	private String name = "";
	private boolean isFacebook = true;
	private static final int DATE_DIALOG_ID = 1;
	private static final int SEX_SELECTION_NONE = 0;
	private static final int SEX_SELECTION_MALE = 1;
	private static final int SEX_SELECTION_FEMALE = 2;
	/**
	 * Birth date as sent to the server: year, then padded month, then padded day, with no
	 * separators. Only the date picker sets it, so it holds no value until a date is chosen.
	 */
	private String birthinput;
	private String tempAccess;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.pages_snsregist);
		try
		{
			// A screen name left in Constant.facebookName is taken over and then cleared, so a
			// later opening of this screen does not pick it up again.
			if(!"".equals(Constant.facebookName))
			{
				name = Constant.facebookName;
				Constant.facebookName ="";
			}
			if(getIntent().getStringExtra("json")!=null)
			{
				JSONObject result = new JSONObject(getIntent().getStringExtra("json"));
				GlobalInfoUser.userNeoID = result.getJSONObject("data").getString("neoIdNo");
				tempAccess = result.getJSONObject("common").getString("accessToken");
				// Each connected entry overwrites both name and isFacebook, so the last connected
				// Facebook or Twitter entry in the list decides what is shown. For example, a
				// connected Twitter entry followed by a connected Facebook entry leaves isFacebook
				// true.
				JSONArray list = result.getJSONObject("data").getJSONArray("snsList");
				for(int j = 0; j < list.length(); j++)
				{
					JSONObject jsonarr = list.getJSONObject(j);
					if(jsonarr.getString("connect").equals("true"))
					{
						if(jsonarr.getString("provider").equals("facebook"))
						{
							isFacebook = true;
							name = jsonarr.getString("screenName");
						}
						else if(jsonarr.getString("provider").equals("twitter"))
						{
							isFacebook = false;
							name = jsonarr.getString("screenName");
						}
					}
				}
			}
			else
			{
				tempAccess = GlobalInfoUser.accessToken;
				DebugUtil.v("accessToken loaded from user info");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Must come after the parsing above, because initView copies name and isFacebook into the
		// views.
		initView();
	}


	@Override
	protected void onDestroy ()
	{
		super.onDestroy();
		hideSoftInput();
	}

	public void hideSoftInput ()
	{
		InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	private void initView ()
	{
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.setting_modify_personal_info);
		mNickNameEdit = (EditText)findViewById(R.id.nickname_input_box);
		NickNameValidater.NickNameTextWatcher nickNameTextWatcher = new NickNameValidater.NickNameTextWatcher();
		mNickNameEdit.addTextChangedListener(nickNameTextWatcher);
		mSexInput = (TextView)findViewById(R.id.sex_input_box);
		mSexInput.setOnClickListener(this);
		mBirthInput = (TextView)findViewById(R.id.birth_input_box);
		mBirthInput.setOnClickListener(this);
		mRegButton = (TextView)findViewById(R.id.reg_button);
		mRegButton.setOnClickListener(this);
		mSexMenu = getResources().getStringArray(R.array.sex_item_array);
		mGuideButton = (TextView)findViewById(R.id.btn_guide);
		mGuideButton.setOnClickListener(this);
		mPolicyButton = (TextView)findViewById(R.id.btn_policy);
		mPolicyButton.setOnClickListener(this);
		mTwitterBox = (LinearLayout)findViewById(R.id.twitter_main_layout);
		mFacebookBox = (LinearLayout)findViewById(R.id.facebook_main_layout);
		mTwitterName = (TextView)findViewById(R.id.twitter_id_text);
		mFacebookName = (TextView)findViewById(R.id.facebook_id_text);
		// Both name views get the same text. Only the box matching isFacebook is made visible; the
		// other is GONE.
		mTwitterName.setText(name);
		mFacebookName.setText(name);
		mTwitterBox.setVisibility((isFacebook) ? View.GONE : View.VISIBLE);
		mFacebookBox.setVisibility((isFacebook) ? View.VISIBLE : View.GONE);
		AlertDialog.Builder sexMenuDialog = new AlertDialog.Builder(this);
		sexMenuDialog.setItems(mSexMenu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick (DialogInterface dialog, int which)
			{
				// Menu index 0 maps to SEX_SELECTION_MALE and index 1 to SEX_SELECTION_FEMALE. Any
				// other index leaves the selection and the label as they were.
				switch(which)
				{
					case 0:
						mSexSelection = SEX_SELECTION_MALE;
						mSexInput.setText(mSexMenu[which]);
						mSexInput.setTextColor(getResources().getColor(R.color.g_30));
						break;
					case 1:
						mSexSelection = SEX_SELECTION_FEMALE;
						mSexInput.setText(mSexMenu[which]);
						mSexInput.setTextColor(getResources().getColor(R.color.g_30));
						break;
				}
			}
		});
		// The dialog is built once here and reused by each tap on the sex field.
		mSexDialog = sexMenuDialog.create();
		mProgress = ((RelativeLayout)findViewById(R.id.login_ProgressBar));
	}

	@Override
	public void onClick (View v)
	{
		switch(v.getId())
		{
			case R.id.reg_button:// 회원정보 수정 버튼
				startUpdateToServer();
				break;
			case R.id.sex_input_box:// 성별 선택 버튼
				mSexDialog.show();
				break;
			case R.id.birth_input_box:// 생일 선택 버튼
				showDialog(DATE_DIALOG_ID);
				break;
			case R.id.btn_guide:// 가이드 페이지
				ActivityUtil.startActivityWebview(ModifyPersonInfoActivity.this, GlobalInfoPath.getURLtoGuidePage(), "");
				break;
			case R.id.btn_policy:// 정책 페이지
				ActivityUtil.startActivityWebview(ModifyPersonInfoActivity.this, GlobalInfoPath.getURLtoPolicyPage(), "");
				break;
		}
	}

	private void startUpdateToServer ()
	{
		// Checks run nickname, then birth date, then sex. The first one that fails shows its popup
		// and nothing is sent.
		String nick = mNickNameEdit.getText().toString();
		String dirth = birthinput;
		if(!startCheckNickName(nick)) return;
		if(!startCheckBirth(dirth)) return;
		String sex = "";
		switch(mSexSelection)
		{
			case SEX_SELECTION_NONE:
				startErrorSex();
				return;
			case SEX_SELECTION_MALE:// 남성
				sex = "M";
				break;
			case SEX_SELECTION_FEMALE:// 여성
				sex = "F";
				break;
		}
		try
		{
			// UTF-8 is a charset every Java platform must support, so the catch is not expected to
			// run; if it did, nick would stay unencoded.
			nick = URLEncoder.encode(nick, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// The progress overlay stays up until a reply arrives. An error hides it and keeps the
		// form open with RESULT_CANCELED, while success shows a toast and finishes with RESULT_OK.
		mProgress.setVisibility(View.VISIBLE);
		ApiUtil.getIns().setUserInfo(sex, dirth, nick, new Api.IResponseListener() {
			@Override
			public void onError(ConnectState errorCode, String errorMsg, String response, Object param) {
				// runOnUiThread runs the block at once when already on the main thread and posts
				// it there otherwise, so the views are only touched from the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setResult(RESULT_CANCELED);
						mProgress.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onComplete(String response, Object param) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.show(R.string.register_alert_complete);
						setResult(RESULT_OK);
						finish();
					}
				});
			}
		});
	}

	private final boolean startCheckNickName (String nick)
	{
		if(Utility.isEmpty(nick))
		{
			// When the popup is dismissed, the nickname field takes focus and the soft keyboard is
			// forced open so the user can type straight away.
			PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.temp_empty_nickname).setButton(R.string.ok).setDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss (DialogInterface dialog)
				{
					{
						mNickNameEdit.requestFocus();
						imm.showSoftInput(mNickNameEdit, InputMethodManager.SHOW_FORCED);
						imm.showSoftInputFromInputMethod(mNickNameEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
					}
				}
			}).show();
			return false;
		}
		return true;
	}

	private final boolean startCheckBirth (String nick)
	{
		if(Utility.isEmpty(nick))
		{
			PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.temp_empty_birth).setButton(R.string.ok).setDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss (DialogInterface dialog)
				{
				}
			}).show();
			return false;
		}
		return true;
	}

	private final void startErrorSex ()
	{
		PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.temp_empty_sex).setButton(R.string.ok).setDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss (DialogInterface dialog)
			{
			}
		}).show();
	}

	/**
	 * monthOfYear from the picker counts from 0, hence the +1. Picking year 1995, monthOfYear 2,
	 * day 5 displays 1995, pad(3) and pad(5) joined by slashes, and stores the same three parts
	 * joined with nothing between them.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			mBirthInput.setText(year + "/" + DisplayUtil.pad(monthOfYear + 1) + "/" + DisplayUtil.pad(dayOfMonth));
			mBirthInput.setTextColor(getResources().getColor(R.color.g_30));
			birthinput = year + "" + DisplayUtil.pad(monthOfYear + 1) + "" + DisplayUtil.pad(dayOfMonth);
		}
	};

	/**
	 * Called by showDialog the first time DATE_DIALOG_ID is requested. The activity keeps the
	 * returned dialog and reuses it on later requests, so the start date below is computed only
	 * once.
	 */
	@Override
	protected Dialog onCreateDialog (int id)
	{
		final Calendar c = Calendar.getInstance();
		// The picker opens on 1 January of the year twenty years before the current one: a current
		// year Y gives year Y-20, month index 0 and day 1.
		int mYear = c.get(Calendar.YEAR) - 20;
		int mMonth = 0;
		int mDay = 1;
		switch(id)
		{
			case DATE_DIALOG_ID:
				return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		}
		return null;
	}

	@Override
	public boolean dispatchKeyEvent (KeyEvent key)
	{
		// The Back key is consumed and never passed on, so Back does not close this screen. In
		// this class, finish is called only after a successful update.
		if(key.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.dispatchKeyEvent(key);
	}
}
