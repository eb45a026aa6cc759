/*
 * Changes the account password using three fields: current, new, and new repeated. changePassword
 * runs from the button or from editor action id 2 on the confirmation field. It checks the fields
 * in order and shows a popup for the first failure, which refocuses the offending field and
 * reopens the keyboard on dismiss. Only when all checks pass does it URL-encode the current and
 * new passwords and call setModifyPassword. Success shows a toast and finishes; an error clears
 * all three fields and toasts any non-empty server message.
 */
package jp.drasavia.plus.ui.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.activity.validate.PasswordValidater;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.utils.ToastUtil;

public class PasswordSettingActivity extends BaseActivity implements View.OnClickListener 
{
	private TextView mActionButton;
	private EditText mPrvPassEditText;
	private EditText mNewPassEditText;
	private EditText mNewCheckPassEditText;
	/**
	 * Set in initView and used by the dismiss listeners to reopen the keyboard.
	 */
	private InputMethodManager imm;
	
	/**
	 * Hold the field texts from the last changePassword call; the two values sent to the server
	 * are replaced by their URL-encoded forms.
	 */
	private String mOldPasword;
	private String mCheckPasword;
	private String mNewPassword;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initView();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		NClickUtil.lcs(getApplicationContext(),NClickUtil.LcsParamerter.AccountPassword);
	}
    
    @Override
    protected void onDestroy(){
	    super.onDestroy();
		// Runs after super.onDestroy and looks the input manager up again instead of using imm,
		// hiding the keyboard by the decor view's window token.
		hideSoftInput();
	}
    
    public void hideSoftInput(){
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}
    
    
    private void initView(){
    	setActionBarTitle(R.string.pages_password);
    	imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    	setContentView(R.layout.setting_password_activity);
    	mPrvPassEditText = (EditText)findViewById(R.id.privious_pass_edit);
		mPrvPassEditText.addTextChangedListener(new PasswordValidater.PasswordTextWatcher());
		mPrvPassEditText.setFilters(PasswordValidater.inputfilters);
    	
    	mNewPassEditText = (EditText)findViewById(R.id.new_pass_edit);
		mNewPassEditText.addTextChangedListener(new PasswordValidater.PasswordTextWatcher());
		mNewPassEditText.setFilters(PasswordValidater.inputfilters);
    	
    	mNewCheckPassEditText = (EditText)findViewById(R.id.check_pass_edit);
		mNewCheckPassEditText.addTextChangedListener(new PasswordValidater.PasswordTextWatcher());
		mNewCheckPassEditText.setFilters(PasswordValidater.inputfilters);
		mNewCheckPassEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int i, KeyEvent event) {
				// Action id 2 submits; returning false also leaves the editor to its default
				// handling.
				if (i == 2)
					changePassword();
				return false;
			}
		});
    	
    	// The change button is looked up under the logout_button id, and onClick matches that same
    	// id.
    	mActionButton = (TextView)findViewById(R.id.logout_button);
    	mActionButton.setOnClickListener(this);    	
    }

    public void changePassword(){
    	mOldPasword	= mPrvPassEditText.getText().toString();
    	mNewPassword = mNewPassEditText.getText().toString();
    	mCheckPasword = mNewCheckPassEditText.getText().toString();

    	// Only the first failing check shows a popup. With this order, for example, an empty
    	// current password is reported before anything about the new ones.
    	if(Utility.isEmpty(mOldPasword)){
			PopupDialog.create(this).setEnableCancel(true,true,false).setContentText(R.string.temp_old_password_empty)
					.setButton(R.string.ok).setDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							mPrvPassEditText.requestFocus();
							imm.showSoftInput(mPrvPassEditText, InputMethodManager.SHOW_FORCED);
							imm.showSoftInputFromInputMethod(mPrvPassEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
						}
					}).show();
    		
    		return;
    	}else if(Utility.isEmpty(mNewPassword)){
			PopupDialog.create(this).setEnableCancel(true,true,false).setContentText(R.string.temp_new_password_empty)
					.setButton(R.string.ok).setDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							mNewPassEditText.requestFocus();
							imm.showSoftInput(mNewPassEditText, InputMethodManager.SHOW_FORCED);
							imm.showSoftInputFromInputMethod(mNewPassEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
						}
					}).show();
    		return;
    	}else if(Utility.isEmpty(mCheckPasword)){
			PopupDialog.create(this).setEnableCancel(true,true,false).setContentText(R.string.temp_check_password_empty)
					.setButton(R.string.ok).setDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							mNewCheckPassEditText.requestFocus();
							imm.showSoftInput(mNewCheckPassEditText, InputMethodManager.SHOW_FORCED);
							imm.showSoftInputFromInputMethod(mNewCheckPassEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
						}
					}).show();
    		return;
    	}else if(!mNewPassword.equals(mCheckPasword)){
			PopupDialog.create(this).setEnableCancel(true,true,false).setContentText(R.string.temp_not_match_password)
					.setButton(R.string.ok).setDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							mNewCheckPassEditText.requestFocus();
							imm.showSoftInput(mNewCheckPassEditText, InputMethodManager.SHOW_FORCED);
							imm.showSoftInputFromInputMethod(mNewCheckPassEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
						}
					}).show();

    		return;
    	}
    	
    	// If encoding failed, the raw values would be sent unchanged.
    	try {
			mOldPasword = URLEncoder.encode(mOldPasword,"utf-8");
			mNewPassword = URLEncoder.encode(mNewPassword,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}    	
    	
    	ApiUtil.getIns().setModifyPassword(mOldPasword, mNewPassword, new Api.IResponseListener()
		{
			@Override
			public void onComplete(String data, Object objData)
			{
				ToastUtil.show(R.string.password_change_ok_message);
				finish();
			}

			@Override
			public void onError(ConnectState state, String message, String url, Object param)
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Every error clears all three fields, so the user must re-enter
						// everything; a null or empty message shows no toast.
						mPrvPassEditText.setText("");
						mNewPassEditText.setText("");
						mNewCheckPassEditText.setText("");
						if (!Utility.isEmpty(message))
							Toast.makeText(PasswordSettingActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
    }

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.logout_button)
		{
			changePassword();
		}		
	}
}
