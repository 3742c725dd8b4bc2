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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jalsanor.hamastars.ebook.GoEzB.Controller.IndexCreator;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import wellero.app.activity.MainActivity;

/**
 * Test helper: the app started as Android starts it (the launcher's setup, its permission request
 * granted), then a book opened in the reader the way OpenBookOperation.startBook hands it over
 * once its checks have passed: the book's folder as the target directory, a row in the book
 * table, and Main started with the extras hasSubtitle (a Subtitle.*.xml in the folder) and bookID.
 */
public final class BookOpening {
	private BookOpening() {
	}

	/** MainActivity's setup: Config, storage folders, SQLite, screen size. */
	public static MainActivity startApp() {
		Application app = ApplicationProvider.getApplicationContext();
		// a fresh start: no database helpers of an earlier test's app folder (initSQLite opens them in this one)
		GlobalSetting.dataOpenHelper = null;
		GlobalSetting.ePubDatabaseOpenHelper = null;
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
		FliperBookCase.IsGoEzB_BookCase = Config.IsGoEzB_BookCase; // as the bookcase sets it when it starts
		Config.setTargetDirectoryPath(book.getAbsolutePath());
		Bundle bundle = extras == null ? new Bundle() : extras;
		bundle.putBoolean("hasSubtitle", book.list((dir, name) -> name.contains("Subtitle.") && name.endsWith(".xml")).length > 0);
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

	/** Rewrites page {@code page} of the book's index: its slice type, its question groups and its objects. */
	public static void editPage(File book, int page, String sliceType, String groups, String objects) throws Exception {
		File index = new File(book, IndexCreator.INDEX_FILE_NAME);
		String xml = new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8);
		int slice = -1;
		for (int i = 0; i <= page; i++)
			slice = xml.indexOf("<ProcedureSlice ", slice + 1);
		xml = xml.substring(0, slice) + xml.substring(slice).replaceFirst("Wellero.Project.GeneralProcedureSliceFormatter", sliceType);
		int at = xml.indexOf("<WhiteboardObjectList", slice);
		int close = xml.indexOf('>', at);
		String list = "<InteractionObjectGroupList>" + groups + "</InteractionObjectGroupList><WhiteboardObjectList>" + objects;
		if (xml.charAt(close - 1) == '/')
			xml = xml.substring(0, at) + list + "</WhiteboardObjectList>" + xml.substring(close + 1);
		else
			xml = xml.substring(0, at) + list + xml.substring(close + 1);
		Files.write(index.toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	/** Adds the book-wide element (e.g. ExamInfo) right after the Project element's start. */
	public static void addToProject(File book, String element) throws Exception {
		File index = new File(book, IndexCreator.INDEX_FILE_NAME);
		String xml = new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8);
		int close = xml.indexOf('>', xml.indexOf("<Project "));
		xml = xml.substring(0, close + 1) + element + xml.substring(close + 1);
		Files.write(index.toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	/** The position attributes of a page object (on a 1024 x 768 page). */
	public static String bounds(int x, int y, int w, int h) {
		return " BoundaryPoint.Bounds.Location.X=\"" + x + "\" BoundaryPoint.Bounds.Location.Y=\"" + y
				+ "\" BoundaryPoint.Bounds.Size.Width=\"" + w + "\" BoundaryPoint.Bounds.Size.Height=\"" + h + "\""
				+ " InitialTargetSize.Width=\"1024\" InitialTargetSize.Height=\"768\"";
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
