package jalsanor.hamastars.ebook;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jalsanor.hamastars.ebook.GoEzB.Controller.IndexCreator;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import wellero.app.activity.MainActivity;

/**
 * Test helper: the app started as Android starts it (the launcher's setup, its permission request
 * granted), then a book opened in the reader the way OpenBookOperation.startBook hands it over
 * once its checks have passed: the book's folder as the target directory, a row in the book
 * table, and Main started with the extras hasSubtitle and bookID.
 */
public final class BookOpening {
	private BookOpening() {
	}

	/** MainActivity's setup: Config, storage folders, SQLite, screen size. */
	public static MainActivity startApp() {
		Application app = ApplicationProvider.getApplicationContext();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		return launcher.get();
	}

	/** A new book (cover, one page, back cover) in the bookcase's shelf folder, as the authoring tool writes it. */
	public static File newBook(String name) {
		File book = new File(Config.SDCardRoot + File.separator + Config.RootDirectoryPath, name);
		new File(book, Config.ResourceDirectoryPath).mkdirs();
		Config.setTargetDirectoryPath(book.getAbsolutePath());
		IndexCreator.saveIndexXML(null);
		return book;
	}

	/** The book's row in the book table, as the bookcase keeps it. */
	public static void addToBookcase(File book, int bookID) {
		if (SellingDataOperator.Books.getBookByBookID(GlobalSetting.dataOpenHelper, bookID) == null)
			SellingDataOperator.Books.insert(GlobalSetting.dataOpenHelper, new SellingBookData(bookID, "" + bookID, 0, "",
					book.getName(), "", "", 0, "Tester", "", "", book.getAbsolutePath(), "0", "", "", "", false, "Y", "N", "0", "", "1"));
	}

	/** startBook after its checks: the target directory, the extras, Main started; waits until the pages are built. */
	public static ActivityController<Main> open(Activity from, File book, int bookID, Bundle extras) throws InterruptedException {
		addToBookcase(book, bookID);
		Config.setTargetDirectoryPath(book.getAbsolutePath());
		Bundle bundle = extras == null ? new Bundle() : extras;
		bundle.putBoolean("hasSubtitle", false);
		bundle.putInt("bookID", bookID);
		Intent intent = new Intent(from, Main.class);
		intent.putExtras(bundle);
		Main.controller = null;
		Main.isOpening = false;
		ActivityController<Main> reader = Robolectric.buildActivity(Main.class, intent).setup();
		waitFor(() -> Main.controller != null && Main.controller.ProcedureSliceList != null
				&& Main.controller.getIndexProcedureSlice(Main.controller.CurrentSlice) != null
				&& Main.controller.getIndexProcedureSlice(Main.controller.CurrentSlice).motherboard != null);
		return reader;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
