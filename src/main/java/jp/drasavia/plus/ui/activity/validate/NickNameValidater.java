package jp.drasavia.plus.ui.activity.validate;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Input rule for nickname fields: line breaks are removed and the name is cut to MAX_LENGTH
 * characters.
 */
public class NickNameValidater {
	public static final int MAX_LENGTH = 20;

	public static class NickNameTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			for (int i = s.length() - 1; i >= 0; i--) {
				char c = s.charAt(i);
				if (c == '\n' || c == '\r') s.delete(i, i + 1);
			}
			if (s.length() > MAX_LENGTH) s.delete(MAX_LENGTH, s.length());
		}
	}
}
