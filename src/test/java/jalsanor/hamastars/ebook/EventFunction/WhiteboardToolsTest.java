package jalsanor.hamastars.ebook.EventFunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jalsanor.hamastars.ebook.GoEzB.Controller.IndexCreator;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sticky.StickyObject;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * A small book opened in the reader and in the editor. Choosing a tool (as its toolbar button does)
 * hands the page that tool's touch handler, and touches on the page then add what the tool makes:
 * pen strokes, erasing, sticky notes, text boxes, annotation strokes, masks resized by their
 * handles, a screenshot area to share, stamps from the stamp panel, links, and the picture pickers
 * for the tapped point; what is placed is saved and loads again. The reader's 編輯工具 row holds
 * no tool whose objects only the editor saves. The pen pressed again and again
 * leaves the other tools working.
 * Auto-play turns a page without narration after its interval. A swipe on a page turns it, a jump
 * box jumps to its page, and a long press shows a glow that follows the finger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WhiteboardToolsTest {

	@Test
	public void penEraserAndStickyNoteOnAPage() throws Exception {
		ActivityController<Main> activity = openSmallBook("tools", false);
		ImageSection page = currentSection();
		int notes = page.userCreateObjectList.size();

		// red pen: a stroke across the page becomes a brush note
		Main.controller.drawColor = GlobalSetting.DrawColor.red;
		selectTool(GlobalSetting.CurrentTouchState.draw);
		assertSame(Main.controller.drawingEventFunction, touchListenerOf(page));
		drag(page, 40, 40, 200, 160);
		assertEquals(notes + 1, page.userCreateObjectList.size());
		Object stroke = page.userCreateObjectList.get(notes);
		assertTrue(stroke instanceof BrushObject);
		assertTrue(((View) stroke).getParent() != null);

		// eraser: a box over the stroke marks it, and confirming removes it
		Main.controller.erase();
		idle();
		drag(page, 20, 20, 260, 220);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(confirm);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(notes, page.userCreateObjectList.size());
		assertTrue(((View) stroke).getParent() == null);
		assertEquals(GlobalSetting.CurrentTouchState.none, Main.controller.currentTouchState);

		// sticky note: a tap on the page places one there
		Main.controller.paste();
		idle();
		tap(page, 120, 90);
		assertEquals(notes + 1, page.userCreateObjectList.size());
		assertTrue(page.userCreateObjectList.get(notes) instanceof StickyObject);
		assertEquals(GlobalSetting.CurrentTouchState.none, Main.controller.currentTouchState);

		// web search: a tap opens the keyword box for that point; the search found is placed there
		selectTool(GlobalSetting.CurrentTouchState.webSearch);
		tap(page, 180, 130);
		assertEquals(View.VISIBLE, Main.controller.webSearchDialogView.getVisibility());
		Main.controller.webSearchDialogView.addWebSearchObject("cats", "https://127.0.0.1/search?q=cats");
		idle();
		assertEquals(notes + 2, page.userCreateObjectList.size());
		assertTrue(page.userCreateObjectList.get(notes + 1)
				instanceof jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchObject);

		// 編輯工具 opens picture and link: the stamp and the mask place book objects, which only the
		// editor saves, and edit-the-book opens the editor only from the authoring bookcase
		Main.controller.buttonController.editToolManagementButton.performClick();
		idle();
		java.util.List<Integer> row = new java.util.ArrayList<>();
		for (java.util.Map.Entry<jalsanor.hamastars.ebook.view.TextImageButton, Integer> button : GlobalSetting.toolBarButtonId.entrySet())
			for (android.view.ViewParent p = button.getKey().getParent(); p != null; p = p.getParent())
				if (p == Main.controller.subToolBarView)
					row.add(button.getValue());
		java.util.Collections.sort(row);
		assertEquals(java.util.Arrays.asList(14, 109), row);
		activity.pause().stop().destroy();
	}

	/** The drawing board starts opaque white, as its opacity bar starts full. */
	@Test
	public void drawingBoardStartsOpaque() {
		jalsanor.hamastars.ebook.view.multidraw.MultiDrawingBoard board =
				new jalsanor.hamastars.ebook.view.multidraw.MultiDrawingBoard(ApplicationProvider.getApplicationContext());
		assertEquals(android.graphics.Color.WHITE, ((android.graphics.drawable.ColorDrawable) board.getBackground()).getColor());
	}

	@Test
	public void penPressedRepeatedlyThenOtherTools() throws Exception {
		// the pen pressed twice (with no palette on the bar each press turns red to blue to black to
		// off, and the bar then shows the pen of that colour), then another tool, and so on
		ActivityController<Main> activity = openSmallBook("pens", false);
		jalsanor.hamastars.ebook.ToolBar.ButtonController bar = Main.controller.buttonController;
		View[] tools = { bar.eraseButton, bar.pasteButton, bar.textboxButton };
		GlobalSetting.CurrentTouchState[] states = { GlobalSetting.CurrentTouchState.erase,
				GlobalSetting.CurrentTouchState.stickyDraw, GlobalSetting.CurrentTouchState.stickyText };
		for (int i = 0; i < tools.length; i++) {
			visiblePen(bar).performClick();
			visiblePen(bar).performClick();
			tools[i].performClick();
			assertEquals(states[i], Main.controller.currentTouchState);
		}
		visiblePen(bar).performClick();
		assertEquals(GlobalSetting.CurrentTouchState.draw, Main.controller.currentTouchState);
		activity.pause().stop().destroy();
	}

	@Test
	public void highlighterWhileTheVideoPanelIsOpen() throws Exception {
		// the editor's video panel (open after a tap on a video) closes as the highlighter is chosen
		// and takes the page's draw view with it; a highlighter stroke then still becomes a line
		ActivityController<Main> activity = openSmallBook("highlighter", true);
		ImageSection page = currentSection();
		int objects = page.whiteBoardObjectList.size();
		Main.controller.videoEditConfirmLayout = new jalsanor.hamastars.ebook.view.VideoEditConfirmLayout(activity.get());
		Main.mainLayout.addView(Main.controller.videoEditConfirmLayout);
		Main.controller.buttonController.highlighterButton.performClick();
		idle();
		assertEquals(View.GONE, Main.controller.videoEditConfirmLayout.getVisibility());
		drag(page, 40, 300, 300, 320);
		assertEquals(objects + 1, page.whiteBoardObjectList.size());
		assertTrue(page.whiteBoardObjectList.get(objects) instanceof BrushObject);
		activity.pause().stop().destroy();
	}

	static View visiblePen(jalsanor.hamastars.ebook.ToolBar.ButtonController bar) {
		for (View pen : new View[] { bar.drawButton_red, bar.drawButton_blue, bar.drawButton_black })
			if (pen != null && pen.getVisibility() == View.VISIBLE)
				return pen;
		return null;
	}

	@Test
	public void editingToolsOnAPage() throws Exception {
		ActivityController<Main> activity = openSmallBook("editing", true);
		ImageSection page = currentSection();
		assertTrue(GlobalSetting.isEditBook);
		int objects = page.whiteBoardObjectList.size();

		// text box: a dragged box becomes a text object of that size
		selectTool(GlobalSetting.CurrentTouchState.editText);
		drag(page, 30, 30, 230, 110);
		assertEquals(objects + 1, page.whiteBoardObjectList.size());
		Object textBox = page.whiteBoardObjectList.get(objects);
		assertTrue(textBox instanceof jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObjectV2);
		assertEquals(GlobalSetting.CurrentTouchState.none, Main.controller.currentTouchState);

		// annotation pen: a stroke becomes an annotation note
		int notes = page.userCreateObjectList.size();
		selectTool(GlobalSetting.CurrentTouchState.drawAnnotation);
		drag(page, 60, 200, 220, 260);
		assertEquals(notes + 1, page.userCreateObjectList.size());
		assertTrue(page.userCreateObjectList.get(notes) instanceof jalsanor.hamastars.ebook.WhiteBoardObject.AnnotationObject);

		// mask: a box dragged on the handle layer, the eight handles resize it, confirm adds the mask
		selectTool(GlobalSetting.CurrentTouchState.mask);
		drag(page.layoutForRectAdjustmentPoint, 50, 60, 250, 160);
		assertEquals(new android.graphics.Rect(50, 60, 250, 160), page.imageSectionDrawView.rect);
		assertEquals(View.VISIBLE, page.rectAdjustmentPoints[7].getVisibility());
		// bottom-right handle pulled 40 px right and 20 px down
		dragRaw(page.rectAdjustmentPoints[7], 40, 20);
		assertEquals(new android.graphics.Rect(50, 60, 290, 180), page.imageSectionDrawView.rect);
		assertNotNull(Main.controller.maskConfirmLayout);
		assertEquals(View.VISIBLE, Main.controller.maskConfirmLayout.getVisibility());
		// the panel's confirm button adds the mask and closes the panel
		jalsanor.hamastars.ebook.view.MaskConfirmLayout panel = Main.controller.maskConfirmLayout;
		String ok = Utility.getString("shareFullScreenString", "確定");
		View confirmMask = find(panel, v -> v instanceof jalsanor.hamastars.ebook.view.BlackTextButton
				&& ok.equals(((jalsanor.hamastars.ebook.view.BlackTextButton) v).getText()));
		confirmMask.performClick();
		idle();
		assertTrue(Main.controller.maskConfirmLayout == null && panel.getParent() == null);
		Object mask = page.whiteBoardObjectList.get(page.whiteBoardObjectList.size() - 1);
		assertTrue(mask instanceof jalsanor.hamastars.ebook.WhiteBoardObject.MaskObject);
		assertEquals(240, ((View) mask).getLayoutParams().width);
		Utility.clearBookTouchState();

		// share a part of the screen: choose "sub-screen", drag a box, and it is kept as the shot
		Main.controller.shareScreenshotToSocialNetwork();
		Main.controller.showScreenshotChoiceLayout();
		idle();
		Main.controller.clickFunction.shareSubScreenButtonListener.onClick(null);
		assertEquals(GlobalSetting.ScreenshotChoice.subScreen, Main.controller.screenshotChoice);
		drag(page.layoutForRectAdjustmentPoint, 20, 20, 180, 140);
		assertEquals(new android.graphics.Rect(20, 20, 180, 140), page.screenshotRect);
		assertEquals(View.VISIBLE, Main.controller.subScreenshotConfirmLayout.getVisibility());
		Main.controller.clickFunction.confirmShareSubScreenshotButtonListener.onClick(null);
		assertEquals(View.VISIBLE, Main.controller.socialShareChoiceView.getVisibility());
		assertEquals(new android.graphics.Rect(20, 20, 180, 140), page.screenshotRect);
		activity.pause().stop().destroy();
	}

	@Test
	public void annotationTextKeepsAccentedLettersWhenReopened() throws Exception {
		ActivityController<Main> activity = openSmallBook("annotation", true);
		ImageSection page = currentSection();
		int notes = page.userCreateObjectList.size();
		selectTool(GlobalSetting.CurrentTouchState.drawAnnotation);
		drag(page, 60, 200, 220, 260);
		jalsanor.hamastars.ebook.WhiteBoardObject.AnnotationObject note =
				(jalsanor.hamastars.ebook.WhiteBoardObject.AnnotationObject) page.userCreateObjectList.get(notes);
		// the new note's text box is closed; the note then holds text written earlier
		closeAnnotationBox();
		note.attributeDictionary.put("Contents", "Caf\u00e9 25\u00b0C");
		// its icon opens the text box again, which is closed without a change
		find(note, v -> v instanceof android.widget.ImageView).performClick();
		idle();
		closeAnnotationBox();
		String contents = note.attributeDictionary.get("Contents").toString();
		assertTrue(contents, contents.contains("Caf\u00e9") && contents.contains("25\u00b0C"));
		activity.pause().stop().destroy();
	}

	@Test
	public void noteSourceSwitchTakesOffTheNotes() throws Exception {
		// an annotation and a text box written in the reader go from the page when the reader
		// switches to the other note source (here one with no notes)
		ActivityController<Main> activity = openSmallBook("notesource", false);
		ImageSection page = currentSection();
		selectTool(GlobalSetting.CurrentTouchState.drawAnnotation);
		drag(page, 60, 200, 220, 260);
		closeAnnotationBox();
		selectTool(GlobalSetting.CurrentTouchState.editText);
		drag(page, 30, 30, 230, 110);
		Utility.clearBookTouchState();
		assertNotNull(find(page, v -> v instanceof jalsanor.hamastars.ebook.WhiteBoardObject.AnnotationObject));
		assertNotNull(find(page, v -> v instanceof jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObjectV2));
		Main.controller.changeNoteSource();
		idle();
		assertEquals(null, find(page, v -> v instanceof jalsanor.hamastars.ebook.WhiteBoardObject.AnnotationObject));
		assertEquals(null, find(page, v -> v instanceof jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObjectV2));
		activity.pause().stop().destroy();
	}

	static void closeAnnotationBox() {
		View box = find(Main.mainLayout, v -> v instanceof jalsanor.hamastars.ebook.view.AnnotationBasicDialogView);
		((jalsanor.hamastars.ebook.view.AnnotationBasicDialogView) box).minButton.performClick();
		idle();
	}

	@Test
	public void pickerTapAndAutoPlay() throws Exception {
		ActivityController<Main> activity = openSmallBook("pickers", true);
		ImageSection page = currentSection();

		// insert picture: a tap asks for the source, and the picker is started for that point
		selectTool(GlobalSetting.CurrentTouchState.importPic);
		tap(page, 150, 100);
		assertSame(Main.controller.ProcedureSliceList.get(Main.controller.CurrentSlice), GlobalSetting.currentProcedureSlice);
		AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(source.isShowing());
		View mediaLibrary = find(source.getWindow().getDecorView(), v -> v instanceof android.widget.TextView
				&& v.hasOnClickListeners() && v.getId() == View.NO_ID);
		assertNotNull(mediaLibrary);
		mediaLibrary.performClick();
		idle();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity.get()).getNextStartedActivityForResult();
		assertEquals(200, pick.requestCode);
		assertTrue(pick.intent.getAction().endsWith(".ACTION_PICK"));
		assertEquals(150, Main.controller.externalPictureX);
		assertEquals(100, Main.controller.externalPictureY);

		// auto-play: a page without narration turns after its interval (2 s here)
		for (jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice slice : Main.controller.ProcedureSliceList)
			slice.intervalSecond = 2;
		assertEquals(0, Main.controller.CurrentSlice);
		Main.controller.play();
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		assertEquals(0, Main.controller.CurrentSlice);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		assertEquals(1, Main.controller.CurrentSlice);
		Main.controller.stop();
		activity.pause().stop().destroy();
	}

	@Test
	public void objectsLandAreSavedAndLoad() throws Exception {
		ActivityController<Main> activity = openSmallBook("saved", true);
		ImageSection page = currentSection();
		int notes = page.userCreateObjectList.size(), objects = page.whiteBoardObjectList.size();

		// link: a tap asks for the address, and the link is placed there
		Main.controller.buttonController.addHyperlinkButton.performClick();
		tap(page, 120, 90);
		AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
		Main.editTextInHyperLinkObjectForURL.setText("https://127.0.0.1/cats");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(notes + 1, page.userCreateObjectList.size());
		assertTrue(page.userCreateObjectList.get(notes) instanceof jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject);

		// stamp: the panel's first stamp, then a tap stamps it on the page and into Resource/
		Main.controller.buttonController.stampButton.performClick();
		View panel = Main.controller.goezbController.stampSelectionView;
		// the panel's thumbnails have loaded
		waitFor(() -> find(panel, v -> v.getClass().getSimpleName().equals("ChoiceView")) != null
				&& find(panel, v -> v instanceof android.widget.ProgressBar && v.isShown()) == null);
		find(panel, v -> v.getClass().getSimpleName().equals("ChoiceView")).performClick();
		find(panel, v -> v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().endsWith("〉")).performClick();
		assertEquals(GlobalSetting.CurrentTouchState.stamp, Main.controller.currentTouchState);
		tap(page, 200, 60);
		assertEquals(objects + 1, page.whiteBoardObjectList.size());
		assertTrue(new File(Main.controller.externalPicturePath).isFile());
		Utility.clearBookTouchState();

		// a picture from the picker, a text box, a sticky note, a web search and a mask
		selectTool(GlobalSetting.CurrentTouchState.importPic);
		tap(page, 300, 200);
		find(((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView(), v -> v instanceof android.widget.TextView
				&& v.hasOnClickListeners() && v.getId() == View.NO_ID).performClick();
		idle();
		File picture = new File(ApplicationProvider.getApplicationContext().getFilesDir(), "picked.png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity.get()).receiveResult(shadowOf(activity.get()).getNextStartedActivityForResult().intent,
				android.app.Activity.RESULT_OK, new Intent().putExtra("single_path", picture.getAbsolutePath()));
		idle();
		selectTool(GlobalSetting.CurrentTouchState.editText);
		drag(page, 30, 300, 230, 380);
		Main.controller.paste();
		tap(page, 400, 100);
		selectTool(GlobalSetting.CurrentTouchState.webSearch);
		tap(page, 180, 130);
		Main.controller.webSearchDialogView.addWebSearchObject("cats", "https://127.0.0.1/search?q=cats");
		idle();
		Main.controller.buttonController.maskButton.performClick();
		drag(page.layoutForRectAdjustmentPoint, 50, 160, 250, 260);
		String ok = Utility.getString("shareFullScreenString", "確定");
		find(Main.controller.maskConfirmLayout, v -> v instanceof jalsanor.hamastars.ebook.view.BlackTextButton
				&& ok.equals(((jalsanor.hamastars.ebook.view.BlackTextButton) v).getText())).performClick();
		idle();
		java.util.List<String> placed = kinds(page);
		assertEquals(7, placed.size() - notes - objects);

		// the bar's save button, its panel's local save, and the book opened again holds them all
		Main.controller.buttonController.saveButton.performClick();
		Main.controller.saveView2.saveLocalRadioButton.performClick();
		String save = Utility.getString("okMsg", "確定");
		find(Main.controller.saveView2, v -> v instanceof jalsanor.hamastars.ebook.view.BlackTextButton
				&& save.equals(((jalsanor.hamastars.ebook.view.BlackTextButton) v).getText())).performClick();
		idle();
		activity.pause().stop().destroy();
		activity = reopen();
		assertEquals(placed, kinds(currentSection()));
		activity.pause().stop().destroy();
	}

	/** The kinds of the objects and notes on a page (the editor's text box is read back as the page's text object). */
	static java.util.List<String> kinds(ImageSection page) {
		java.util.List<String> kinds = new java.util.ArrayList<>();
		for (Object o : page.whiteBoardObjectList)
			kinds.add(o.getClass().getSimpleName().replace("EditTextObjectV2", "EditTextObject"));
		for (Object o : page.userCreateObjectList)
			kinds.add(o.getClass().getSimpleName());
		java.util.Collections.sort(kinds);
		return kinds;
	}

	@Test
	public void tapsStartTheRightPicker() throws Exception {
		ActivityController<Main> activity = openSmallBook("multipick", true);
		ImageSection page = currentSection();
		Object[][] tools = {
				{ GlobalSetting.CurrentTouchState.rotation, 201 },
				{ GlobalSetting.CurrentTouchState.picturescroll, 202 },
				{ GlobalSetting.CurrentTouchState.slideShow, 204 } };
		int x = 60;
		for (Object[] tool : tools) {
			selectTool((GlobalSetting.CurrentTouchState) tool[0]);
			tap(page, x, 80);
			org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity.get()).getNextStartedActivityForResult();
			assertNotNull(tool[0].toString(), pick);
			assertEquals(tool[0].toString(), ((Integer) tool[1]).intValue(), pick.requestCode);
			assertTrue(pick.intent.getAction().endsWith(".ACTION_MULTIPLE_PICK"));
			assertEquals(x, Main.controller.externalPictureX);
			assertEquals(80, Main.controller.externalPictureY);
			assertEquals(GlobalSetting.CurrentTouchState.none, Main.controller.currentTouchState);
			x += 40;
		}

		// erasable picture: the source dialog, then the picker with its own request code
		selectTool(GlobalSetting.CurrentTouchState.erasingPicture);
		tap(page, 90, 90);
		assertSame(Main.controller.ProcedureSliceList.get(Main.controller.CurrentSlice), GlobalSetting.currentProcedureSlice);
		AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
		View mediaLibrary = find(source.getWindow().getDecorView(), v -> v instanceof android.widget.TextView
				&& v.hasOnClickListeners() && v.getId() == View.NO_ID);
		mediaLibrary.performClick();
		idle();
		assertEquals(206, shadowOf(activity.get()).getNextStartedActivityForResult().requestCode);
		activity.pause().stop().destroy();
	}

	/** An erasing picture whose picture does not load lets a tap through, and a picked file that is no picture adds none. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // decodes files as a device does
	public void erasingPictureWithoutItsPicture() throws Exception {
		ActivityController<Main> activity = openSmallBook("noerase", true, index -> index.replaceFirst("<WhiteboardObjectList\\s*/>",
				"<WhiteboardObjectList><WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.ErasingPictureObjectFormatter\""
				+ " Identifier=\"e1\" XFileName=\"gone.jpg\" InitialTargetSize.Width=\"1024\" InitialTargetSize.Height=\"768\""
				+ " BoundaryPoint.Bounds.Location.X=\"0\" BoundaryPoint.Bounds.Location.Y=\"0\""
				+ " BoundaryPoint.Bounds.Size.Width=\"512\" BoundaryPoint.Bounds.Size.Height=\"384\" /></WhiteboardObjectList>"));
		ImageSection page = currentSection();
		tap(find(page, v -> v instanceof jalsanor.hamastars.ebook.WhiteBoardObject.ErasingPictureObject), 20, 20);
		int objects = page.whiteBoardObjectList.size();
		selectTool(GlobalSetting.CurrentTouchState.erasingPicture);
		tap(page, 600, 500);
		find(((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView(), v -> v instanceof android.widget.TextView
				&& v.hasOnClickListeners() && v.getId() == View.NO_ID).performClick();
		File notAPicture = new File(ApplicationProvider.getApplicationContext().getFilesDir(), "notes.png");
		java.nio.file.Files.write(notAPicture.toPath(), "not a picture".getBytes("UTF-8"));
		shadowOf(activity.get()).receiveResult(shadowOf(activity.get()).getNextStartedActivityForResult().intent,
				android.app.Activity.RESULT_OK, new Intent().putExtra("single_path", notAPicture.getAbsolutePath()));
		idle();
		assertEquals(objects, page.whiteBoardObjectList.size());
		activity.pause().stop().destroy();
	}

	@Test
	public void jumpBoxSwipeAndLongPress() throws Exception {
		// page 1 has a jump box to page 3; page 3 is a drag-and-match page with a box too. The reader
		// switches a page with such objects to exam play, where the drag-and-match board takes the
		// page gestures.
		ActivityController<Main> activity = openSmallBook("gestures", false, index -> {
			String[] pages = index.split("(?=<ProcedureSlice )");
			pages[1] = withJumpBox(pages[1], 2);
			pages[3] = withJumpBox(pages[3], 0).replace("Wellero.Project.GeneralProcedureSliceFormatter",
					"Wellero.Project.MouseDragDropProcedureSliceFormatter");
			return String.join("", pages);
		});
		assertEquals(0, Main.controller.CurrentSlice);

		// a tap inside the jump box goes to the page it names
		ImageSection page = currentSection();
		View box = find(page, v -> v instanceof jalsanor.hamastars.ebook.InteractionObject.JumpRectangleObject);
		assertNotNull(box);
		android.graphics.Rect inPage = new android.graphics.Rect(0, 0, box.getWidth(), box.getHeight());
		page.offsetDescendantRectToMyCoords(box, inPage);
		tap(page, inPage.centerX(), inPage.centerY());
		waitFor(() -> Main.controller.CurrentSlice == 2 && currentSection() != null && currentSection().getWidth() > 0);

		// on the drag-and-match page a swipe from left to right turns back a page
		View board = Main.controller.ProcedureSliceList.get(2).motherboard;
		assertTrue(touchListenerOf(board) instanceof GestureEventFunction);
		float y = board.getHeight() * 0.8f;
		drag(board, board.getWidth() * 0.2f, y, board.getWidth() * 0.8f, y);
		waitFor(() -> Main.controller.CurrentSlice == 1);

		// long press: a glow round the finger that follows it and goes on release
		jalsanor.hamastars.ebook.view.LongPressHighlightView glow = new jalsanor.hamastars.ebook.view.LongPressHighlightView(activity.get());
		Main.mainLayout.addView(glow, new android.view.ViewGroup.LayoutParams(300, 300));
		idle();
		long down = SystemClock.uptimeMillis();
		glow.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 80, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
		assertEquals(new android.graphics.PointF(100, 80), glowCentre(glow));
		glow.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 160, 120, 0));
		assertEquals(new android.graphics.PointF(160, 120), glowCentre(glow));
		glow.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 160, 120, 0));
		assertEquals(null, glowCentre(glow));
		activity.pause().stop().destroy();
	}

	/** A page of the index XML with a jump box (a quarter of the page, top left) to the given page. */
	static String withJumpBox(String page, int target) {
		return page.replaceFirst("<WhiteboardObjectList\\s*/>", "<WhiteboardObjectList><WhiteboardObject"
				+ " FormatterType=\"Wellero.AddIns.Whiteboard.JumpRectangleObjectFormatter\" Identifier=\"jump-" + target
				+ "\" RectangleOrderIndex=\"0\" JumpToProcedureSliceIndex=\"" + target + "\""
				+ " InitialTargetSize.Width=\"1024\" InitialTargetSize.Height=\"768\""
				+ " BoundaryPoint.Bounds.Location.X=\"0\" BoundaryPoint.Bounds.Location.Y=\"0\""
				+ " BoundaryPoint.Bounds.Size.Width=\"512\" BoundaryPoint.Bounds.Size.Height=\"384\" /></WhiteboardObjectList>");
	}

	/** Where the view draws its glow circle, or null when it draws none. */
	static android.graphics.PointF glowCentre(View view) {
		android.graphics.PointF[] centre = new android.graphics.PointF[1];
		view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, android.graphics.Paint paint) {
				centre[0] = new android.graphics.PointF(cx, cy);
			}
		});
		return centre[0];
	}

	public static View find(View view, java.util.function.Predicate<View> test) {
		if (test.test(view))
			return view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) view).getChildAt(i), test);
				if (found != null)
					return found;
			}
		return null;
	}

	/** A finger that moves by (dx, dy) on screen, as the resize handles read it. */
	static void dragRaw(View view, float dx, float dy) {
		long down = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0);
		e.setLocation(5, 5);
		view.dispatchTouchEvent(e);
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
					5 + dx * i / 4, 5 + dy * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 5 + dx, 5 + dy, 0));
		idle();
	}

	/** A three-page book as the editor makes it, opened by its database id as the bookcase does. */
	static ActivityController<Main> openSmallBook(String name, boolean editing) throws Exception {
		return openSmallBook(name, editing, index -> index);
	}

	/** The same book, its index XML changed by the test before the reader opens it. */
	static ActivityController<Main> openSmallBook(String name, boolean editing, java.util.function.UnaryOperator<String> indexChange) throws Exception {
		Context context = ApplicationProvider.getApplicationContext();
		GlobalSetting.valueHasBeenReseted = false; // set by the app once it has started
		jalsanor.hamastars.ebook.Loader.Config.setVersion(context.getPackageName(), context); // the shipped settings
		File book = new File(context.getFilesDir(), "books/" + name);
		new File(book, jalsanor.hamastars.ebook.Loader.Config.ResourceDirectoryPath).mkdirs();
		if (editing) {
			new File(book, jalsanor.hamastars.ebook.Loader.Config.isEditBook).createNewFile();
		}
		jalsanor.hamastars.ebook.Loader.Config.setTargetDirectoryPath(book.getAbsolutePath());
		IndexCreator.saveIndexXML(null);
		java.nio.file.Path index = new File(book, IndexCreator.INDEX_FILE_NAME).toPath();
		java.nio.file.Files.write(index, indexChange.apply(new String(java.nio.file.Files.readAllBytes(index), "UTF-8")).getBytes("UTF-8"));
		FliperBookCase.IsGoEzB_BookCase = editing; // the bookcase's authoring extra, for the book being edited
		Utility.initSQLite(context, false, jalsanor.hamastars.ebook.Loader.Config.dbName);
		SellingDataOperator.Books.insert(GlobalSetting.dataOpenHelper, new SellingBookData(7, "", -1, "", name, "", "", 0,
				"", "", "", "", "0", "", "", "", false, "Y", "N", "0", "", ""));
		return reopen();
	}

	/** The book opened again as the bookcase opens it. */
	static ActivityController<Main> reopen() throws Exception {
		Main.controller = null;
		Intent intent = new Intent(ApplicationProvider.getApplicationContext(), Main.class);
		intent.putExtra("hasSubtitle", false);
		intent.putExtra("bookID", 7);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).setup();
		waitFor(() -> Main.controller != null && Main.controller.ProcedureSliceList != null
				&& Main.controller.SliceCount == 3 && currentSection() != null && currentSection().getWidth() > 0);
		return controller;
	}

	/** What a tool button does: set the touch state and let the pages take its handler. */
	static void selectTool(GlobalSetting.CurrentTouchState state) {
		Main.controller.currentTouchState = state;
		Main.controller.adjustTouchState();
		idle();
	}

	static ImageSection currentSection() {
		if (Main.controller == null || Main.controller.indexOfImageSection == null)
			return null;
		return Main.controller.indexOfImageSection.get(Main.controller.CurrentSlice);
	}

	static Object touchListenerOf(View view) throws Exception {
		java.lang.reflect.Field infoField = View.class.getDeclaredField("mListenerInfo");
		infoField.setAccessible(true);
		Object info = infoField.get(view);
		if (info == null)
			return null;
		java.lang.reflect.Field listener = info.getClass().getDeclaredField("mOnTouchListener");
		listener.setAccessible(true);
		return listener.get(info);
	}

	static void drag(View view, float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x2, y2, 0));
		idle();
	}

	public static void tap(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			idle();
			Thread.sleep(20);
		}
	}

	/** A link dragged to another spot on the page is erased there, and the eraser no longer finds it where it was. */
	@Test
	public void draggedLinkIsErasedWhereItNowStands() throws Exception {
		ActivityController<Main> activity = openSmallBook("draggedlink", true);
		ImageSection page = currentSection();
		Main.controller.buttonController.addHyperlinkButton.performClick();
		tap(page, 120, 90);
		Main.editTextInHyperLinkObjectForURL.setText("https://127.0.0.1/cats");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject link = (jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject)
				page.userCreateObjectList.get(page.userCreateObjectList.size() - 1);
		android.view.ViewGroup.MarginLayoutParams at = (android.view.ViewGroup.MarginLayoutParams) link.getLayoutParams();
		int oldX = at.leftMargin, oldY = at.topMargin;
		dragRaw(link, 100, 150);
		assertEquals(oldX + 100, at.leftMargin);

		// the eraser over where it was marks nothing; over where it stands now it marks it
		Main.controller.erase();
		idle();
		drag(page, oldX + 2, oldY + 2, oldX + 6, oldY + 6);
		assertEquals(false, link.shouldDelete());
		Main.controller.erase();
		idle();
		drag(page, at.leftMargin + 2, at.topMargin + 2, at.leftMargin + 6, at.topMargin + 6);
		assertTrue(link.shouldDelete());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(false, page.userCreateObjectList.contains(link));
		activity.pause().stop().destroy();
	}

	@Test
	public void secondVideoTakesTheResizeHandles() throws Exception {
		// two videos inserted on a page in the editor: the handles then resize the one inserted last
		ActivityController<Main> activity = openSmallBook("videos", true);
		ImageSection page = currentSection();
		File clip = new File(ApplicationProvider.getApplicationContext().getFilesDir(), "clip.mp4");
		java.nio.file.Files.write(clip.toPath(), new byte[64]);
		String resource = jalsanor.hamastars.ebook.Loader.Config.getTargetDirectoryPath() + "/" + jalsanor.hamastars.ebook.Loader.Config.ResourceDirectoryPath + "/";
		for (int i = 1; i <= 2; i++) {
			Main.controller.addExternalVideo(clip.getAbsolutePath(), resource + "0_video" + i + ".dat");
			int count = i;
			waitFor(() -> page.VideoObjectListV2.size() == count);
		}
		View first = (View) page.VideoObjectListV2.get(0), second = (View) page.VideoObjectListV2.get(1);
		int firstWidth = first.getLayoutParams().width;
		dragRaw(page.rectAdjustmentPoints[7], 40, 20);
		assertEquals(page.screenshotRect.width(), second.getLayoutParams().width);
		assertEquals(firstWidth, first.getLayoutParams().width);
		activity.pause().stop().destroy();
	}
}
