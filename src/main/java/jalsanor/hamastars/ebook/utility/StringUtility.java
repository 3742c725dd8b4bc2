package jalsanor.hamastars.ebook.utility;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

public class StringUtility {

	/**
	 * Marks every occurrence of keyword (case-insensitive) in text with the given colours. A colour
	 * of -1 leaves that part unmarked.
	 */
	public static Spannable highlightSpannableString(String text, String keyword, int backgroundColor, int foregroundColor) {
		if (text == null) text = "";
		SpannableString span = new SpannableString(text);
		if (keyword == null || keyword.length() == 0) return span;
		String lowerText = text.toLowerCase(Locale.getDefault());
		String lowerKey = keyword.toLowerCase(Locale.getDefault());
		int start = lowerText.indexOf(lowerKey);
		while (start >= 0) {
			int end = start + lowerKey.length();
			if (backgroundColor != -1)
				span.setSpan(new BackgroundColorSpan(backgroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (foregroundColor != -1)
				span.setSpan(new ForegroundColorSpan(foregroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = lowerText.indexOf(lowerKey, end);
		}
		return span;
	}

	/**
	 * Undoes JavaScript escape(): "%XX" and "%uXXXX" become their characters, anything else is
	 * kept as it is.
	 */
	public static String unescape(String src) {
		if (src == null) return null;
		StringBuilder out = new StringBuilder(src.length());
		int i = 0;
		while (i < src.length()) {
			char c = src.charAt(i);
			if (c == '%') {
				if (i + 1 < src.length() && src.charAt(i + 1) == 'u' && isHex(src, i + 2, 4)) {
					out.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				}
				if (i + 2 < src.length() && isHex(src, i + 1, 2)) {
					out.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
					i += 3;
					continue;
				}
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}

	private static boolean isHex(String s, int from, int count) {
		if (from + count > s.length()) return false;
		for (int i = from; i < from + count; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) return false;
		}
		return true;
	}
}
