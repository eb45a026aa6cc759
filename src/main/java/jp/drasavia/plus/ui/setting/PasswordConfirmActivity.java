/*
 * Collects an email address and asks the server to send a password reminder to it. The register
 * button runs registerEmail. It rejects an empty or malformed address with a popup that refocuses
 * the field and reopens the keyboard when dismissed. Otherwise it URL-encodes the address, shows
 * the loading bar and calls setRemindPassword. Success shows a toast, hides the keyboard and
 * closes the screen; an error hides the bar and toasts the server message on the UI thread. A
 * second button opens the inquiry page.
 */
package jp.drasavia.plus.ui.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.activity.validate.EmailValidater;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.utils.SystemUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

public class PasswordConfirmActivity extends BaseActivity implements View.OnClickListener{

	private TextView mRegisterButton;
	private TextView mWebViewButton;
	private EditText mEmailEdit;
	private RelativeLayout mLodingBar;

	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NClickUtil.lcs(getApplicationContext(),NClickUtil.LcsParamerter.AccountPasswordForget);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	protected void onStop(){
		super.onStop();
	}

	/**
	 * imm is assigned in initView, so this must not run before onCreate has finished.
	 */
	public void hideSoftInput(){
    	DebugUtil.v("hideSoftInput");
		imm.hideSoftInputFromWindow(mEmailEdit.getApplicationWindowToken(), 0);
		imm.hideSoftInputFromWindow(mEmailEdit.getWindowToken(), 0);
	}


	private void initView(){
		setActionBarTitle(R.string.pages_passwordmail);
		setContentView(R.layout.setting_password_confirm);
		// Must be assigned here, before any dismiss listener, response callback or hideSoftInput
		// uses it.
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		mEmailEdit = (EditText)findViewById(R.id.register_email_edit);
		mEmailEdit.addTextChangedListener(new EmailValidater.EmailTextWatcher());
		mEmailEdit.setFilters(EmailValidater.inputfilters);
		mRegisterButton = (TextView)findViewById(R.id.register_button);
		mRegisterButton.setOnClickListener(this);
		mLodingBar = (RelativeLayout)findViewById(R.id.register_ProgressBar);
		mWebViewButton = (TextView)findViewById(R.id.password_confirm_web);
		mWebViewButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.register_button :
			registerEmail();
			break;
		case R.id.password_confirm_web :
			startWebView();
			break;
		}
	}
	/**
	 * Checks run in order, empty first and then format; each failure returns before any network
	 * call is made.
	 */
	private void registerEmail(){
		String text = mEmailEdit.getText().toString();
		if(Utility.isEmpty(text)) {
			PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.temp_empty_email)
					.setButton(R.string.ok).setDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							mEmailEdit.requestFocus();
							imm.showSoftInput(mEmailEdit, InputMethodManager.SHOW_FORCED);
							imm.showSoftInputFromInputMethod(mEmailEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
						}
					}).show();
			return;
		}
		if(SystemUtil.emailValidator(text) == false){
			PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.temp_invalid_email)
					.setButton(R.string.ok).setDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							mEmailEdit.requestFocus();
							imm.showSoftInput(mEmailEdit, InputMethodManager.SHOW_FORCED);
							imm.showSoftInputFromInputMethod(mEmailEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
						}
					}).show();
			return;
		}

		// The server receives the encoded form; if encoding failed, the raw text would be sent
		// instead.
		try {
			text = URLEncoder.encode(text,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The bar is hidden again only on error; success finishes the activity instead.
		if(mLodingBar != null){
			mLodingBar.setVisibility(View.VISIBLE);
		}
		ApiUtil.getIns().setRemindPassword(text, new Api.IResponseListener() {
			@Override
			public void onComplete(String data, Object objData) {
				ToastUtil.show(R.string.toast_password_remind_complete, Toast.LENGTH_LONG);
				imm.hideSoftInputFromWindow(mEmailEdit.getApplicationWindowToken(), 0);
				finish();
			}

			@Override
			public void onError(ConnectState state, final String message, String url, Object param) {
				// The typed address stays in the field, so the user can correct it and submit
				// again.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLodingBar.setVisibility(View.GONE);
						ToastUtil.show(message);
					}
				});
			}
		});
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// fastCheck
		if(!DrasaviaUtil.enableClickFastCheck()){
			return true;
		}
		// Home hides the keyboard first and then closes the screen. For every item that passes the
		// check, super is still called and true is returned.
		if(item.getItemId() == android.R.id.home){
			hideSoftInput();
			finish();
		}
    	super.onOptionsItemSelected(item);
		return true;
	}
	
	private void startWebView(){
		ActivityUtil.startActivityWebview(this, GlobalInfoPath.getURLtoInquiryPage(), "");
	}
}
