package jp.drasavia.plus.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.drasavia.plus.R;

/**
 * Dialog that tells the user the image cache is being deleted. It cannot be cancelled by the user;
 * its owner dismisses it when the deletion ends.
 */
public class CacheDeleteDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cacheclear_menu_dialog_title)
                .create();
    }
}
