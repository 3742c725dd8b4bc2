package jalsanor.hamastars.ebook.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import jalsanor.hamastars.ebook.Loader.Config;

/**
 * Static file, folder, asset and bitmap helpers used across the app. Failures are logged and
 * reported through the return value; no method throws a checked exception.
 */
public class FileOperation {

	static final String DEV = FileOperation.class.getSimpleName();

	private static final String[] IMAGE_EXTENSIONS = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
	private static final String[] VIDEO_EXTENSIONS = { "mp4", "3gp", "m4v", "mov", "avi", "mkv", "webm", "wmv", "flv", "mpg", "mpeg" };

	/**
	 * Turns a content or file Uri into a file path. A content Uri whose provider gives no path
	 * column is copied into the cache folder, and the copy's path is returned.
	 */
	public static String getRealPathFromURI(Context context, Uri uri) {
		if (uri == null) return null;
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			return uri.toString();
		}
		ContentResolver resolver = context.getContentResolver();
		String path = null;
		String displayName = null;
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (dataIndex >= 0) path = cursor.getString(dataIndex);
				int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (nameIndex >= 0) displayName = cursor.getString(nameIndex);
			}
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "getRealPathFromURI", e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		if (path != null && new File(path).exists()) return path;

		// No readable path: copy the stream into the cache folder under its display name.
		if (displayName == null) displayName = uri.getLastPathSegment();
		if (displayName == null) displayName = "imported";
		File target = new File(context.getCacheDir(), new File(displayName).getName());
		InputStream in = null;
		try {
			in = resolver.openInputStream(uri);
			if (in == null) return path;
			copyFile(in, new FileOutputStream(target));
			return target.getAbsolutePath();
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "getRealPathFromURI", e.toString());
			return path;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Copies a file; the destination's folders are created when missing.
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		File source = new File(oldPath);
		if (!source.isFile()) {
			DebugMessage.errorLog(DEV, "copyFile", "source not found: " + oldPath);
			return false;
		}
		File target = new File(newPath);
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) parent.mkdirs();
		try {
			return copyFile(new FileInputStream(source), new FileOutputStream(target));
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "copyFile", e.toString());
			return false;
		}
	}

	/**
	 * Copies a stream into a file stream and closes both.
	 */
	public static boolean copyFile(InputStream in, FileOutputStream out) {
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "copyFile(stream)", e.toString());
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Copies a file, forces it to storage and checks that the copy has the source's length.
	 */
	public static boolean copyFileAccurate(String oldPath, String newPath) {
		File source = new File(oldPath);
		File target = new File(newPath);
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) parent.mkdirs();
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
			out.getFD().sync();
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "copyFileAccurate", e.toString());
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
		return target.length() == source.length();
	}

	/**
	 * Copies an asset (path inside the assets folder) to a file.
	 */
	public static boolean copyAssetsFile(String assetPath, String newPath) {
		File target = new File(newPath);
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) parent.mkdirs();
		try {
			return copyFile(Config.assetManager.open(assetPath), new FileOutputStream(target));
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "copyAssetsFile", e.toString());
			return false;
		}
	}

	/**
	 * Moves a file: renames it, or copies and deletes it when the rename fails (other volume).
	 */
	public static boolean moveFile(String oldPath, String newPath) {
		if (oldPath == null || newPath == null) return false;
		File source = new File(oldPath);
		if (!source.exists()) return false;
		File target = new File(newPath);
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) parent.mkdirs();
		if (target.exists()) {
			if (target.isDirectory()) delFolder(target.getAbsolutePath());
			else target.delete();
		}
		if (source.renameTo(target)) return true;
		if (source.isDirectory()) {
			target.mkdirs();
			File[] children = source.listFiles();
			if (children != null) {
				for (File child : children) {
					if (!moveFile(child.getAbsolutePath(), new File(target, child.getName()).getAbsolutePath())) return false;
				}
			}
			return source.delete();
		}
		return copyFile(oldPath, newPath) && source.delete();
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static boolean delFile(String path) {
		File file = new File(path);
		if (!file.exists()) return false;
		if (file.isDirectory()) return delFolder(path);
		return file.delete();
	}

	/**
	 * Deletes a folder with all its content.
	 */
	public static boolean delFolder(String folderPath) {
		if (folderPath == null) return false;
		File folder = new File(folderPath);
		if (!folder.exists()) return false;
		delAllFileFromFolder(folderPath);
		return folder.delete();
	}

	/**
	 * Deletes everything inside a folder and keeps the folder itself.
	 */
	public static boolean delAllFileFromFolder(String folderPath) {
		File folder = new File(folderPath);
		if (!folder.isDirectory()) return false;
		boolean ok = true;
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					ok &= delFolder(child.getAbsolutePath());
				} else {
					ok &= child.delete();
				}
			}
		}
		return ok;
	}

	/**
	 * Total size in bytes of a file or of everything under a folder.
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) return 0;
		if (dir.isFile()) return dir.length();
		long size = 0;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getDirSize(child);
			}
		}
		return size;
	}

	/**
	 * The file name without folder and without extension: "/a/b/c.jpg" gives "c".
	 */
	public static String getFileName(String path) {
		if (path == null) return null;
		String name = path.substring(path.lastIndexOf('/') + 1);
		name = name.substring(name.lastIndexOf('\\') + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * The folder part of a path without the trailing separator: "/a/b/c.jpg" gives "/a/b".
	 */
	public static String getFilePath(String path) {
		if (path == null) return null;
		int index = path.lastIndexOf(File.separatorChar);
		return index >= 0 ? path.substring(0, index) : "";
	}

	/**
	 * Searches a folder tree for an entry with the given name and returns its absolute path, or
	 * null when none has that name.
	 */
	public static String getFilePathByFileName(File folder, String fileName) {
		if (folder == null || fileName == null || !folder.isDirectory()) return null;
		File[] children = folder.listFiles();
		if (children == null) return null;
		for (File child : children) {
			if (child.getName().equals(fileName)) return child.getAbsolutePath();
		}
		for (File child : children) {
			if (child.isDirectory()) {
				String found = getFilePathByFileName(child, fileName);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Reads a text file (UTF-8) into a string; null when it cannot be read.
	 */
	public static String readDataFromFile(String path) {
		File file = new File(path);
		if (!file.isFile()) return null;
		try {
			return new String(getBytesFromFile(file), StandardCharsets.UTF_8);
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "readDataFromFile", e.toString());
			return null;
		}
	}

	/**
	 * Writes a string (UTF-8) to a file, replacing what it held.
	 */
	public static boolean writeStringToFile(String path, String data) {
		return writeByteArrayToFile(path, data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes bytes to a file, replacing what it held; the folders are created when missing.
	 */
	public static boolean writeByteArrayToFile(String path, byte[] data) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) parent.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (data != null) out.write(data);
			out.flush();
			return true;
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "writeByteArrayToFile", e.toString());
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Reads a whole file; null when it cannot be read.
	 */
	public static byte[] getBytesFromFile(File file) {
		try {
			return getBytesFromInputStream(new FileInputStream(file));
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "getBytesFromFile", e.toString());
			return null;
		}
	}

	/**
	 * Reads a stream to its end and closes it; null when reading fails.
	 */
	public static byte[] getBytesFromInputStream(InputStream in) {
		if (in == null) return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "getBytesFromInputStream", e.toString());
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Gives a readable file for a path: the file itself when it is on storage, otherwise the asset
	 * of that path copied into the temporary folder. The returned file may not exist when neither
	 * is found.
	 */
	public static File readFileFromAssets(String path) {
		File file = new File(path);
		if (file.exists()) return file;
		String assetPath = path.startsWith("/") ? path.substring(1) : path;
		File target = new File(System.getProperty("java.io.tmpdir"), assetPath.replace('/', '_'));
		if (target.exists()) return target;
		try {
			copyFile(Config.assetManager.open(assetPath), new FileOutputStream(target));
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "readFileFromAssets", e.toString());
		}
		return target;
	}

	public static Bitmap getUrlBitMap(String url) {
		return BitmapOperation.getUrlBitMap(url);
	}

	public static boolean getUrlImageSaveToFile(String url, String targetFullPathName) {
		return BitmapOperation.getUrlImageSaveToFile(url, targetFullPathName);
	}

	public static boolean isImage(String path) {
		return hasExtension(path, IMAGE_EXTENSIONS);
	}

	public static boolean isVideo(String path) {
		return hasExtension(path, VIDEO_EXTENSIONS);
	}

	private static boolean hasExtension(String path, String[] extensions) {
		if (path == null || path.lastIndexOf('.') < 0) return false;
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		for (String e : extensions) {
			if (e.equals(ext)) return true;
		}
		return false;
	}

	/**
	 * Draws a view at its laid-out size into a new bitmap.
	 */
	public static Bitmap loadBitmapFromView(View view) {
		return loadBitmapFromView(view, view.getWidth(), view.getHeight());
	}

	/**
	 * Draws a view into a new bitmap of the given size; a size of 0 is taken as 1 so a view that
	 * is not laid out yet still gives a bitmap.
	 */
	public static Bitmap loadBitmapFromView(View view, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Puts two bitmaps side by side ("horizontal"/"HORIZENTAL") or the second under the first
	 * ("VERTICAL"). The width and height given are those of the second bitmap's slot.
	 */
	public static Bitmap combineBitmaps(Bitmap first, Bitmap second, String orientation, int width, int height) {
		if (first == null) return second;
		if (second == null) return first;
		boolean vertical = orientation != null && orientation.toUpperCase(Locale.US).startsWith("V");
		Bitmap result;
		if (vertical) {
			int w = Math.max(first.getWidth(), width);
			result = Bitmap.createBitmap(w, first.getHeight() + height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(first, 0, 0, null);
			canvas.drawBitmap(Bitmap.createScaledBitmap(second, width, height, true), 0, first.getHeight(), null);
		} else {
			int h = Math.max(first.getHeight(), height);
			result = Bitmap.createBitmap(first.getWidth() + width, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(first, 0, 0, null);
			canvas.drawBitmap(Bitmap.createScaledBitmap(second, width, height, true), first.getWidth(), 0, null);
		}
		return result;
	}

	/**
	 * Compresses a bitmap at full quality; a null format means PNG.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
		return Bitmap2Bytes(bitmap, format, 100);
	}

	/**
	 * Compresses a bitmap; a null format means PNG. Returns null for a null bitmap.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		if (bitmap == null) return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format == null ? Bitmap.CompressFormat.PNG : format, quality, out);
		return out.toByteArray();
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			// nothing left to do with a stream that will not close
		}
	}
}
