/*
 * A one-button alert that shows the registration-complete message; its OK button finishes the
 * hosting activity.
 */
package jp.drasavia.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import tw.drasavia.R;

/**
 * Tells that the registration is done; OK closes the registration screen.
 */
public class RegistrationCompleteDialog extends DialogFragment {
	public static RegistrationCompleteDialog newInstance() {
		return new RegistrationCompleteDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog is built in onCreateDialog, so the fragment rebuilds it whenever the dialog
		// is recreated.
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.register_alert_complete)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getActivity() is null once the fragment is detached, so a late tap then
						// closes nothing.
						if (getActivity() != null) getActivity().finish();
					}
				}).create();
	}
}
