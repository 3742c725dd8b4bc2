package jalsanor.hamastars.ebook.utility;

import android.content.Context;

/**
 * Converts text sizes between pixels and scaled pixels (sp) with the display's scaledDensity.
 */
public class UnitOperation {

	public static float pixel2Sp(Context context, float px) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return px / scaledDensity;
	}

	public static float spToPixel(Context context, float sp) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return sp * scaledDensity;
	}
}
