/*
 * Shows the mail check dialog from a custom layout whose confirm button closes the dialog and ends
 * the host activity with RESULT_OK, followed by a toast. The fragment listens to its own button
 * clicks; the three text views are only looked up here.
 */
package jp.drasavia.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.drasavia.utils.ToastUtil;

import tw.drasavia.R;

public class AuthMailChkDialogFragment extends DialogFragment implements View.OnClickListener {
	  TextView mTitleView = null;
	  TextView mPref1View = null;
	  TextView mPref2View = null;
	  Button mConfirm = null;

	  /**
	   * Create a new instance of AuthMailChkDialogFragment.
	   */
	  public static AuthMailChkDialogFragment newInstance(){
	    AuthMailChkDialogFragment f = new AuthMailChkDialogFragment();
	    return f;
	  }

	  @Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) {

	    // Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	    // Get the layout inflater
	    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	    
	    View dialogView = inflater.inflate(R.layout.auth_mail_chk_dialog, null);

	    mTitleView = ( TextView ) dialogView.findViewById(R.id.auth_mail_chk_title);
	    mPref1View = ( TextView ) dialogView.findViewById(R.id.auth_mail_chk_pref1);
	    mPref2View = ( TextView ) dialogView.findViewById(R.id.auth_mail_chk_pref2);

	    mConfirm = ( Button ) dialogView.findViewById(R.id.auth_mail_chk_button);
	    // Only this button gets the listener, so the default branch runs just for other views
	    // wired to this fragment.
	    mConfirm.setOnClickListener(this);
	    
	    builder.setView(dialogView);
	    // The builder sets no title or buttons of its own, so the layout's button is the dialog's
	    // only action.
	    Dialog d = builder.create();
	    return d;
	  }
	  
	  @Override
	  public void onClick(View v) {
	      switch(v.getId()){
	      case R.id.auth_mail_chk_button:  
	        this.dismiss();
	        // setResult must come before finish for RESULT_OK to reach the activity that started
	        // the host.
	        getActivity().setResult(Activity.RESULT_OK);
	        getActivity().finish(); //会员登录完成
	        ToastUtil.show(R.string.register_alert_complete);
	        break;
	      default:
	        this.dismiss();
	        break;
	      }
	  }
	}
