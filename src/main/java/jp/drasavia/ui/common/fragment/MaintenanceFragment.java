package jp.drasavia.ui.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.drasavia.common.R;

/**
 * Maintenance screen shown while the server answers isMainte = "Y": the server's message under a
 * fixed title. The division type names the app that shows it.
 */
public class MaintenanceFragment extends Fragment {
	public enum DivisionType {
		COMICOPLUS
	}

	private static final String KEY_MESSAGE = "key_message";
	private static final String KEY_DIVISION = "key_division";

	public static MaintenanceFragment newInstance(String message, int divisionType) {
		final MaintenanceFragment f = new MaintenanceFragment();
		final Bundle args = new Bundle();
		args.putString(KEY_MESSAGE, message);
		args.putInt(KEY_DIVISION, divisionType);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_maintenance, container, false);
		final String message = getArguments() != null ? getArguments().getString(KEY_MESSAGE) : null;
		final TextView messageView = (TextView) view.findViewById(R.id.maintenance_message);
		if (message != null && message.length() > 0) {
			messageView.setText(message);
		} else {
			messageView.setText(R.string.maintenance_default_message);
		}
		return view;
	}
}
