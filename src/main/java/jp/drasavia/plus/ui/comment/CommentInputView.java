package jp.drasavia.plus.ui.comment;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Comment box: keeps an "n/max" counter in the view given to setCountOfField, cuts the text at
 * the length given to setMaxLength, shows the keyboard while focused and hides it when focus
 * leaves. Back clears the focus. The owner's OnFocusChangeListener stays free for its own use.
 */
public class CommentInputView extends AppCompatEditText {

	private TextView countView;
	private int maxLength = 400;

	public CommentInputView(Context context) {
		super(context);
		init();
	}

	public CommentInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CommentInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		addTextChangedListener(textWatcher);
	}

	private final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			updateCount();
		}
	};

	private void updateCount() {
		if (countView != null) {
			countView.setText(length() + "/" + maxLength);
		}
	}

	public void setCountOfField(TextView view) {
		countView = view;
		updateCount();
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		updateCount();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		if (focused) {
			setSelection(length());
			imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && isFocused()) {
			clearFocus();
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

	/** Drops the counter view and the text watcher; called when the owner's view goes away. */
	public void destory() {
		removeTextChangedListener(textWatcher);
		countView = null;
	}
}
