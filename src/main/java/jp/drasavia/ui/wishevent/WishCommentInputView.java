/*
 * EditText used as the wish comment field, which drives a character counter and the submit label's
 * look from its own listeners. Focus changes show or hide the soft keyboard. Text changes update
 * the "n/400" counter and switch the submit label between its inactive and active drawable and
 * color. The back key clears focus before the IME sees it. The owning screen must call
 * setCountOfField and setSubmitBtn before any focus or text change, because the listeners use
 * those views unchecked.
 */
package jp.drasavia.ui.wishevent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jp.drasavia.util.KeyboardUtil;

import tw.drasavia.R;

public class WishCommentInputView extends EditText{
	
	private TextView countView;
	/**
	 * Used only for the counter display; nothing in this class stops typing past it.
	 */
	private final int maxLength = 400;
	private Handler backPressedHandler = null;
	/**
	 * While false (the default), onKeyPreIme consumes the back key instead of passing it on.
	 */
	private boolean hideKeyboardOnBackPressed = false;
	private TextView submitButton;
	
    public WishCommentInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    public WishCommentInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public WishCommentInputView(Context context) {
        super(context);
        initListeners();
    }
    
    /**
     * Every constructor calls this, so the listeners are attached however the view is inflated.
     */
    private void initListeners(){
    	setOnFocusChangeListener(focusListener);
    	addTextChangedListener(textWatcher);
    }
    
    /**
     * The counter becomes visible on the first focus change in either direction. On focus, the
     * caret moves to the end; with 12 characters, the selection goes to 12.
     */
    private void setMode(boolean isInput){
    	countView.setVisibility(View.VISIBLE);
    	if(isInput){
    		KeyboardUtil.showKeyboard(this);
    		this.setSelection(length());
    	}else{
    		KeyboardUtil.hideKeyboard(this);
    	}
    }
    
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			setMode(hasFocus);
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) {
			// Above maxLength the counter keeps its last value. A paste that grows the text from
			// 10 to 450 characters leaves "10/400" showing.
			if(editable.length() <= maxLength){
				countView.setText("" + editable.length() + "/" + maxLength);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
			
			// Only the empty string turns the label inactive; a single space counts as text and
			// turns it active.
			if("".equals(text.toString())){
				submitButton.setEnabled(false);
				Drawable drawable = getResources().getDrawable(R.drawable.defalt_icon);
				// The label's left padding equals the drawable's width, so the text starts past
				// the icon in both states.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
				submitButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				submitButton.setTextColor(getResources().getColor(R.color.text_color_01));
				submitButton.setPadding(drawable.getIntrinsicWidth(), 0, 0, 0);
				submitButton.setClickable(false);
			} else {
				submitButton.setEnabled(true);
				Drawable drawable = getResources().getDrawable(R.drawable.active_icon);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
				submitButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				submitButton.setTextColor(getResources().getColor(R.color.text_color_00));
				submitButton.setPadding(drawable.getIntrinsicWidth(), 0, 0, 0);
				submitButton.setClickable(false);
			}
		}
	};
    
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The back key arrives as both a down and an up event, and each one clears focus, which
        // hides the keyboard through the focus listener.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        clearFocus();
	        // The handler message is sent only on ACTION_DOWN, so it fires once per press.
	        if(backPressedHandler != null && event.getAction() == KeyEvent.ACTION_DOWN){
	        	backPressedHandler.sendEmptyMessage(3);
	        }
        	// The back key is consumed unless hideKeyboardOnBackPressed was set; in that case it
        	// goes on to the default pre-IME handling below, like any other key.
        	if(!hideKeyboardOnBackPressed){
        		return true;
        	}
        }
    	return super.onKeyPreIme(keyCode, event);
    }
    
    public void setCountOfField(TextView view){
    	countView = view;
    }
    
    public void setHiddenKeyboardOnBackPressed(boolean hideKeyboardOnBackPressed){
    	this.hideKeyboardOnBackPressed = hideKeyboardOnBackPressed;
    }
    
    public void setOnBackPressedHandler(Handler handler){
    	backPressedHandler = handler;
    }
    
    public void setSubmitBtn(TextView tView){
    	submitButton = tView;
    }
}
