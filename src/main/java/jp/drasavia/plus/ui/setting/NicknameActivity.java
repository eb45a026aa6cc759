/*
 * Lets the user change their nickname and sends the change to the server. initView builds the
 * field, attaches the nickname text watcher, and wires both the register button and the keyboard's
 * Go action to registerNickname. registerNickname rejects an empty entry with a popup. Otherwise
 * it URL-encodes the stored old nickname and the new one and calls the modify-nickname API, whose
 * reply either closes the screen with RESULT_OK or clears the field.
 */
package jp.drasavia.plus.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.activity.validate.NickNameValidater;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.utils.ToastUtil;

public class NicknameActivity extends BaseActivity implements View.OnClickListener {
	private InputMethodManager imm;
	private EditText mNickNameEdit;
	private TextView mActionButton;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onDestroy ()
	{
		super.onDestroy();
		hideSoftInput();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the NickName page parameter through NClickUtil.lcs on every resume, not only the
		// first one.
		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.NickName);
	}

	public void hideSoftInput ()
	{
		// Uses the nickname field's window token, so it relies on initView having run.
		imm.hideSoftInputFromWindow(mNickNameEdit.getWindowToken(), 0);
	}

	private void initView ()
	{
		setActionBarTitle(R.string.pages_nickname);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.setting_nickname_modify_layout);
		mNickNameEdit = (EditText)findViewById(R.id.nick_name_edit);
		NickNameValidater.NickNameTextWatcher nickNameTextWatcher = new NickNameValidater.NickNameTextWatcher();
		mNickNameEdit.addTextChangedListener(nickNameTextWatcher);
		mNickNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction (TextView v, int actionId, KeyEvent event)
			{
				// Returning false even for Go leaves the event to the default editor handling
				// after the request has been started.
				if(actionId == EditorInfo.IME_ACTION_GO)
				{
					registerNickname();
				}
				return false;
			}
		});
		mActionButton = (TextView)findViewById(R.id.register_button);
		mActionButton.setOnClickListener(this);
	}

	public void registerNickname ()
	{
		// The old nickname comes from GlobalInfoUser, not from the field, and is sent together
		// with the new one.
		String oldNickName = GlobalInfoUser.userNickname;
		String newNickName = mNickNameEdit.getText().toString();
		if(Utility.isEmpty(newNickName))
		{
			// When the popup is dismissed, the field takes focus and the keyboard is forced open
			// again so the user can type straight away.
			PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.temp_empty_nickname).setButton(R.string.ok).setDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss (DialogInterface dialog)
				{
					mNickNameEdit.requestFocus();
					imm.showSoftInput(mNickNameEdit, InputMethodManager.SHOW_FORCED);
					imm.showSoftInputFromInputMethod(mNickNameEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
				}
			}).show();
			return;
		}

		try
		{
			oldNickName = URLEncoder.encode(oldNickName, "utf-8");
			newNickName = URLEncoder.encode(newNickName, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}


		ApiUtil.getIns().setModifyNickname(oldNickName, newNickName, new Api.IResponseListener() {
			@Override
			public void onComplete(String response, Object param) {
				ToastUtil.show(R.string.nickname_change_ok_message);
				// registAccount is called only for non-guest users. Guests just get the toast, the
				// result and the close.
				if(!GlobalInfoUser.isGuest)
				{
					DrasaviaAccountManager.getInstance(getApplicationContext()).registAccount();
				}
				setResult(RESULT_OK);
				finish();
				hideSoftInput();
			}

			@Override
			public void onError(ConnectState errorCode, String errorMsg, String response, Object param) {
				// The server's error message is shown and the field is emptied, so the user types
				// the nickname again from scratch.
				ToastUtil.showShort(errorMsg);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mNickNameEdit.setText("");
					}
				});
			}
		});
	}

	@Override
	public void onClick (View v)
	{
		switch(v.getId())
		{
			case R.id.register_button:
				registerNickname();
				break;
		}
	}
}
