package jp.drasavia.utils;

import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.View;

/**
 * Turns parts of a text into links: each string of links found in the text becomes clickable and
 * calls the listener with that string's key. A string not found in the text is skipped.
 */
public class TextLinkerUtil {

	public interface OnLinkClickListener {
		void onLinkClick(int index);
	}

	public static CharSequence getLinkableText(String text, SparseArray<String> links, final OnLinkClickListener listener) {
		final SpannableString spannable = new SpannableString(text);
		for (int i = 0; i < links.size(); i++) {
			final int index = links.keyAt(i);
			final String link = links.valueAt(i);
			final int start = (link == null || link.length() == 0) ? -1 : text.indexOf(link);
			if (start < 0) {
				continue;
			}
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (listener != null) {
						listener.onLinkClick(index);
					}
				}
			}, start, start + link.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
