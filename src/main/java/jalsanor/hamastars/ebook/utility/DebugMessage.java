/*
 * Writes Android log messages tagged with the class tag and method name joined together, all
 * controlled by one static flag. errorLog leaves out the method part when it is null or empty.
 */
package jalsanor.hamastars.ebook.utility;

import android.util.Log;

public class DebugMessage {

	private static boolean isDebug = true; // Control debug message log.

	public static void functionLog(String TAG, String msg) {
		if (isDebug)
			Log.i(TAG + "." + msg, "--------------------");
	}

	public static void errorLog(String TAG, String msg, String content) {
		if (msg == null || msg.equals("")) {
			if (isDebug)
				Log.e(TAG, content);
		} else {
			if (isDebug)
				Log.e(TAG + "." + msg, content);
		}
	}

	public static void informationLog(String TAG, String msg, String content) {
		if (isDebug)
			Log.d(TAG + "." + msg, content);
	}

}
