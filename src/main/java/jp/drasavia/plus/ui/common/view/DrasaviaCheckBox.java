package jp.drasavia.plus.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * A check box that reports changes to one OnCheckListener. setChecked(checked, false) changes the
 * state without reporting it, for values that come from the server.
 */
public class DrasaviaCheckBox extends AppCompatCheckBox {

	public interface OnCheckListener {
		void onCheck(boolean checked);
	}

	private OnCheckListener mListener;

	public DrasaviaCheckBox(Context context) {
		super(context);
	}

	public DrasaviaCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOncheckListener(OnCheckListener listener) {
		mListener = listener;
	}

	@Override
	public void setChecked(boolean checked) {
		setChecked(checked, true);
	}

	public void setChecked(boolean checked, boolean notify) {
		boolean changed = checked != isChecked();
		super.setChecked(checked);
		if (notify && changed && mListener != null) {
			mListener.onCheck(checked);
		}
	}
}
