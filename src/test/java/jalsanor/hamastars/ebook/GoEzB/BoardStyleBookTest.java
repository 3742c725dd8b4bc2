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
 * A new GoEzB book made by the authoring bookcase from a template (behind its trial check), opened
 * in the editor: from the bar a page is removed, a board style page added, and a camera picture, a
 * recording and a slideshow put on it; the saved index holds them and the book reopens with them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardStyleBookTest {

	private static int bookID;

	@Test
	public void addsBoardStylePageSavesAndReopens() throws Exception {
		Context context = ApplicationProvider.getApplicationContext();
		// the bookcase started as the authoring bookcase (its IsGoEzB_BookCase extra), behind its
		// trial check, makes a book from template 05 and starts the editor on it
		FliperBookCase bookcase = jalsanor.hamastars.ebook.bookcaseView.BookcaseBooksTest.startBehindTheTrialCheck();
		FliperBookCase.IsGoEzB_BookCase = true;
		jalsanor.hamastars.ebook.bookcaseView.BookcaseBooksTest.buildBookcase(bookcase,
				jalsanor.hamastars.ebook.bookcaseView.BookcaseBooksTest.categoryFolder(bookcase));
		bookcase.createBook("05");
		Intent editor = shadowOf(bookcase).getNextStartedActivity();
		bookID = editor.getIntExtra("bookID", -1);
		File book = new File(jalsanor.hamastars.ebook.Loader.Config.getTargetDirectoryPath());
		assertTrue(new File(book, jalsanor.hamastars.ebook.Loader.Config.ResourceDirectoryPath + "/InnerPage.dat").isFile());

		ActivityController<Main> first = openBook(context, book);
		final int pagesBefore = Main.controller.ProcedureSliceList.size();
		assertEquals(3, pagesBefore);

		// the template's inner page is removed with the bar's remove button
		Main.controller.jumpPage(1);
		waitFor(() -> Main.controller.imageSection != null && Main.controller.imageSection.page == 1);
		Main.controller.buttonController.minusSliceButton.performClick();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> Main.controller.ProcedureSliceList.size() == pagesBefore - 1 && Main.controller.CurrentSlice == 0);

		// toolbar "board style": pick interactive style 1 and add it as a page
		Main.controller.buttonController.boardStyleManagementButton.performClick();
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

		assertEquals(pagesBefore, Main.controller.ProcedureSliceList.size());
		int newPage = Main.controller.CurrentSlice;
		assertEquals(1, boardCount(Main.controller.ProcedureSliceList.get(newPage), 1));
		assertTrue(Main.controller.ProcedureSliceList.get(newPage).getSliceThumbnail() != null);

		// on the new page, from the bar: a camera picture, a recording and a slideshow
		waitFor(() -> Main.controller.imageSection != null && Main.controller.imageSection.page == newPage
				&& Main.controller.imageSection.getWidth() > 0);
		jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection page = Main.controller.imageSection;
		int objects = page.whiteBoardObjectList.size();
		Main.controller.buttonController.takenPictureButton.performClick();
		clickTextEndingWith(((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getWindow().getDecorView(),
				jalsanor.hamastars.ebook.utility.Utility.getString("photo", "拍照"));
		org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(first.get()).getNextStartedActivityForResult();
		assertEquals(199, camera.requestCode);
		String[] shots = { Main.controller.tempPicturePath, new File(book, "s1.jpg").getPath(), new File(book, "s2.jpg").getPath() };
		for (String shot : shots) {
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
				android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		shadowOf(first.get()).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
		Main.controller.buttonController.mediaRecordingButton.performClick();
		Main.controller.musicRecordingLayout.startTimer();
		Main.controller.musicRecordingLayout.stopTimer();
		Main.controller.buttonController.slideShowButton.performClick();
		long down = android.os.SystemClock.uptimeMillis();
		page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
		page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(first.get()).getNextStartedActivityForResult();
		assertEquals(204, pick.requestCode);
		shadowOf(first.get()).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
				new Intent().putExtra("all_path", new String[] { shots[1], shots[2] }));
		Main.controller.goezbController.slideShowObjectSettingView.okButtonListener.onClick(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(objects + 3, page.whiteBoardObjectList.size());

		// saved as the save button saves
		Main.controller.saveIndexXML();
		Main.controller.saveUserCreateObject(false);
		String index = new String(java.nio.file.Files.readAllBytes(new File(book, IndexCreator.INDEX_FILE_NAME).toPath()), "UTF-8");
		for (String kind : new String[] { "PictureObjectFormatter", "AdditionalFileObjectFormatter", "SlideshowObjectFormatter" })
			assertTrue(kind, index.contains(kind));
		assertTrue(!new File(book, jalsanor.hamastars.ebook.Loader.Config.EmptyBook).exists());
		first.pause().stop().destroy();
		InteractiveBoardStyle.getSelf().release();

		openBook(context, book);
		assertEquals(pagesBefore, Main.controller.ProcedureSliceList.size());
		assertEquals(1, boardCount(Main.controller.ProcedureSliceList.get(newPage), 1));
	}

	/** A page added before the template's inner page, which is then removed from its new place. */
	@Test
	public void removesThePageShiftedByAnAddedPage() throws Exception {
		FliperBookCase bookcase = jalsanor.hamastars.ebook.bookcaseView.BookcaseBooksTest.startBehindTheTrialCheck();
		FliperBookCase.IsGoEzB_BookCase = true;
		jalsanor.hamastars.ebook.bookcaseView.BookcaseBooksTest.buildBookcase(bookcase,
				jalsanor.hamastars.ebook.bookcaseView.BookcaseBooksTest.categoryFolder(bookcase));
		bookcase.createBook("05");
		bookID = shadowOf(bookcase).getNextStartedActivity().getIntExtra("bookID", -1);
		File book = new File(jalsanor.hamastars.ebook.Loader.Config.getTargetDirectoryPath());
		openBook(ApplicationProvider.getApplicationContext(), book);
		waitFor(() -> Main.controller.imageSection != null && Main.controller.imageSection.getWidth() > 0);
		String first = Main.controller.ProcedureSliceList.get(0).sliceIdentifier;
		String last = Main.controller.ProcedureSliceList.get(2).sliceIdentifier;

		Main.controller.buttonController.plusSliceButton.performClick();
		waitFor(() -> Main.controller.CurrentSlice == 1 && Main.controller.ProcedureSliceList.get(1).isLoaded);
		String added = Main.controller.ProcedureSliceList.get(1).sliceIdentifier;
		Main.controller.jumpPage(2);
		shadowOf(Looper.getMainLooper()).idle();
		Main.controller.buttonController.minusSliceButton.performClick();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the end page, shifted back by the removal, is the one the tools act on
		Main.controller.jumpPage(2);
		assertTrue(Main.controller.imageSection == Main.controller.ProcedureSliceList.get(2).motherboard.section);
		Main.controller.saveIndexXML();
		String index = new String(java.nio.file.Files.readAllBytes(new File(book, IndexCreator.INDEX_FILE_NAME).toPath()), "UTF-8");
		assertEquals("[" + first + ", " + added + ", " + last + "]",
				java.util.regex.Pattern.compile("SliceIdentifier=\"([^\"]*)\"").matcher(index).results().map(m -> m.group(1)).toList().toString());
	}

	private static ActivityController<Main> openBook(Context context, File book) throws Exception {
		Main.controller = null;
		Intent intent = new Intent(context, Main.class);
		intent.setData(Uri.fromFile(book));
		intent.putExtra("bookID", bookID);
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
