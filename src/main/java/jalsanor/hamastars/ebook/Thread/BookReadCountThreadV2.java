package jalsanor.hamastars.ebook.Thread;

import android.content.Context;

import java.io.File;

import jalsanor.hamastars.ebook.BookReadCount.CountController;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Records one reading of the open book (read count 1 and the seconds since startTime) in
 * bookReadCount.xml through CountController, and uploads the records at once when the user is
 * logged in and online. The constructor starts the thread.
 */
public class BookReadCountThreadV2 extends Thread {
	private static final String DEV = "BookReadCountThreadV2";
	private Context context;
	private long startTime;
	private String bookID;

	public BookReadCountThreadV2(Context context, long startTime) {
		this.context = context;
		this.startTime = startTime;
		// Read here, on the caller's thread, while the book is still the open one.
		if (Main.bookData != null && Main.bookData.getBookNetID() != null && !Main.bookData.getBookNetID().equals(""))
			bookID = Main.bookData.getBookNetID();
		else
			bookID = new File(Config.getTargetDirectoryPath()).getName();
		start();
	}

	@Override
	public void run() {
		long seconds = Math.max(0, (System.currentTimeMillis() - startTime) / 1000);
		DebugMessage.informationLog(DEV, "run", "book " + bookID + " read " + seconds + " s");
		CountController countController = new CountController(context);
		countController.saveBookToXML(bookID, "1", String.valueOf(seconds));
		if (GlobalSetting.isLogIn && Utility.isConnectingToNetwork(context)) {
			countController.clientServerWithoutResetLogin.run();
		}
	}
}
