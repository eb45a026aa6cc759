package jp.drasavia.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image check box: a tap flips the state, and the state shows as the selected drawable state.
 * setCheckedNotNotify changes the state without calling the listener.
 */
public class CustomCheckBox extends AppCompatImageView implements Checkable {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(CustomCheckBox checkBox, boolean isChecked);
	}

	private boolean mChecked = false;
	private OnCheckedChangeListener mListener;

	public CustomCheckBox(Context context) {
		this(context, null);
	}

	public CustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(v -> toggle());
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void setChecked(boolean checked) {
		if (mChecked == checked) return;
		setCheckedNotNotify(checked);
		if (mListener != null) mListener.onCheckedChanged(this, checked);
	}

	public void setCheckedNotNotify(boolean checked) {
		mChecked = checked;
		setSelected(checked);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}
}
