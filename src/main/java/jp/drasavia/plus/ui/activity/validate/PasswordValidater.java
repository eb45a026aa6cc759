package jp.drasavia.plus.ui.activity.validate;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

/**
 * Input rules for password fields: printable ASCII without blanks, at most MAX_LENGTH characters
 * (the screens check the minimum of 8 themselves). The watcher removes blanks that arrive
 * through paste or suggestions.
 */
public class PasswordValidater {
	public static final int MAX_LENGTH = 20;

	public static final InputFilter[] inputfilters = new InputFilter[] {
			(source, start, end, dest, dstart, dend) -> {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if (c > 0x20 && c < 0x7f) sb.append(c);
				}
				return sb.length() == end - start ? null : sb;
			},
			new InputFilter.LengthFilter(MAX_LENGTH)
	};

	public static class PasswordTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			for (int i = s.length() - 1; i >= 0; i--) {
				if (Character.isWhitespace(s.charAt(i))) s.delete(i, i + 1);
			}
		}
	}
}
