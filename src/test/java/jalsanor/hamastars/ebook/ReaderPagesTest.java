package jalsanor.hamastars.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jalsanor.hamastars.ebook.utility.GlobalSetting;


/**
 * A new three-page book is opened in the reader: it starts on the first page, turns to the next
 * page and jumps to the last, and once zoomed to twice its size the page can be dragged around
 * inside the two-way scroll view, never past its edge, and not at all while scrolling is off.
 * Held sideways, a portrait book shows two pages and curls over to the next two. Subtitles show
 * with their page and switch language on a tap. Text search (from textlocation.dat or from the
 * index) lists a hit and jumps to it. A page without animations plays none. A video page's own
 * bar plays and pauses its video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReaderPagesTest {

	@Test
	public void bookTurnsPagesAndScrollsWhenZoomed() throws Exception {
		// the app is started, then the bookcase opens a new three-page book
		wellero.app.activity.MainActivity app = BookOpening.startApp();
		File book = BookOpening.newBook("pages");
		BookOpening.open(app, book, 7, null);
		waitFor(() -> Main.controller.SliceCount == 3 && Main.ScrollView != null);
		assertEquals(0, Main.controller.CurrentSlice);

		Main.controller.nextPage();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Main.controller.CurrentSlice);
		Main.controller.jumpPage(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, Main.controller.CurrentSlice);

		// zoomed in, a drag moves the view over the page
		TwoDScrollView scrollView = Main.ScrollView;
		Main.controller.motherBoardContainer.reSizeBook(2.0);
		shadowOf(Looper.getMainLooper()).idle();
		scrollView.scrollTo(0, 0);
		drag(scrollView, 200, 200, 100, 120);
		assertTrue(scrollView.getScrollX() > 0);
		assertTrue(scrollView.getScrollY() > 0);

		// never past the page's edge
		scrollView.scrollTo(100000, 100000);
		int maxX = scrollView.getScrollX();
		int maxY = scrollView.getScrollY();
		assertEquals(scrollView.getChildAt(0).getRight() - scrollView.getWidth(), maxX);
		assertEquals(scrollView.getChildAt(0).getBottom() - scrollView.getHeight(), maxY);

		// while scrolling is off (an object is being dragged) the view stays put
		scrollView.setScrollEnable(false);
		drag(scrollView, 100, 100, 200, 200);
		assertEquals(maxX, scrollView.getScrollX());
		scrollView.setScrollEnable(true);
		scrollView.moveToLeft_Top();
		assertEquals(0, scrollView.getScrollX());
		assertEquals(0, scrollView.getScrollY());
	}

	/** A portrait five-page book with the curl effect, held sideways, opens on two pages; the next- and previous-page buttons turn a sheet. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void doublePagesCurlToTheNextSheet() throws Exception {
		wellero.app.activity.MainActivity app = BookOpening.startApp();
		File book = BookOpening.newBook("double");
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Project Version=\"1.3\" Identifier=\"d\" BackgroundMusicVolume=\"100\" PageTurnMode=\"left\" FlipMode=\"curl\"><ProjectMetadata Name=\"D\" Author=\"A\" Purpose=\"\" Introduction=\"\"/><ProcedureSliceList>");
		for (int i = 0; i < 5; i++)
			x.append("<ProcedureSlice SliceIdentifier=\"p" + i + "\" PlayBackgroundMusic=\"1\" BackgroundMusicVolume=\"100\" CustomNextProcedureSliceIndex=\"-1\" CorrectMode=\"Default\" ErrorMode=\"Default\" TargetBoundSize=\"0\" IsChapter=\"0\" IntervalSeconds=\"0\" Description=\"\" FormatterType=\"Wellero.Project.GeneralProcedureSliceFormatter\"><Motherboard Bounds.Location.X=\"0\" Bounds.Location.Y=\"0\" Bounds.Size.Width=\"768\" Bounds.Size.Height=\"1024\" FormatterType=\"Wellero.Project.MotherboardFormatter\"/><MotherboardSectionObject Identifier=\"s" + i + "\" ImageFileName=\"p.png\" Bounds.Location.X=\"0\" Bounds.Location.Y=\"0\" Bounds.Size.Width=\"768\" Bounds.Size.Height=\"1024\" InitialTargetSize.Width=\"768\" InitialTargetSize.Height=\"1024\" FormatterType=\"Wellero.AddIns.Motherboard.ImageSectionObjectFormatter\"/><WhiteboardObjectList/></ProcedureSlice>");
		java.nio.file.Files.write(new File(book, "index.dat").toPath(), x.append("</ProcedureSliceList><Thumbnails/></Project>").toString().getBytes("UTF-8"));
		java.nio.file.Files.copy(new File("src/main/assets/drawable/bookbg.png").toPath(), new File(book, "Resource/p.png").toPath());
		BookOpening.open(app, book, 8, null);
		assertEquals(GlobalSetting.PlayMode.doublePage, Main.controller.playMode);
		assertTrue(jalsanor.hamastars.ebook.Loader.Config.showPageTurnEffect);

		// the cover stands alone beside an empty page; the buttons curl over to pages 1 and 2, 3 and 4, and back
		curl(Main.controller.buttonController.nextPageButton, 1, 2);
		curl(Main.controller.buttonController.nextPageButton, 3, 4);
		curl(Main.controller.buttonController.prevPageButton, 1, 2);
	}

	/** After the curl the spread's pages are shown again, each drawing a picture that is still there. */
	private static void curl(View button, int left, int right) throws Exception {
		button.performClick();
		waitFor(() -> !Main.controller.pageTurnEffrect.isFliping());
		assertEquals(left, Main.controller.SheetLeftPageIndex);
		assertEquals(right, Main.controller.SheetRightPageIndex);
		for (View page : new View[] { Main.controller.getLeftPage(), Main.controller.getRightPage() }) {
			assertEquals(View.VISIBLE, page.getVisibility());
			View section = ((jalsanor.hamastars.ebook.MotherBoard.MotherBoard) page).section;
			android.graphics.Bitmap picture = ((android.graphics.drawable.BitmapDrawable) section.getBackground()).getBitmap();
			assertTrue(!picture.isRecycled() && !((jalsanor.hamastars.ebook.MotherBoard.MotherBoard) page).getImage().isRecycled());
		}
	}

	/** Subtitles of the book's Subtitle.tw.xml follow the pages; a tap on them switches to Subtitle.en.xml. */
	@Test
	public void subtitlesFollowThePageAndSwitchLanguageOnATap() throws Exception {
		wellero.app.activity.MainActivity app = BookOpening.startApp();
		File book = BookOpening.newBook("subtitled");
		String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Wellero.Subtitle lang=\"";
		java.nio.file.Files.write(new File(book, "Subtitle.tw.xml").toPath(), (head + "tw\"><ProcedureSlice page=\"0\" value=\"封面\"/><ProcedureSlice page=\"1\" value=\"第一頁\"/></Wellero.Subtitle>").getBytes("UTF-8"));
		java.nio.file.Files.write(new File(book, "Subtitle.en.xml").toPath(), (head + "en\"><ProcedureSlice page=\"0\" value=\"Cover\"/><ProcedureSlice page=\"1\" value=\"Page one\"/></Wellero.Subtitle>").getBytes("UTF-8"));
		BookOpening.open(app, book, 6, null);
		android.widget.TextView text = (android.widget.TextView) ((android.view.ViewGroup) Main.controller.subtitleView.getChildAt(0)).getChildAt(0);
		assertEquals("封面", text.getText().toString());
		Main.controller.buttonController.nextPageButton.performClick();
		waitFor(() -> Main.controller.CurrentSlice == 1);
		assertEquals("第一頁", text.getText().toString());
		text.performClick();
		assertEquals("Page one", text.getText().toString());
		text.performClick();
		assertEquals("第一頁", text.getText().toString());
	}

	/** The language button of the tool bar switches the book to the foreign language and, tapped again, back. */
	@Test
	public void languageButtonSwitchesBackOnASecondTap() throws Exception {
		wellero.app.activity.MainActivity app = BookOpening.startApp();
		BookOpening.open(app, BookOpening.newBook("languages"), 6, null);
		Main.controller.buttonController.languageSwitchButton.performClick();
		assertEquals(GlobalSetting.LanguageState.foreign, Main.controller.languageState);
		Main.controller.buttonController.languageSwitchButton.performClick();
		assertEquals(GlobalSetting.LanguageState.tw, Main.controller.languageState);
	}

	private static final String FROG = "<TextPositionList Width=\"1024\" Height=\"768\"><TextPosition left=\"512\" top=\"384\">f</TextPosition>"
			+ "<TextPosition left=\"520\" top=\"384\">r</TextPosition><TextPosition left=\"528\" top=\"384\">o</TextPosition><TextPosition left=\"536\" top=\"384\">g</TextPosition></TextPositionList>";

	/** The search button reads the book's textlocation.dat; a hit on page 2 is listed, and a tap on it jumps there and points at it. */
	@Test
	public void searchFindsTextOfTextlocationAndJumps() throws Exception {
		wellero.app.activity.MainActivity app = BookOpening.startApp();
		File book = BookOpening.newBook("located");
		java.nio.file.Files.write(new File(book, "textlocation.dat").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Project><ProcedureSliceList>"
				+ "<ProcedureSlice/><ProcedureSlice>" + FROG + "</ProcedureSlice><ProcedureSlice/></ProcedureSliceList></Project>").getBytes("UTF-8"));
		searchFrogAndJump(app, book);
	}

	/** Without textlocation.dat, the same search runs on the TextPositionList of the book's index. */
	@Test
	public void searchFindsTextOfTheIndexAndJumps() throws Exception {
		wellero.app.activity.MainActivity app = BookOpening.startApp();
		File book = bookWithFrogInItsIndex("indexed");
		searchFrogAndJump(app, book);
	}

	/** The page after the one whose index holds the text has no text of its own, so the search lists one hit only. */
	@Test
	public void searchListsOnlyThePageThatHoldsTheText() throws Exception {
		wellero.app.activity.MainActivity app = BookOpening.startApp();
		File book = bookWithFrogInItsIndex("indexedonce");
		searchFrog(app, book);
		assertTrue(find(Main.controller.searchEngine, v -> Integer.valueOf(0).equals(v.getTag()) && v.hasOnClickListeners()) != null);
		assertEquals(null, find(Main.controller.searchEngine, v -> Integer.valueOf(1).equals(v.getTag()) && v.hasOnClickListeners()));
	}

	/** A new book whose second page has the text "frog" in its index's TextPositionList. */
	private static File bookWithFrogInItsIndex(String name) throws Exception {
		File book = BookOpening.newBook(name);
		File index = new File(book, "index.dat");
		String xml = new String(java.nio.file.Files.readAllBytes(index.toPath()), "UTF-8");
		int second = xml.indexOf("</ProcedureSlice>", xml.indexOf("</ProcedureSlice>") + 1);
		java.nio.file.Files.write(index.toPath(), (xml.substring(0, second) + FROG + xml.substring(second)).getBytes("UTF-8"));
		return book;
	}

	/** Opens the book, taps the search button and searches for "rog" with the search box's own button. */
	private static void searchFrog(wellero.app.activity.MainActivity app, File book) throws Exception {
		BookOpening.open(app, book, 5, null);
		Main.controller.buttonController.searchEngineButton.performClick();
		waitFor(() -> Main.controller.searchEngine.getParent() != null);
		android.widget.EditText key = (android.widget.EditText) find(Main.controller.searchEngine, v -> v instanceof android.widget.EditText);
		key.setText("rog");
		android.view.ViewGroup bar = (android.view.ViewGroup) key.getParent();
		bar.getChildAt(bar.indexOfChild(key) + 1).performClick();
	}

	private static void searchFrogAndJump(wellero.app.activity.MainActivity app, File book) throws Exception {
		searchFrog(app, book);
		searchFrog(app, book);
		android.widget.TextView hit = (android.widget.TextView) find(Main.controller.searchEngine, v -> v instanceof android.widget.TextView && Integer.valueOf(0).equals(v.getTag()) && v.hasOnClickListeners() && !"2".equals(((android.widget.TextView) v).getText().toString()));
		assertEquals("rog", hit.getText().toString());
		hit.performClick();
		waitFor(() -> Main.controller.CurrentSlice == 1);
		jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection section = (jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection) Main.controller.getIndexProcedureSlice(1).motherboard.section;
		View hand = find(section, v -> v instanceof jalsanor.hamastars.ebook.WhiteBoardObject.SearchHandObject);
		assertEquals(section.layoutParams.width * 520 / 1024 - 14, ((android.widget.RelativeLayout.LayoutParams) hand.getLayoutParams()).leftMargin, 1);
	}

	/** A page without animations, asked whether one of its animation sets plays, says no. */
	@Test
	public void pageWithoutAnimationsPlaysNone() throws Exception {
		wellero.app.activity.MainActivity app = BookOpening.startApp();
		BookOpening.open(app, BookOpening.newBook("still"), 4, null);
		assertFalse(Main.controller.currentProcedureSlice().isAnimationPlaying("set1"));
	}

	/** A video page with the section's own controller: its bar's play button starts the video and its pause button pauses it. */
	@Test
	public void videoPageBarPausesTheVideo() throws Exception {
		boolean[] switches = { jalsanor.hamastars.ebook.Loader.Config.useVideoController, jalsanor.hamastars.ebook.Loader.Config.useVideoSectionVideoController };
		jalsanor.hamastars.ebook.Loader.Config.useVideoController = jalsanor.hamastars.ebook.Loader.Config.useVideoSectionVideoController = true;
		try {
			wellero.app.activity.MainActivity app = BookOpening.startApp();
			File book = BookOpening.newBook("videopage");
			File index = new File(book, "index.dat");
			String xml = new String(java.nio.file.Files.readAllBytes(index.toPath()), "UTF-8");
			java.nio.file.Files.write(index.toPath(), xml.replaceFirst("ImageSectionObjectFormatter\"",
					"VideoSectionObjectFormatter\" VideoFileName=\"clip.mp4\"").getBytes("UTF-8"));
			java.nio.file.Files.write(new File(book, "Resource/clip.dat").toPath(), new byte[64]);
			BookOpening.open(app, book, 4, null);
			jalsanor.hamastars.ebook.MotherBoard.Section.VideoSection section = (jalsanor.hamastars.ebook.MotherBoard.Section.VideoSection) Main.controller.getIndexProcedureSlice(0).motherboard.section;
			View bar = find(section, v -> v instanceof jalsanor.hamastars.ebook.MotherBoard.Section.VideoSection.VideoScrollBar);
			waitFor(() -> bar.getWidth() > 0);
			shadowOf(section.videoView).setDuration(60000); // a one-minute clip
			// the bar's thirds hold play, pause and stop
			jalsanor.hamastars.ebook.EventFunction.WhiteboardToolsTest.tap(bar, bar.getWidth() / 6f, bar.getHeight() / 2f);
			assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(section.videoView).getCurrentVideoState());
			jalsanor.hamastars.ebook.EventFunction.WhiteboardToolsTest.tap(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
			assertEquals(org.robolectric.shadows.ShadowVideoView.PAUSE, shadowOf(section.videoView).getCurrentVideoState());
		} finally {
			jalsanor.hamastars.ebook.Loader.Config.useVideoController = switches[0];
			jalsanor.hamastars.ebook.Loader.Config.useVideoSectionVideoController = switches[1];
		}
	}

	private static View find(View view, java.util.function.Predicate<View> test) {
		return jalsanor.hamastars.ebook.EventFunction.WhiteboardToolsTest.find(view, test);
	}

	private static void drag(TwoDScrollView view, float fromX, float fromY, float toX, float toY) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float x = fromX + (toX - fromX) * i / 10;
			float y = fromY + (toY - fromY) * i / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, toX, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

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
