package jp.drasavia.plus.ui.setting;

import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.drasavia.plus.R;

/**
 * Shown while SettingActivity deletes the image cache; its owner dismisses it when the deletion
 * ends. Cancelling it (back, or a tap outside) stops the deletion between files.
 */
public class CacheDeleteProgressDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.account_cache_deleting));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ((SettingActivity) getActivity()).setDeleteCancelled(true);
    }
}
