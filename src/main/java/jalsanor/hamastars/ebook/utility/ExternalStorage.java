/*
 * Finds removable storage mount points by reading the vold.fstab file and checks whether any of
 * them is a present directory. It also lists book folder names under a path and measures free
 * space on the primary external storage. isMountedExternalStorage depends on the mount list.
 * isFreeStorageSpaceEnough depends on the free-space figure and tells the user through a dialog
 * when it falls short.
 */
package jalsanor.hamastars.ebook.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class ExternalStorage {

	private final static String DEV = "ExternalStorage";

	public static boolean isMountedExternalStorage() {

		boolean result = false;
		File file;

		ArrayList<String> storageList = getExternalStorageDirectoryList();

		for (String storage : storageList) {

			try {

				DebugMessage.informationLog(DEV, "isMountedExternalStorage", "current mount location = " + storage);

				file = new File(storage);

				// If a location's listing fails, it throws here or on the next check and is
				// caught, so the loop moves on. The first usable directory ends the search with
				// true.
				if (!file.exists() || !file.isDirectory())
					continue;

				if (file.listFiles().length < 0)
					continue;

				result = true;
				break;

			} catch (Exception e) {
				DebugMessage.errorLog(DEV, "isMountedExternalStorage", "Exception occur, checking next mount location.");
			}

		}

		return result;

	}

	public static ArrayList<String> getExternalStorageDirectoryList() {

		ArrayList<String> external = new ArrayList<String>();

		FileReader fs = null;
		try {
			// If the file is absent, the reader stays null and an empty list is returned.
			fs = new FileReader(new File("/system/etc/vold.fstab"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		BufferedReader buffer = null;
		if (fs != null) {
			buffer = new BufferedReader(fs);
		}

		try {

			if (buffer != null) {

				String line;

				while ((line = buffer.readLine()) != null) {

					DebugMessage.informationLog(DEV, "getExternalStorageDirectoryList", "current line = " + line);

					// Only SD-card style entries are kept. In a line such as dev_mount sdcard
					// /mnt/sdcard auto, the third space-separated token, /mnt/sdcard, is the mount
					// point.
					if (line.startsWith("dev_mount") && line.contains("mmc_host") && line.contains("auto")) {

						String[] parts = line.split("\\s");
						String mount_point = parts[2];

						external.add(mount_point);

						DebugMessage.informationLog(DEV, "getExternalStorageDirectoryList", "dev_mount = " + line);

						DebugMessage.informationLog(DEV, "getExternalStorageDirectoryList", "path = " + mount_point);

					}

				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fs != null) {
					fs.close();
				}
				if (buffer != null) {
					buffer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return external;
	}

	public static String[] getExistBookFileNameInAFolder(String source_path) {

		ArrayList<String> result = new ArrayList<String>();

		File source = new File(source_path);

		if (!source.exists()) {
			return new String[0];
		}

		File[] file_lists = source.listFiles();

		// Each child that Utility.isBookFolder accepts contributes the names of its
		// subdirectories. A name found in several folders is listed only once, in the order it was
		// first seen.
		for (File data : file_lists) {

			if (!Utility.isBookFolder(data))
				continue;

			File[] book_lists = data.listFiles();

			for (File book : book_lists) {

				if (!book.isDirectory())
					continue;

				String bookname = book.getName();

				if (!result.contains(bookname))
					result.add(bookname);

			}

		}

		String[] value = new String[result.size()];

		for (int g = 0; g < value.length; g++) {
			value[g] = result.get(g);
		}

		return value;

	}

	public static long getFreeStorageSpace() {

		File os_sdcard = Environment.getExternalStorageDirectory();

		StatFs sf = new StatFs(os_sdcard.getAbsolutePath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		// Free bytes are the block size times the number of available blocks.
		long free = blockSize * availCount;

		return free;

	}

	public static boolean isFreeStorageSpaceEnough(final Context context, final long requiredSpace) {
		final long freeSpace = getFreeStorageSpace();
		if (requiredSpace > freeSpace) {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder adb = new AlertDialog.Builder(context);
					adb.setMessage(Utility.getString("freeStorageSpaceIsNotEnough", "儲存空間不足") + ", " + Utility.getString("require", "需要") + " " + Long.toString(requiredSpace) + " bytes, " + Utility.getString("remain", "剩餘") + " " + Long.toString(freeSpace) + " bytes");
					adb.setPositiveButton(Utility.getString("okMsg", "確定"), null);
					adb.show();
				}
			});
			return false;
		}
		return true;
	}

}
