/*
 * Decodes one bitmap from the app assets under Resource/ using the configured pixel format.
 * Running out of memory makes the controller's image cache free unused bitmaps, but this call
 * still returns null. I/O and null-pointer failures also yield null.
 */
package jalsanor.hamastars.ebook.Loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;

import jalsanor.hamastars.ebook.Main;

public class LoadedImageFromAssets {
	
	public static  Bitmap LoadImage(final String name) {
		Bitmap bitmap = null;
		BitmapFactory.Options option = new BitmapFactory.Options();
		Log.d("LoadImage", "name="+name);
		option.inPreferredConfig = Config.BitmapPreferredConfig;
		option.inJustDecodeBounds = false;

		try {
			bitmap = BitmapFactory.decodeStream(
					Config.assetManager.open("Resource/" + name), null, option);
			Log.d("LoadImage", "Resource/" + name);

		} catch (OutOfMemoryError e) {
			Log.e("LoadImage", "ReleaseCachedImage");
			Main.controller.imageCache.releaseMemory();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.e("LoadImage", "NullPointerException e:" + e.toString());
		}
		
		return bitmap;

	}
}
