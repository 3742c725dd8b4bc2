/*
 * Decodes images from the app's assets into Bitmaps through the shared Config.assetManager,
 * returning null instead of throwing when decoding fails. The three overloads differ only in path
 * and pixel format: drawable/ with a caller-chosen config, drawable/ with RGB_565, and a
 * caller-named folder with Config.BitmapPreferredConfig. Each catches out-of-memory, IO and
 * null-pointer failures and logs them. A null-pointer failure is logged differently when
 * assetManager has not been set. All methods are static, and the constructor ignores its context.
 */
package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import jalsanor.hamastars.ebook.Loader.Config;

public class LoadAssetsImage{
	final static String DEV="LoadAssetsImage";
	public LoadAssetsImage(Context context) {
	}
	public static Bitmap loadBitmap(String filename,
			Bitmap.Config BitmapConfig) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = BitmapConfig;
		options.inJustDecodeBounds = false;
		try {
			// The name is appended to the fixed folder, e.g. "cover.png" opens
			// "drawable/cover.png".
			InputStream is = Config.assetManager.open("drawable/" + filename);			
			bitmap = BitmapFactory.decodeStream(is, null, options);
			
		} catch (OutOfMemoryError e) {
			DebugMessage.errorLog(DEV, "loadBitmap(fileName,BitmapPreferredConfig)", "OutOfMemoryError = "+e.toString());
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "loadBitmap(fileName,BitmapPreferredConfig)", "IOException = "+e.toString());
		} catch (NullPointerException e) {
			if (Config.assetManager == null) {
				DebugMessage.errorLog(DEV, "loadBitmap(fileName,BitmapPreferredConfig)", "Config.assetManager NullPointerException e = "+e.toString());
			} else {
				DebugMessage.errorLog(DEV, "loadBitmap(fileName,BitmapPreferredConfig)", "NullPointerException = "+e.toString());
			}
		}
		// Null here means a caught failure occurred, or decodeStream could not decode the data.
		return bitmap;
	}
	public static Bitmap loadBitmap(String filename) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel, so a 1000x1000 image takes about 2 MB instead of the 4
		// MB of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;// 設定:記憶體轉換倍數
		options.inJustDecodeBounds = false;
		InputStream is;
		try {
			is = Config.assetManager.open("drawable/"+filename);
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} catch (OutOfMemoryError e) {
			DebugMessage.errorLog(DEV, "loadBitmap(fileName)", "OutOfMemoryError = "+e.toString());
		}
		catch (IOException e) {
			DebugMessage.errorLog(DEV, "loadBitmap(fileName)", "Exception = "+e.toString());
			// IO failures in this overload are logged twice, through DebugMessage and directly to
			// Log.
			Log.e(DEV ,"IOException e:"+e.toString());
		}catch (NullPointerException e) {
			if (Config.assetManager == null) {
				DebugMessage.errorLog(DEV, "loadBitmap(fileName)", "Config.assetManager NullPointerException = "+e.toString());
			} else {
				DebugMessage.errorLog(DEV, "loadBitmap(fileName)", "NullPointerException = "+e.toString());
			}
		}
		return bitmap;
	}
	public static Bitmap loadBitmap(String foldername, String filename) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Config.BitmapPreferredConfig;
		options.inJustDecodeBounds = false;
		try {
			// Folder and name are joined with one slash, e.g. "images" and "a.png" give
			// "images/a.png"; a folder ending in "/" yields a double slash.
			InputStream is = Config.assetManager.open(foldername + "/"
					+ filename);
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} catch (OutOfMemoryError e) {
			DebugMessage.errorLog(DEV, "loadBitmap(folder,fileName)", "OutOfMemoryError = "+e.toString());
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "loadBitmap(folder,fileName)", "IOException = "+e.toString());
		} catch (NullPointerException e) {
			if (Config.assetManager == null) {
				DebugMessage.errorLog(DEV, "loadBitmap(folder,fileName)", "Config.assetManager NullPointerException = "+e.toString());
			} else {
				DebugMessage.errorLog(DEV, "loadBitmap(folder,fileName)", "NullPointerException = "+e.toString());
			}
		}
		return bitmap;
	}

}
