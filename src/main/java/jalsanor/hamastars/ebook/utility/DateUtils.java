/*
 * Formats the current time or a given time with a pattern chosen by the caller, in the default
 * locale, and reads the app's build time from its installed package.
 */
package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DateUtils {

	public static String getDate(String fmt) {

		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.getDefault());
		return sdf.format(c.getTime());

	}

	public static String getDate(String fmt, long timeInMillis) {
		SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.getDefault());
		return sdf.format(timeInMillis);
	}

	public static long getBuildDate(Context ctx) {
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
			ZipFile zf = new ZipFile(ai.sourceDir);
			// Uses the stored modification time of the classes.dex entry; any failure, including a
			// missing entry, returns 0.
			ZipEntry ze = zf.getEntry("classes.dex");
			return ze.getTime();
		} catch (Exception e) {
			return 0;
		}
	}

}
