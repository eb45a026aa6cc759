/*
 * Lets the user change their nickname, sending the signed-in user id and the new nickname to
 * AccountApi.changeNickname. Tapping the register button or the keyboard's Go action both call
 * submitNickname, which rejects an empty nickname with a dialog. On success the screen shows a
 * toast, returns RESULT_OK and finishes. On failure it clears the input.
 */
package jp.drasavia.ui.setting;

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

import jp.drasavia.core.ApiCallbacks.ApiCallback;
import jp.drasavia.core.UserInfo;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.StringUtil;
import jp.drasavia.util.ToastUtil;
import jp.drasavia.ui.activity.widget.text.NicknameTextWatcher;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.common.base.BaseActivity;

import tw.drasavia.R;

public class NicknameActivity extends BaseActivity implements View.OnClickListener {
	private TextView registerButton;
	private InputMethodManager inputMethodManager;
	private EditText nicknameInput;

	private void initViews () {
		setPageTitle (R.string.pages_nickname);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		setContentView (R.layout.setting_nickname_modify_layout);

		nicknameInput = ((EditText) findViewById (R.id.nick_name_edit));
		nicknameInput.addTextChangedListener(new NicknameTextWatcher());
		// The Go key on the soft keyboard submits as the button does; returning false lets the
		// default editor action handling run as well.
		nicknameInput.setOnEditorActionListener (new TextView.OnEditorActionListener () {
			@Override
			public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					submitNickname ();
				}
				return false;
			}
		});

		registerButton = (TextView) findViewById (R.id.register_button);
		registerButton.setOnClickListener (this);
	}

	public void hideKeyboard () {
		// Uses the nickname field's window token, so initViews must have run before this is
		// called.
		inputMethodManager.hideSoftInputFromWindow (nicknameInput.getWindowToken(), 0);
	}

	public void submitNickname () {
		String userId = UserInfo.userId;
		String nicknameStr = nicknameInput.getText().toString();

		if (StringUtil.isEmpty (nicknameStr)) {
			// An empty nickname shows a dialog instead of calling the API; dismissing it focuses
			// the field and forces the keyboard open again.
			DialogBuilder.create (NicknameActivity.this)
					.setOptions (true, true, false)
					.setMessage (R.string.temp_empty_nickname)
					.setPositiveButton (R.string.ok)
					.setOnDismissListener (new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss (DialogInterface var) {
							nicknameInput.requestFocus();
							inputMethodManager.showSoftInput (nicknameInput, InputMethodManager.SHOW_FORCED);
							inputMethodManager.showSoftInputFromInputMethod (nicknameInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
						}
					}).show ();

		} else {
			try {
				// Both values are URL-encoded for the request; if encoding fails, the values not
				// yet encoded are sent as they are.
				userId = URLEncoder.encode (userId, "utf-8");
				nicknameStr = URLEncoder.encode (nicknameStr, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			AccountApi.changeNickname (userId, nicknameStr, new ApiCallback() {
				@Override
				public void onSuccess () {
					ToastUtil.show (R.string.nickname_change_ok_message);
					setResult (RESULT_OK);
					finish ();
					hideKeyboard();
				}

				@Override
				public void onFailure (String message) {
					// The base handling runs first, then the field is cleared on the UI thread
					// because the callback may come from another thread.
					super.onFailure (message);

					runOnUiThread (new Runnable() {
						@Override public void run() {
							nicknameInput.setText ("");
						}
					});
				}
			});
		}
	}


	@Override
	public void onClick (View v) {
		if (v.getId() == R.id.register_button) {
			submitNickname ();
		}
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		initViews();
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();
		// Closes the keyboard so it does not stay open after the screen goes away.
		hideKeyboard();
	}
}
