/*
 * Confirmation dialog built from the auth_mail_chk_dialog layout, where only the confirm button
 * gets a listener. Pressing it dismisses the dialog, sets the host activity's result to RESULT_OK
 * and finishes that activity, so the screen that launched the host sees success, and then a
 * completion toast is shown. The title and text views are bound but never filled here, so they
 * show the layout's own text.
 */
package jp.drasavia.plus.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.drasavia.plus.R;
import jp.drasavia.utils.ToastUtil;

public class AuthMailChkDialogFragment extends DialogFragment implements View.OnClickListener {

    TextView mTitleView = null;
    TextView mPref1View = null;
    TextView mPref2View = null;
    Button mConfirm = null;

    public static AuthMailChkDialogFragment newInstance() {
        return new AuthMailChkDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View view = inflater.inflate(R.layout.auth_mail_chk_dialog, null);
        mTitleView = (TextView) view.findViewById(R.id.auth_mail_chk_title);
        mPref1View = (TextView) view.findViewById(R.id.auth_mail_chk_pref1);
        mPref2View = (TextView) view.findViewById(R.id.auth_mail_chk_pref2);
        mConfirm = (Button) view.findViewById(R.id.auth_mail_chk_button);
        mConfirm.setOnClickListener(this);
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.auth_mail_chk_button) {
            // The dialog is dismissed before the host activity is finished; any other view using
            // this listener only dismisses.
            dismiss();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            ToastUtil.show(R.string.register_alert_complete);
        } else {
            dismiss();
        }
    }


}
