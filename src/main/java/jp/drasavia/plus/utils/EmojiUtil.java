package jp.drasavia.plus.utils;

/**
 * Emoji that the comment server cannot store are sent as "?": every character outside the Basic
 * Multilingual Plane (surrogate pairs) and every one in the Miscellaneous Symbols and Dingbats
 * blocks (U+2600..U+27BF) is replaced by one "?".
 */
public class EmojiUtil {

	public static String emojiReplaceQuestion(String text) {
		if (text == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); ) {
			final int cp = text.codePointAt(i);
			if (Character.isSupplementaryCodePoint(cp) || (cp >= 0x2600 && cp <= 0x27BF)) {
				sb.append('?');
			} else {
				sb.appendCodePoint(cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}
}
