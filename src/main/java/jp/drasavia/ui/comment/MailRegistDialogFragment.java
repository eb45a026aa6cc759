/*
 * Dialog that sends the user to MailAuthActivity to register or approve a mail address. Its mode
 * comes from the "SNS" argument: a non-empty value shows the registration texts and opens
 * mailRegistAndApprovalURL, while a missing or empty value shows the approval texts and opens
 * mailRegistURL. onCreateDialog builds the views and sets the texts. show reads the argument again
 * and refreshes the texts only when the views already exist. Both buttons log a Flurry event and
 * close the dialog.
 */
package jp.drasavia.ui.comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.drasavia.core.GlobalInfoPath;
import jp.drasavia.ui.setting.MailAuthActivity;
import jp.drasavia.utils.FlurryEvent;
import jp.drasavia.utils.DebugUtil;

import tw.drasavia.R;

public  class MailRegistDialogFragment extends DialogFragment implements View.OnClickListener{		
	/**
	 * Stays "" when the dialog is built with the plain constructor, which selects the approval
	 * mode.
	 */
	String snsKey = "";
	TextView mTextView = null;
	TextView mQuestionTextView = null;
	Button mRegistOk = null;
	Button mRegistNg = null;
    
    /**
     * Any non-empty value selects registration mode; the fragment only checks that it is
     * non-empty.
     */
    public static MailRegistDialogFragment newInstance( String snsValue ) {
    	MailRegistDialogFragment fragment = new MailRegistDialogFragment();
        Bundle args = new Bundle();
        args.putString("SNS", snsValue);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inf = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inf.inflate(R.layout.mail_regist_dialog, null);
        mTextView = (TextView) v.findViewById(R.id.mail_regist_pref);
        mQuestionTextView = (TextView) v.findViewById(R.id.mail_regist_question);
        mRegistOk = (Button) v.findViewById(R.id.regist_mail_ok);
        mRegistNg = (Button) v.findViewById(R.id.regist_mail_cancel);
        mRegistOk.setOnClickListener(this);
        mRegistNg.setOnClickListener(this);
        
        Bundle bundle =  getArguments();
        
        if(bundle != null){
        	// Read here as well as in show, since onCreateDialog runs after show and is where the
        	// views first exist.
        	snsKey = bundle.getString("SNS");
        }else{
        	DebugUtil.v("bundle is null");
        }
        setButtonAndText();
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v);
        Dialog dialog = builder.create();
        return dialog;
    }
    /**
     * On a first show the views are still null, so setButtonAndText is skipped and onCreateDialog
     * sets the texts. On a later show of the same instance they are refreshed here.
     */
    @Override
	public void show(FragmentManager manager, String tag) {
    	Bundle bundle =  getArguments();
        if(bundle != null){
        	snsKey = bundle.getString("SNS");
        }else{
        	DebugUtil.v("bundle is null");
        }
        if(mTextView != null && mRegistOk != null && getActivity() != null){
        	setButtonAndText();
        }
    	super.show(manager, tag);
	}
    private void setButtonAndText(){
    	//snsKeyが送られている場合のみsnsで登録した事とする
    	if (snsKey == null || "".equals(snsKey)){
    	DebugUtil.v("settext not snskey");
		mTextView.setText(getActivity().getResources().getString(R.string.mail_approval_pref));
		mQuestionTextView.setText(getActivity().getResources().getString(R.string.mail_approval_question));
		mRegistOk.setText(getActivity().getResources().getString(R.string.mail_approval_ok));
    	}else{
    	DebugUtil.v("settext snskey");
		mTextView.setText(getActivity().getResources().getString(R.string.mail_approval_and_regist_pref));
		mQuestionTextView.setText(getActivity().getResources().getString(R.string.mail_regist_question));
		mRegistOk.setText(getActivity().getResources().getString(R.string.mail_regist_ok));
    	}
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.regist_mail_ok:
				// Logged for every OK tap, whichever screen opens next.
				FlurryEvent.setFlurryEventLogs("public.mailauth.done");
				//snsKeyが送られている場合(非nullの場合)は登録画面へ
				if(snsKey != null && !"".equals(snsKey)){
					moveRegistActivity();
				//snsKeyが送られていない場合(null)は認証画面へ
				}else{
					moveApprovalingActivity();
				}
				dismiss();
				break;
			//メールアドレス登録を明示的にcancelをした時
			case R.id.regist_mail_cancel:
				FlurryEvent.setFlurryEventLogs("public.mailauth.cancel");
			// Cancel has no break and falls through to default, so it logs its event and then
			// dismisses.
			default:
				dismiss();
				break;
		}		
	}
	/**
	 * Same WEB_TYPE as moveApprovalingActivity; only the target URL differs.
	 */
	private void moveRegistActivity(){
        Intent  intent = new Intent(getActivity(), MailAuthActivity.class);
        intent.putExtra("WEB_TYPE", 2);
        intent.putExtra("WEB_URL", GlobalInfoPath.getURLtoRelayAppToWeb(GlobalInfoPath.mailRegistAndApprovalURL()));
        startActivity(intent);
	}
	
	/**
	 * Opens mailRegistURL through the app-to-web relay.
	 */
	private void moveApprovalingActivity(){
        Intent  intent = new Intent(getActivity(), MailAuthActivity.class);
        intent.putExtra("WEB_TYPE", 2);
        intent.putExtra("WEB_URL", GlobalInfoPath.getURLtoRelayAppToWeb(GlobalInfoPath.mailRegistURL()));
        startActivity(intent);
	}
	
	
}
