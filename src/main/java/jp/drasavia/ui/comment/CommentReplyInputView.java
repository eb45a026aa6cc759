/*
 * A reply EditText that is one line with its counter hidden when unfocused. On focus it becomes
 * multi-line, shows the keyboard and puts the cursor at the end. After each edit it writes
 * "length/140" into a counter TextView. Back, before the keyboard handles it, clears focus and can
 * notify a Handler. setCountOfField must be called before the first focus change or edit, because
 * both use countView.
 */
package jp.drasavia.ui.comment;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jp.drasavia.util.KeyboardUtil;

public class CommentReplyInputView extends EditText {

	/**
	 * This limit is used only for the counter text; nothing in this class stops longer input.
	 */
	private final int maxLength = 140;
	private TextView countView;
	private Handler backPressedHandler = null;
	private boolean hiddenKeyboardOnBackPressed = false;

    public CommentReplyInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerListeners();
    }

    public CommentReplyInputView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	registerListeners();
    }

    public CommentReplyInputView(Context context) {
        super(context);
        registerListeners();
    }

    /**
     * 이벤트 리스너를 셋트한다.
     */
    private void registerListeners() {
    	setOnFocusChangeListener(focusChangeListener);
    	addTextChangedListener(textWatcher);
    }
    /**
     * 포커스 상태에 따른 처리
     */
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			setMode(hasFocus);
		}
	};
	
	private void setMode(boolean hasFocus) {
		// Unfocused means single line; focused allows multiple lines.
		setSingleLine(!hasFocus);
		countView.setVisibility(!hasFocus ? GONE : VISIBLE);
		if (hasFocus) {
			KeyboardUtil.showKeyboard(CommentReplyInputView.this);
			setSelection(length());
		} else {
			KeyboardUtil.hideKeyboard(CommentReplyInputView.this);
		}
	}
	
	/**
	 * 글자수에 따른 처리
	 */
    private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if("".equals(s.toString())){
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Past 140 characters the counter is left alone, so it keeps showing the last value
			// that fit, such as "140/140".
			if(s.length() <= maxLength){
				countView.setText(s.length() + "/" + maxLength);
			}
		}
	};
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) { 
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { 
    		// Clearing focus runs setMode(false) through the focus listener, which hides the
    		// keyboard and the counter.
    		clearFocus();
    		if(backPressedHandler != null && event.getAction() == KeyEvent.ACTION_DOWN) {
    			// Message code 3 is sent only on the key-down action, so one press sends one
    			// message.
    			backPressedHandler.sendEmptyMessage(3);
    		}
    		// When hiddenKeyboardOnBackPressed is set, the Back event is passed on; otherwise it
    		// is consumed here.
    		if(hiddenKeyboardOnBackPressed) return super.dispatchKeyEvent(event);
    		else return true;
    	} 
		return super.onKeyPreIme(keyCode, event); 
    }
    
	public void setCountOfField(TextView countView) {
		this.countView = countView;
	}

	public void setHiddenKeyboardOnBackPressed(boolean hiddenKeyboardOnBackPressed) {
		this.hiddenKeyboardOnBackPressed = hiddenKeyboardOnBackPressed;
	}
	
	public void setOnBackPressedHandler(Handler handler) {
		this.backPressedHandler = handler;
	}
}
