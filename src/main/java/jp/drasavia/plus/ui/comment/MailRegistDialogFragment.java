/*
 * Shows a two-button dialog that asks the user either to approve a mail address or to register
 * one, depending on whether an SNS key was passed in, and on confirmation opens MailAuthActivity
 * with a web URL. The key travels in the fragment arguments under "SNS". Both onCreateDialog and
 * show read it into snsKey and then call setButtonAndText to pick the texts. Either button
 * dismisses the dialog.
 */
package jp.drasavia.plus.ui.comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.ui.setting.MailAuthActivity;
import jp.drasavia.utils.DebugLog;

public class MailRegistDialogFragment extends DialogFragment
										implements View.OnClickListener {

	/**
	 * Stores the key in the arguments bundle rather than in a field, so it survives the fragment
	 * being recreated; a null or empty key selects the approval texts and URL.
	 */
	public static MailRegistDialogFragment newInstance(String snsKey) {
		MailRegistDialogFragment frag = new MailRegistDialogFragment();
		Bundle		bundle = new Bundle();
		bundle.putString("SNS", snsKey);
		frag.setArguments(bundle);
		return frag;
	}

	/**
	 * Null or empty means approval mode. It is read back from the arguments, so it becomes null if
	 * the bundle lacks the "SNS" entry.
	 */
	String				snsKey = "";
	TextView			mTextView = null;
	TextView			mQuestionTextView = null;
	Button				mRegistOk = null;
	Button				mRegistNg = null;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder	builder =new AlertDialog.Builder(getActivity());
		LayoutInflater		inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View				layout = inflater.inflate(R.layout.mail_regist_dialog, null);
		mTextView = (TextView)layout.findViewById(R.id.mail_regist_pref);
		mQuestionTextView = (TextView)layout.findViewById(R.id.mail_regist_question);
		mRegistOk = (Button)layout.findViewById(R.id.regist_mail_ok);
		mRegistNg = (Button)layout.findViewById(R.id.regist_mail_cancel);
		mRegistOk.setOnClickListener(this);
		mRegistNg.setOnClickListener(this);

		Bundle bundle = getArguments();
		if(bundle != null) {
			snsKey = bundle.getString("SNS");
		}
		else{
			DebugLog.v("bundle is null");
		}
		// The views were looked up just above, so setButtonAndText can dereference them safely at
		// this point.
		setButtonAndText();

		builder.setView(layout);
		return builder.create();
	}

	@Override
    public void show(FragmentManager manager, String tag) {
		Bundle bundle = getArguments();
		if(bundle != null) {
			snsKey = bundle.getString("SNS");
		}
		else{
			DebugLog.v("bundle is null");
		}

		// On the first show the dialog is not built yet and the views are still null, so the texts
		// are set later in onCreateDialog; this branch only refreshes an instance whose dialog was
		// already created.
		if(mTextView != null && mRegistOk != null && getActivity() != null){
			setButtonAndText();
		}
		super.show(manager, tag);
	}

	/**
	 * Requires all four views to be found and the fragment to be attached, since it reads strings
	 * through getActivity().
	 */
	private void setButtonAndText(){
		if(snsKey == null || "".equals(snsKey)){
			DebugLog.v("settext not snskey");
			mTextView.setText(getActivity().getResources().getString(R.string.mail_approval_pref));
			mQuestionTextView.setText(getActivity().getResources().getString(R.string.mail_approval_question));
			mRegistOk.setText(getActivity().getResources().getString(R.string.mail_approval_ok));
		}
		else{
			DebugLog.v("settext snskey");
			mTextView.setText(getActivity().getResources().getString(R.string.mail_approval_and_regist_pref));
			mQuestionTextView.setText(getActivity().getResources().getString(R.string.mail_regist_question));
			mRegistOk.setText(getActivity().getResources().getString(R.string.mail_regist_ok));
		}
	}

	@Override
	public void onClick(View view) {
		// Any click other than the OK button, i.e. the cancel button, only dismisses.
		switch(view.getId()){
		case R.id.regist_mail_ok:
			if(snsKey == null || "".equals(snsKey)){
				moveApprovalingActivity();
			}
			else{
				moveRegistActivity();
			}
			dismiss();
			break;
		default:
			dismiss();
			break;
		}
	}

	/**
	 * Used when an SNS key is present. The two move methods differ only in the URL, which is
	 * wrapped by getURLtoRelayAppToWeb and passed as WEB_URL along with WEB_TYPE 2.
	 */
	private void moveRegistActivity(){
		Intent	intent = new Intent(getActivity(), MailAuthActivity.class);
		intent.putExtra("WEB_TYPE", 2);
		intent.putExtra("WEB_URL", GlobalInfoPath.getURLtoRelayAppToWeb(GlobalInfoPath.mailRegistAndApprovalURL()));
		startActivity(intent);
	}
	private void moveApprovalingActivity(){
		Intent	intent = new Intent(getActivity(), MailAuthActivity.class);
		intent.putExtra("WEB_TYPE", 2);
		intent.putExtra("WEB_URL", GlobalInfoPath.getURLtoRelayAppToWeb(GlobalInfoPath.mailRegistURL()));
		startActivity(intent);
	}
}
