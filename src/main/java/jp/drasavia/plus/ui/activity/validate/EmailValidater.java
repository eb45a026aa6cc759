package jp.drasavia.plus.ui.activity.validate;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

/**
 * Input rules for mail address fields: only the characters a mail address may hold, at most
 * MAX_LENGTH of them. The watcher removes blanks that arrive through paste or suggestions.
 */
public class EmailValidater {
	public static final int MAX_LENGTH = 256;

	public static final InputFilter[] inputfilters = new InputFilter[] {
			(source, start, end, dest, dstart, dend) -> {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if (c < 0x80 && (Character.isLetterOrDigit(c) || "@._%+-".indexOf(c) >= 0)) sb.append(c);
				}
				return sb.length() == end - start ? null : sb;
			},
			new InputFilter.LengthFilter(MAX_LENGTH)
	};

	public static class EmailTextWatcher implements TextWatcher {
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
