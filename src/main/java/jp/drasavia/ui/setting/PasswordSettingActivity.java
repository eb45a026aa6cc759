/*
 * Lets a user change the password by typing the current one and the new one twice. changePassword
 * is reached from the view with id logout_button or from the GO key on the confirmation field. It
 * reads all three fields, checks them in a fixed order and stops at the first problem with a
 * dialog that returns focus to the field at fault. Only when every check passes are the old and
 * new passwords URL-encoded and sent through AccountApi. Success shows a toast and closes the
 * screen, and failure clears all three fields.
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
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.StringUtil;
import jp.drasavia.util.ToastUtil;
import jp.drasavia.ui.activity.input.PasswordInputHelper;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.common.base.BaseActivity;

import tw.drasavia.R;

public class PasswordSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * All three inputs get the same watcher and filters from PasswordInputHelper.
	 */
	private EditText oldPasswordEdit, newPasswordEdit, checkPasswordEdit;
	private TextView logoutButton;

	private InputMethodManager inputMethodManager;
	/**
	 * Refilled on each changePassword call; oldPassword and newPassword are overwritten with their
	 * encoded form just before the request.
	 */
	private String oldPassword, newPassword, checkPassword;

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

	private void initViews() {
		setActionBarTitleRes(R.string.pages_password);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.setting_password_activity);
		oldPasswordEdit = (EditText) findViewById(R.id.privious_pass_edit);
		oldPasswordEdit.addTextChangedListener(new PasswordInputHelper.PasswordTextWatcher());
		oldPasswordEdit.setFilters(PasswordInputHelper.PasswordFilters);

		newPasswordEdit = (EditText) findViewById(R.id.new_pass_edit);
		newPasswordEdit.addTextChangedListener(new PasswordInputHelper.PasswordTextWatcher());
		newPasswordEdit.setFilters(PasswordInputHelper.PasswordFilters);

		checkPasswordEdit = (EditText) findViewById(R.id.check_pass_edit);
		checkPasswordEdit.addTextChangedListener(new PasswordInputHelper.PasswordTextWatcher());
		checkPasswordEdit.setFilters(PasswordInputHelper.PasswordFilters);
		// Pressing GO on the last field submits the form the same way the button does.
		checkPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_GO) {
					changePassword();
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});

		logoutButton = (TextView) findViewById(R.id.logout_button);
		logoutButton.setOnClickListener(this);
	}

	public void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's token is used so the keyboard is hidden whichever field holds focus.
		inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

	}

	/**
	 * Validates the entered passwords and requests the password change.
	 */
	public void changePassword(){
		oldPassword = oldPasswordEdit.getText().toString();
		newPassword = newPasswordEdit.getText().toString();
		checkPassword = checkPasswordEdit.getText().toString();

		// Checks run in this order: old empty, new empty, confirmation empty, then mismatch. An
		// empty confirmation is therefore reported as empty, not as a mismatch.
		if(StringUtil.isEmpty((Object)oldPassword)) {
			DialogBuilder.with(this).setOptions(true, true, false).setMessage(R.string.temp_old_password_empty).setPositiveButton(R.string.ok)
			.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					PasswordSettingActivity.this.oldPasswordEdit.requestFocus();
					inputMethodManager.showSoftInput(oldPasswordEdit, InputMethodManager.SHOW_FORCED);
					inputMethodManager.showSoftInputFromInputMethod(oldPasswordEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
				}
			}).show();
		}else if(StringUtil.isEmpty((Object)newPassword)) {
			DialogBuilder.with(this).setOptions(true, true, false).setMessage(R.string.temp_new_password_empty).setPositiveButton(R.string.ok)
			.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					PasswordSettingActivity.this.newPasswordEdit.requestFocus();
					inputMethodManager.showSoftInput(newPasswordEdit, InputMethodManager.SHOW_FORCED);
					inputMethodManager.showSoftInputFromInputMethod(newPasswordEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
				}
			}).show();
		}else if(StringUtil.isEmpty((Object)checkPassword)) {
			DialogBuilder.with(this).setOptions(true, true, false).setMessage(R.string.temp_check_password_empty).setPositiveButton(R.string.ok)
			.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					PasswordSettingActivity.this.checkPasswordEdit.requestFocus();
					inputMethodManager.showSoftInput(checkPasswordEdit, InputMethodManager.SHOW_FORCED);
					inputMethodManager.showSoftInputFromInputMethod(checkPasswordEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
				}
			}).show();
		}else if(!newPassword.equals(checkPassword)) {
			// The comparison is exact and case-sensitive, e.g. 'abc1' against 'Abc1' lands here
			// and the confirmation field gets focus.
			DialogBuilder.with(this).setOptions(true, true, false).setMessage(R.string.temp_not_match_password).setPositiveButton(R.string.ok)
			.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					PasswordSettingActivity.this.checkPasswordEdit.requestFocus();
					inputMethodManager.showSoftInput(checkPasswordEdit, InputMethodManager.SHOW_FORCED);
					inputMethodManager.showSoftInputFromInputMethod(checkPasswordEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
				}
			}).show();
		}else{
			try {
				// Only the old and new values are encoded and sent, since the confirmation has
				// already matched. UTF-8 is always available in Java, and if encoding did throw
				// the raw text would be sent.
				oldPassword = URLEncoder.encode(oldPassword, "utf-8");
				newPassword = URLEncoder.encode(newPassword, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			AccountApi.changePassword(oldPassword, newPassword, new ApiCallback() {

				@Override
				public void onSuccess() {
					ToastUtil.show(R.string.password_change_ok_message);
					finish();
				}

				@Override
				public void onFailure(String errormessage) {
					// The base callback's failure handling runs first, then the fields are cleared
					// on the main thread.
					super.onFailure(errormessage);
					PasswordSettingActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Clearing all three makes the user re-enter every value before the
							// next attempt.
							oldPasswordEdit.setText("");
							newPasswordEdit.setText("");
							checkPasswordEdit.setText("");
						}
					});
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		// Only the view with this id submits; clicks from other views do nothing.
		if(v.getId()== R.id.logout_button)
			changePassword();
	}
}
