package jalsanor.hamastars.ebook.GoEzB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyle;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.View.BoardStyleManagementView;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.View.StyleChoiceView;
import jalsanor.hamastars.ebook.GoEzB.Controller.IndexCreator;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;

/**
 * A new GoEzB book as the bookcase makes it (folder, markers, empty index), opened in the reader
 * in edit mode: a page is added from an interactive board style, the book is saved, and the
 * reopened book holds that page with its board.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardStyleBookTest {

	private static final int BOOK_ID = 1;

	@Test
	public void addsBoardStylePageSavesAndReopens() throws Exception {
		Context context = ApplicationProvider.getApplicationContext();
		// the launcher's app-wide setup (wellero MainActivity.initApplication)
		jalsanor.hamastars.ebook.Loader.Config.assetManager = context.getAssets();
		jalsanor.hamastars.ebook.Loader.Config.osVersion = android.os.Build.VERSION.SDK_INT;
		jalsanor.hamastars.ebook.Loader.Config.PackageName = context.getPackageName();
		jalsanor.hamastars.ebook.Loader.Config.setPlatForm(jalsanor.hamastars.ebook.Loader.Config.osVersion, context);
		jalsanor.hamastars.ebook.Loader.Config.setVersion(context.getPackageName(), context);
		jalsanor.hamastars.ebook.Loader.Config.setDirectoryPath(context.getPackageName(), context);
		jalsanor.hamastars.ebook.Loader.Config.setStrings(context);
		jalsanor.hamastars.ebook.utility.GlobalSetting.valueHasBeenReseted = false;
		File book = new File(context.getFilesDir(), "books/create1");
		new File(book, jalsanor.hamastars.ebook.Loader.Config.ResourceDirectoryPath).mkdirs();
		new File(book, jalsanor.hamastars.ebook.Loader.Config.EmptyBook).createNewFile();
		new File(book, jalsanor.hamastars.ebook.Loader.Config.isEditBook).createNewFile();
		jalsanor.hamastars.ebook.Loader.Config.setTargetDirectoryPath(book.getAbsolutePath());
		IndexCreator.saveIndexXML(null);
		// the page backgrounds the bookcase copies in for a new book
		String[] pageImages = { "TitlePage.dat", "HomePage.dat", "InnerPage.dat", "EndPage.dat" };
		for (int i = 0; i < pageImages.length; i++) {
			android.graphics.Bitmap page = android.graphics.Bitmap.createBitmap(1024, 768, android.graphics.Bitmap.Config.ARGB_8888);
			page.eraseColor(i == 2 ? 0xfffff8e1 : 0xff90caf9);
			java.io.FileOutputStream out = new java.io.FileOutputStream(new File(new File(book, jalsanor.hamastars.ebook.Loader.Config.ResourceDirectoryPath), pageImages[i]));
			page.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		assertTrue(new File(book, IndexCreator.INDEX_FILE_NAME).exists());
		FliperBookCase.IsGoEzB_BookCase = true;
		// the bookcase's record of the book, which it hands to the reader as "bookID"
		jalsanor.hamastars.ebook.utility.GlobalSetting.dataOpenHelper = new jalsanor.hamastars.ebook.database.SellingDataOpenHelper(context, jalsanor.hamastars.ebook.Loader.Config.dbName);
		jalsanor.hamastars.ebook.database.SellingDataOperator.Books.insert(jalsanor.hamastars.ebook.utility.GlobalSetting.dataOpenHelper,
				new jalsanor.hamastars.ebook.database.SellingBookData(BOOK_ID, "", -1, "", "", "", "", 0, "", "", "", book.getAbsolutePath(),
						"0", "", "", "", false, "Y", "N", "0", "", ""));

		ActivityController<Main> first = openBook(context, book);
		final int pagesBefore = Main.controller.ProcedureSliceList.size();
		assertEquals(3, pagesBefore);

		// toolbar "board style": pick interactive style 1 and add it as a page
		Main.controller.goezbController.boardStyleManagementButtonClick(false);
		BoardStyleManagementView styleView = Main.controller.goezbController.boardStyleManagementView;
		assertNotNull(styleView);
		waitFor(() -> styleView.styleChoiceViewLists.size() > BoardStyleManagementView.StyleChoiceType.interactiveStyle.ordinal());
		clickTextWithTag(styleView, BoardStyleManagementView.StyleChoiceType.interactiveStyle);
		StyleChoiceView twoPictures = styleView.styleChoiceViewLists
				.get(BoardStyleManagementView.StyleChoiceType.interactiveStyle.ordinal()).get(1);
		twoPictures.performClick();
		assertEquals(1, styleView.selectedStyleViewList.size());
		clickTextEndingWith(styleView, "〉");
		waitFor(() -> Main.controller.goezbController.boardStyleManagementView == null);

		assertEquals(pagesBefore + 1, Main.controller.ProcedureSliceList.size());
		int newPage = Main.controller.CurrentSlice;
		assertEquals(1, boardCount(Main.controller.ProcedureSliceList.get(newPage), 1));
		assertTrue(Main.controller.ProcedureSliceList.get(newPage).getSliceThumbnail() != null);

		Main.controller.saveIndexXML();
		assertTrue(!new File(book, jalsanor.hamastars.ebook.Loader.Config.EmptyBook).exists());
		first.pause().stop().destroy();
		InteractiveBoardStyle.getSelf().release();

		openBook(context, book);
		assertEquals(pagesBefore + 1, Main.controller.ProcedureSliceList.size());
		assertEquals(1, boardCount(Main.controller.ProcedureSliceList.get(newPage), 1));
	}

	private static ActivityController<Main> openBook(Context context, File book) throws Exception {
		Main.controller = null;
		Intent intent = new Intent(context, Main.class);
		intent.setData(Uri.fromFile(book));
		intent.putExtra("bookID", BOOK_ID);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).setup();
		waitFor(() -> Main.controller != null && Main.controller.ProcedureSliceList != null
				&& Main.controller.goezbController != null);
		return controller;
	}

	/** Boards of the given style on the page. */
	private static int boardCount(GeneralProcedureSlice slice, int styleID) {
		int count = 0;
		if (slice.whiteboardObjectDictionaryArray != null)
			for (HashMap<String, Object> object : slice.whiteboardObjectDictionaryArray)
				if ("Wellero.AddIns.Whiteboard.InteractiveBoardStyleObjectFormatter".equals(object.get("FormatterType"))
						&& Integer.toString(styleID).equals(object.get("StyleID").toString()))
					count++;
		return count;
	}

	private static void clickTextWithTag(View view, Object tag) {
		View found = find(view, v -> v instanceof TextView && tag.equals(v.getTag()));
		assertNotNull(found);
		found.performClick();
	}

	private static void clickTextEndingWith(View view, String suffix) {
		View found = find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().endsWith(suffix));
		assertNotNull(found);
		found.performClick();
	}

	private static View find(View view, java.util.function.Predicate<View> test) {
		if (test.test(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), test);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Runs the main looper while the app's worker threads finish. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
