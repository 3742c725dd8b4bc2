package jalsanor.hamastars.ebook.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateOperation {

	private static final String[] DATE_FORMATS = {
		"yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss",
		"yyyy/MM/dd", "yyyy-MM-dd", "yyyyMMdd"
	};

	/**
	 * True when the date has passed, or when it is missing or cannot be read as a date.
	 */
	public static boolean isExpiredDate(String date) {
		Date expiry = parse(date);
		if (expiry == null) return true;
		return !new Date().before(expiry);
	}

	static Date parse(String date) {
		if (date == null) return null;
		String value = date.trim();
		for (String format : DATE_FORMATS) {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
			sdf.setLenient(false);
			try {
				return sdf.parse(value);
			} catch (ParseException e) {
				// try the next format
			}
		}
		return null;
	}
}
