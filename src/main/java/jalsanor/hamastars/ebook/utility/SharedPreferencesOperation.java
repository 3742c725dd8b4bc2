package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.content.SharedPreferences;

import jalsanor.hamastars.ebook.Loader.Config;

/**
 * Keeps the expiry date that the validation service gave in the app's shared preferences.
 */
public class SharedPreferencesOperation {

	static final String VALIDATION_DATE = "ValidationDate";

	public static String loadValidationDate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
		return prefs.getString(VALIDATION_DATE, "");
	}

	public static void saveValidationDate(Context context, String date) {
		SharedPreferences prefs = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
		prefs.edit().putString(VALIDATION_DATE, date).commit();
	}
}
