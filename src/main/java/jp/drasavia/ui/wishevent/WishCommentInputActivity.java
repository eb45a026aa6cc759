/*
 * Collects a wish comment for one title and posts it. onCreate connects the input view to the
 * character counter and the submit label, then focuses the view so the keyboard opens. A tap on
 * the submit layout checks login and, for SNS logins, mail registration. It then rejects empty
 * text and passes the rest to submitComment, which URL-encodes it and sends it through
 * AccountApi.postWishComment. canSubmit blocks a second post while one is pending, and resultOk,
 * set on success, decides whether finish reports RESULT_OK to the caller.
 */
package jp.drasavia.ui.wishevent;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.util.AccountApi;
import jp.drasavia.util.Logger;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.UserInfo;
import jp.drasavia.core.ApiCallbacks.ApiCallback;
import jp.drasavia.plus.ui.comment.MailRegistDialogFragment;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.plus.ui.setting.LoginActivity;

import tw.drasavia.R;

public class WishCommentInputActivity extends BaseActivity  implements View.OnClickListener{
	
	
	private WishCommentInputView inputView;
	private RelativeLayout submitLayout;
	private TextView submitButton;
	/**
	 * Title the comment is posted to; it is -1 when the starting intent has no "titleNo" extra,
	 * and then onClick posts nothing.
	 */
	private int titleNo;
	/**
	 * True while no post is in flight. submitComment clears it before the request and both
	 * callbacks set it back, so taps during a pending request are ignored.
	 */
	private boolean canSubmit = true;
	private TextView countTextView;

	/**
	 * Read by finish to choose the result code; it stays false on back or cancel, which gives
	 * RESULT_CANCELED.
	 */
	private boolean resultOk;

	private ActionBar actionBar;
	/**
	 * Starts at 1 and is only compared against -1 before posting.
	 */
	private int submitTarget = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wish_comment_input_view);
		submitLayout =  (RelativeLayout) findViewById(R.id.wish_comment_submit_LinearLayout);
		submitLayout.setOnClickListener(this);
		titleNo 		= getIntent().getIntExtra("titleNo", -1);
		countTextView = (TextView) findViewById(R.id.wish_countOfText);
		submitButton = (TextView) findViewById(R.id.wish_comment_submit_bt);
		// The submit label routes its clicks here too; its id differs from the layout's, so such a
		// click skips the switch case and reaches the closing branch at the end of onClick.
		submitButton.setOnClickListener(this);
		inputView = (WishCommentInputView) findViewById(R.id.wish_comment_input_box);
		// Both setters run before requestFocus, because the view's focus and text listeners write
		// to the counter and the label without null checks.
		inputView.setCountOfField(countTextView);
		inputView.setSubmitBtn(submitButton);
		// Gaining focus makes the view show the keyboard and put the caret at the end of the text.
		inputView.requestFocus();
	    actionBar = getSupportActionBar();
	    actionBar.setTitle(getResources().getString(R.string.wish_comment_submit_str));
	}
	
	@Override
	public ActionBar getSupportActionBar() {
		return super.getSupportActionBar();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.wish_comment_submit_LinearLayout:{
				
				if(!AppConfig.isLogin) {
					startLogin();
				} else {
					// An SNS login with no mail, or with an unregistered mail, gets a prompt
					// instead of a post. The break only leaves the switch, and the screen stays
					// open after the prompt is shown.
					if("Y".equals(WishEventActivity.snsLoginFlag)) {
						if(UserInfo.registMail == null || "".equals(UserInfo.registMail)) {
							Logger.debug("sns login but not regist mail");
							MailRegistDialogFragment.newInstance("FROMSNS").show(getSupportFragmentManager(), MailRegistDialogFragment.class.getSimpleName());
							break;
						} else {
							if("N".equals(UserInfo.mailRegistFlag)) {
								Logger.debug("not regist mail: " + UserInfo.registMail);
								MailRegistDialogFragment dialog = new MailRegistDialogFragment();
								dialog.show(getSupportFragmentManager(), "");
								
								break;
							}
						}
					}
			
					String commentTxt = inputView.getText().toString();
					if(TextUtils.isEmpty(commentTxt)){
						try{
							// If building or showing the hint dialog throws, the exception is
							// dropped and flow continues to the submit check with the empty text.
							DialogBuilder.create(getCurrentActivity()).
							setFlags(true, true, false).
							setMessage(getResources().getString(R.string.comment_hint)).
							setPositiveButton(R.string.ok).
							show();
							return;
						}catch(Exception e){
						}
					}
					// A post needs a real title number; without the extra the tap does nothing
					// further.
					if( titleNo != -1 && submitTarget != -1){
						submitComment(commentTxt);
					}
				}
			}
			break;
		}
		// Runs only for clicks from other views; a post finishes the screen from onSuccess.
		if(v.getId() != R.id.wish_comment_submit_LinearLayout){
			resultOk = true;
			finish();
		}
	}

	@Override
	public void finish() {
		// Called by every exit path, so the result code always follows resultOk at the moment of
		// finishing.
		setResult(resultOk ? RESULT_OK : RESULT_CANCELED);
		super.finish();
	}

    private void startLogin() {
        Intent intent0 = new Intent(this,LoginActivity.class);
        intent0.putExtra("ACTIVATE_MODE", 1);
        // This activity does not override onActivityResult, so nothing follows the login screen
        // here and the user taps submit again after logging in.
        startActivityForResult(intent0 , 8);
    }
	
	private void submitComment(String commentTxt){
		// Login is checked again here, so a call made while logged out sends nothing.
		if(AppConfig.isLogin){
			try {
				// Encodes as UTF-8 before sending; for example "a b&c" becomes "a+b%26c". If
				// encoding throws, the unencoded text is sent.
				commentTxt = URLEncoder.encode(commentTxt, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(canSubmit){
				canSubmit = false;
				 AccountApi.postWishComment(titleNo, commentTxt, new ApiCallback(){
					 @Override
					 public void onSuccess(){
						 super.onSuccess();
		            	ToastUtil.show(R.string.commentSubmit_complete);
	                    canSubmit = true;
	                    inputView.setText("");
	                    inputView.clearFocus();
	                    // Set before finish so the caller gets RESULT_OK and reloads its wish
	                    // list.
	                    resultOk = true;
	                    finish();
		             }
					 @Override
					 public void onFailure(String message){
						 super.onFailure(message);
							// The error dialog is skipped when hasCurrentActivity reports no
							// activity.
							if(hasCurrentActivity()){
								DialogBuilder.create(getCurrentActivity()).
										setFlags(true, true, false).
										setMessage(message).
										setPositiveButton(R.string.ok).
										show();
							}
	                    // The text is left in the field, and resetting canSubmit lets the same
	                    // comment be sent again.
	                    canSubmit = true;
	                    inputView.clearFocus();
		             }
		         });
			}
		}
	}
}
