/*
 * Appends timestamped lines to a text file in a Log folder under Config's storage root when
 * Config.writeLogEnable is set. It creates the folder and the file on first use.
 */
package jalsanor.hamastars.ebook.utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jalsanor.hamastars.ebook.Loader.Config;

public class FileLog {

	static final String DEV = "FileLog";
	public static String logFileName;

	public FileLog() {

	}

	public static void appendLog(String content) {

		if (!Config.writeLogEnable)
			return;

		String log = content + "\n";

		// File 設定
		File log_file = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + "/Log/" + logFileName);

		// 判斷文件是否存在，如果不存在就新建一個
		if (!log_file.exists()) {
			try {

				File folder = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + "/Log/");

				if (!folder.exists())
					folder.mkdirs();

				log_file.createNewFile();
			} catch (IOException e) {
				DebugMessage.errorLog(DEV, "appendLog", "IOException = " + e.toString());
			}
		}

		// Each call opens the file in append mode and closes it again. Because the content already
		// ends in a newline and newLine adds another, entries are separated by a blank line.
		try {
			// 此部分就是把記錄新增至fileName檔檔尾
			BufferedWriter fileOutputStream = new BufferedWriter(new FileWriter(log_file, true));

			SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date d = new Date();
			String str = fmt.format(d);
			fileOutputStream.append(str + " " + log);
			fileOutputStream.newLine();

			fileOutputStream.close();

		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "appendLog", "IOException = " + e.toString());
		}
	}

	public static void write(String tag, String method, String msg) {
	}

	static {
		// The file name is fixed once, when the class loads, so a process that runs past midnight
		// keeps writing into the first day's yyyy-MM-dd.txt file.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date();
		String str = dateFormat.format(d);
		logFileName = str + ".txt";
	}
}
