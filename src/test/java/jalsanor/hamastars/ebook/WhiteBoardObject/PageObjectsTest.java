package jalsanor.hamastars.ebook.WhiteBoardObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jalsanor.hamastars.ebook.BookOpening;
import jalsanor.hamastars.ebook.GoEzB.Controller.IndexCreator;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MouseDragDropProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.PictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollNormalObject;

/**
 * Page objects in the reader. A book whose first page holds a filled rectangle, a line, a picture under a mask, a picture
 * scroll, an attached audio file and an introduction hotspot is opened in the reader: the page
 * draws the rectangle and the line, a tap lifts the mask and a page reset puts it back, the
 * attached audio opens and closes on taps, and the introduction panel opens with its picture and
 * closes with its close button. An older introduction panel loads its text; a slideshow steps on a tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageObjectsTest {
	private static final String SIZE = " InitialTargetSize.Width=\"1024\" InitialTargetSize.Height=\"768\"";

	private static String bounds(int x, int y, int w, int h) {
		return " BoundaryPoint.Bounds.Location.X=\"" + x + "\" BoundaryPoint.Bounds.Location.Y=\"" + y
				+ "\" BoundaryPoint.Bounds.Size.Width=\"" + w + "\" BoundaryPoint.Bounds.Size.Height=\"" + h + "\"" + SIZE;
	}

	private static final String OBJECTS =
			"<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.RectangleObjectFormatter\" Identifier=\"rect1\""
			+ bounds(100, 100, 200, 100) + " BorderColor=\"-65536\" BorderStyle=\"Solid\" ShapeStyle=\"FillRectangle\""
			+ " Brush=\"-16776961\" PixelSize=\"4\" LayerIndex=\"1\" />"
			+ "<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.LineObjectFormatter\" Identifier=\"line1\""
			+ bounds(300, 400, 300, 4) + " ForeColor=\"-16777216\" PixelSize=\"6\" LayerIndex=\"1\">"
			+ "<Points><Point X=\"300\" Y=\"400\" /><Point X=\"600\" Y=\"400\" /></Points></WhiteboardObject>"
			+ "<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.PictureObjectFormatter\" Identifier=\"pic1\""
			+ bounds(700, 100, 100, 100) + " XFileName=\"pic.png\" LayerIndex=\"1\" />"
			+ "<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.MaskingRectangleObjectFormatter\" Identifier=\"mask1\""
			+ bounds(700, 100, 100, 100) + " ShapeStyle=\"FillRectangle\" Brush=\"-256\" BrushColor=\"-256\" LayerIndex=\"2\" />"
			+ "<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.PictureScrollObjectFormatter\" Identifier=\"scroll1\""
			+ bounds(100, 250, 300, 100) + " ScrollType=\"Default\" Orientation=\"horizontal\" Wrap=\"0\" LayerIndex=\"1\">"
			+ "<ImageList><Images XFileName=\"pic.png\" /><Images XFileName=\"pic2.png\" /></ImageList></WhiteboardObject>"
			+ "<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.AdditionalFileObjectFormatter\" Identifier=\"file1\""
			+ bounds(100, 500, 100, 100) + " PathFileName=\"sound.mp3\" PlayingStateShow=\"1\" BackColor=\"-16776961\" LayerIndex=\"1\" />"
			+ "<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.IntroductionObjectFormatter\" Identifier=\"intro1\""
			+ bounds(400, 500, 100, 100) + " Version=\"3.0\" Title=\"Intro\" Window.Location.X=\"200\" Window.Location.Y=\"150\""
			+ " Window.Size.Width=\"600\" Window.Size.Height=\"400\" LayerIndex=\"1\">"
			+ "<IntroductionObjectList><IntroductionObject FormatterType=\"Wellero.AddIns.Introduction.IntroductionPictureObjectFormatter\""
			+ " Identifier=\"ipic\"" + bounds(20, 60, 100, 100) + " XFileName=\"pic2.png\" /></IntroductionObjectList></WhiteboardObject>";

	@Test
	public void pageObjectsShowAndReact() throws Exception {
		Context context = ApplicationProvider.getApplicationContext();
		openBook(context, "objects", "Wellero.Project.GeneralProcedureSliceFormatter", OBJECTS);
		waitFor(() -> find(page0(), v -> v instanceof IntroductionObject) != null);
		ImageSection page = page0();
		shadowOf(Looper.getMainLooper()).idle();
		int width = page.getWidth();
		assertTrue(width > 0);

		// the rectangle: placed from its bounds, filled with its brush
		RectangleObject rectangle = (RectangleObject) find(page, v -> v.getClass() == RectangleObject.class);
		assertNotNull(rectangle);
		assertEquals(width * 100 / 1024, rectangle.getLeft(), 2);
		assertEquals(Color.BLUE, pixel(rectangle, rectangle.getWidth() / 2, rectangle.getHeight() / 2));

		// the line: drawn along its points
		LineObject line = (LineObject) find(page, v -> v.getClass() == LineObject.class);
		assertNotNull(line);
		assertEquals(Color.BLACK, pixel(line, line.getWidth() / 2, line.getHeight() / 2));

		// the picture is covered by the mask; a tap lifts the mask, the page reset puts it back
		PictureObject picture = (PictureObject) find(page, v -> v instanceof PictureObject);
		assertNotNull(picture.pictureImage.getDrawable());
		MaskObject mask = (MaskObject) find(page, v -> v instanceof MaskObject);
		assertEquals(Color.YELLOW, pixel(mask, mask.getWidth() / 2, mask.getHeight() / 2));
		mask.performClick();
		assertEquals(0f, mask.getAlpha(), 0.001f);
		page.reStoreObject();
		assertEquals(1f, mask.getAlpha(), 0.001f);

		// the picture scroll holds both pictures
		PictureScrollNormalObject scroll = (PictureScrollNormalObject) find(page, v -> v instanceof PictureScrollNormalObject);
		assertNotNull(scroll);
		assertEquals(2, scroll.pictureListContainer.getChildCount());

		// the attached audio opens on a tap and closes on the next
		AdditionalFileObject file = (AdditionalFileObject) find(page, v -> v instanceof AdditionalFileObject);
		file.performClick();
		assertTrue(file.isOpening);
		assertEquals(file, Main.controller.additionMusicController.additionalMusicObject);
		file.performClick();
		assertFalse(file.isOpening);

		// the introduction opens its panel with its picture; the close button closes it
		IntroductionObject intro = (IntroductionObject) find(page, v -> v instanceof IntroductionObject);
		intro.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntroductionViewVer3 panel = (IntroductionViewVer3) find(page, v -> v instanceof IntroductionViewVer3);
		assertNotNull(panel);
		assertTrue(intro.visible);
		PictureObject panelPicture = (PictureObject) find(panel, v -> v instanceof PictureObject);
		assertNotNull(panelPicture.pictureImage.getDrawable());
		panel.closeButton.performClick();
		assertNull(find(page, v -> v instanceof IntroductionViewVer3));
		assertFalse(intro.visible);
	}

	/** On a tablet, a tap on an older (1.0) introduction hotspot opens its panel with its text loaded. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void introductionPanelShowsItsText() throws Exception {
		assertEquals("<b>Frogs</b> jump.", introductionText("intro", " Version=\"1.0\""));
	}

	/** Opens a book whose page holds an introduction hotspot with the given version attribute, taps it, and returns its panel's text. */
	private static String introductionText(String name, String version) throws Exception {
		Context context = ApplicationProvider.getApplicationContext();
		openBook(context, name, "Wellero.Project.GeneralProcedureSliceFormatter",
				"<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.IntroductionObjectFormatter\" Identifier=\"intro1\""
				+ bounds(400, 500, 100, 100) + version + " Title=\"Frogs\" Text=\"&lt;b&gt;Frogs&lt;/b&gt; jump.\" PathFileName=\"pic.png\" LayerIndex=\"1\" />");
		waitFor(() -> find(page0(), v -> v instanceof IntroductionObject) != null);
		find(page0(), v -> v instanceof IntroductionObject).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.webkit.WebView text = (android.webkit.WebView) find(page0(), v -> v instanceof android.webkit.WebView);
		return shadowOf(text).getLastLoadData().data;
	}

	/** A slideshow loads its pictures and a tap steps to the next one. */
	@Test
	public void slideshowStepsOnATap() throws Exception {
		SlideshowObject show = openSlideshow("slides", "<Images XFileName=\"pic.png\" /><Images XFileName=\"pic2.png\" />");
		android.widget.ImageView image = (android.widget.ImageView) find(show, v -> v instanceof android.widget.ImageView);
		assertEquals(Color.GREEN, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5));
		long now = android.os.SystemClock.uptimeMillis();
		show.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 50, 50, 0));
		show.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 50, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(Color.MAGENTA, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5));
	}

	/** A classroom sync message naming a slideshow picture shows that picture. */
	@Test
	public void slideshowJumpsToTheSyncedPicture() throws Exception {
		SlideshowObject show = openSlideshow("syncslides", "<Images XFileName=\"pic.png\" /><Images XFileName=\"pic2.png\" />");
		show.startSync("XFileName:pic2.png");
		android.widget.ImageView image = (android.widget.ImageView) find(show, v -> v instanceof android.widget.ImageView);
		assertEquals(Color.MAGENTA, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5));
	}

	/** A slideshow whose pictures are not in the book loads without crashing and shows no picture. */
	@Test
	public void slideshowWithoutItsPicturesLoads() throws Exception {
		SlideshowObject show = openSlideshow("noslides", "<Images XFileName=\"gone.png\" />");
		assertNull(((android.widget.ImageView) find(show, v -> v instanceof android.widget.ImageView)).getDrawable());
	}

	/**
	 * Links on a page: a link tapped inside an HTML object's page loads in its web view on the main
	 * thread, and a page link with no interactive type turns to its page when a tap lifts on it.
	 */
	@Test
	public void linksFollowATap() throws Exception {
		Context context = ApplicationProvider.getApplicationContext();
		openBook(context, "links", "Wellero.Project.GeneralProcedureSliceFormatter",
				"<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.HtmlScriptObjectFormatter\" Identifier=\"html1\""
				+ bounds(400, 100, 300, 200) + " htmlDocument=\"&lt;a href='https://127.0.0.1/a'&gt;a&lt;/a&gt;\" LayerIndex=\"1\" />"
				+ "<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.HyperLinkObjectFormatter\" Identifier=\"link1\""
				+ bounds(100, 100, 200, 100) + " JumpToProcedureSliceIndex=\"2\" LayerIndex=\"1\" />");
		waitFor(() -> find(page0(), v -> v instanceof HyperLinkObject) != null);
		shadowOf(Looper.getMainLooper()).idle();

		// the tap in the object's page, on a web view that notes the thread it loads on
		HtmlScriptObject html = (HtmlScriptObject) find(page0(), v -> v instanceof HtmlScriptObject);
		Thread[] loadedOn = new Thread[1];
		android.webkit.WebView view = new android.webkit.WebView(context) {
			@Override
			public void loadUrl(String url) {
				loadedOn[0] = Thread.currentThread();
			}
		};
		html.addView(view);
		assertTrue(shadowOf(html.webview).getWebViewClient().shouldOverrideUrlLoading(view, "https://127.0.0.1/a"));
		waitFor(() -> loadedOn[0] != null);
		assertEquals(Looper.getMainLooper().getThread(), loadedOn[0]);

		// the page link: a tap on it turns to page 3
		HyperLinkObject link = (HyperLinkObject) find(page0(), v -> v instanceof HyperLinkObject);
		long now = android.os.SystemClock.uptimeMillis();
		link.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		link.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, Main.controller.CurrentSlice);
	}

	/** Ellipse borders: a dotted border puts less ink on the page than a dashed one of the same size. */
	@Test
	public void ellipseDotsAreShorterThanDashes() throws Exception {
		String ellipse = " ShapeStyle=\"Ellipse\" PixelSize=\"4\" BorderColor=\"-16777216\" LayerIndex=\"1\" />";
		openBook(ApplicationProvider.getApplicationContext(), "ellipses", "Wellero.Project.GeneralProcedureSliceFormatter",
				"<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.EllipseObjectFormatter\" Identifier=\"dot\""
				+ bounds(100, 100, 200, 100) + " BorderStyle=\"Dot\"" + ellipse
				+ "<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.EllipseObjectFormatter\" Identifier=\"dash\""
				+ bounds(100, 300, 200, 100) + " BorderStyle=\"Dash\"" + ellipse);
		waitFor(() -> find(page0(), v -> v instanceof EllipseObject && v.getTop() > page0().getHeight() / 3) != null);
		View dot = find(page0(), v -> v instanceof EllipseObject && v.getTop() < page0().getHeight() / 3);
		View dash = find(page0(), v -> v instanceof EllipseObject && v.getTop() > page0().getHeight() / 3);
		assertTrue(ink(dot) < ink(dash));
	}

	/** A feedback picture wider than 70% of the page is shrunk to 70% of its width. */
	@Test
	public void wideFeedbackPictureIsFitted() throws Exception {
		openBook(ApplicationProvider.getApplicationContext(), "feedback", "Wellero.Project.GeneralProcedureSliceFormatter", "");
		int width = Main.controller.motherBoardContainer.getContainWidth();
		Bitmap wide = Bitmap.createBitmap(width * 9 / 10, 10, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(new File(jalsanor.hamastars.ebook.Loader.Config.getTargetDirectoryPath(),
				jalsanor.hamastars.ebook.Loader.Config.ResourceDirectoryPath + "/wide.dat"))) {
			wide.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		page0().showAffectMessage("wide.png", "");
		android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.widget.ImageView image = (android.widget.ImageView) find(shown.getWindow().getDecorView(), v -> v instanceof android.widget.ImageView);
		assertEquals(width * 0.7, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth(), 2);
	}

	/** In a right-to-left book the spans of a text object's paragraph run last to first, each in its own colour. */
	@Test
	public void rightToLeftTextKeepsEachSpansColour() throws Exception {
		String rtf = "<Section><Paragraph><Span Foreground=\"#FF0000\"><Run>ab</Run></Span>"
				+ "<Span Foreground=\"#0000FF\"><Run>cdef</Run></Span></Paragraph></Section>";
		openBook(ApplicationProvider.getApplicationContext(), "rtltext", "Wellero.Project.GeneralProcedureSliceFormatter",
				"<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.TextObjectFormatter\" Identifier=\"text1\""
				+ bounds(100, 100, 400, 100) + " Rtf=\"" + rtf.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				+ "\" LayerIndex=\"1\" />", " LayoutDirection=\"RightToLeft\"");
		waitFor(() -> find(page0(), v -> v instanceof jalsanor.hamastars.ebook.Text.RechTextView) != null);
		android.text.Spanned text = (android.text.Spanned) ((android.widget.TextView) find(page0(),
				v -> v instanceof jalsanor.hamastars.ebook.Text.RechTextView)).getText();
		assertEquals("cdefab\n", text.toString());
		assertEquals(Color.BLUE, text.getSpans(0, 1, android.text.style.ForegroundColorSpan.class)[0].getForegroundColor());
		assertEquals(Color.RED, text.getSpans(4, 5, android.text.style.ForegroundColorSpan.class)[0].getForegroundColor());
	}

	private static final String DRAG_DROP =
			"<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter\" Identifier=\"A\""
			+ bounds(100, 100, 100, 100) + " Name=\"A\" BorderColor=\"-16711936\" RectangleOrderIndex=\"0\" LayerIndex=\"1\" />"
			+ "<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter\" Identifier=\"B\""
			+ bounds(500, 100, 100, 100) + " Name=\"B\" BorderColor=\"-16711936\" RectangleOrderIndex=\"0\" LayerIndex=\"1\" />"
			+ "<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.ConnectorObjectFormatter\" Identifier=\"AB\""
			+ bounds(140, 140, 420, 20) + " From=\"A\" To=\"B\" ForeColor=\"-65536\" PixelSize=\"6\" ConnectOrderIndex=\"0\""
			+ " Name=\"AB\" Interactivedirec=\"Bidirectional\" LayerIndex=\"1\" />";

	/**
	 * A drag-and-drop page: dragging from the first answer area to the one its connector joins it
	 * to marks the connector and both areas correct, and the connector line is drawn between them.
	 */
	@Test
	public void dragAlongConnectorIsCorrect() throws Exception {
		Context context = ApplicationProvider.getApplicationContext();
		openBook(context, "dragdrop", "Wellero.Project.MouseDragDropProcedureSliceFormatter", DRAG_DROP);
		waitFor(() -> find(page0(), v -> v instanceof ConnectorObject) != null);
		shadowOf(Looper.getMainLooper()).idle();
		MouseDragDropProcedureSlice slice = (MouseDragDropProcedureSlice) Main.controller.getIndexProcedureSlice(0);
		ConnectorObject connector = (ConnectorObject) find(page0(), v -> v instanceof ConnectorObject);
		InteractiveTouchRectangleObject from = (InteractiveTouchRectangleObject) slice.getTouchRectangleObjectByIdentifier("A");
		InteractiveTouchRectangleObject to = (InteractiveTouchRectangleObject) slice.getTouchRectangleObjectByIdentifier("B");
		assertEquals(from, connector.fromObject);
		assertFalse(connector.getCorrect());

		// the drag as the page's gesture function hands it over: start on A, let go on B
		slice.starDrag(from);
		slice.endDrag(slice.getTouchRectangleObject(to.getCenter().x, to.getCenter().y, "To"));
		slice.verifyOperation();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(connector.getCorrect());
		assertTrue(from.getCorrect());
		assertTrue(to.getCorrect());

		android.graphics.RectF line = new android.graphics.RectF();
		connector.path.computeBounds(line, true);
		assertTrue(line.width() > to.getCenter().x - from.getCenter().x - 2);
		assertTrue(Color.alpha(pixel(connector, (int) line.centerX(), (int) line.centerY())) > 0);
	}

	/**
	 * A book as the bookcase keeps it (folder, index, row in the book table) whose first page has
	 * the given slice type and objects, opened in the reader.
	 */
	private static void openBook(Context context, String name, String sliceType, String objects) throws Exception {
		openBook(context, name, sliceType, objects, "");
	}

	/** The same, with further attributes of the book's Project element. */
	private static void openBook(Context context, String name, String sliceType, String objects, String projectAttributes) throws Exception {
		wellero.app.activity.MainActivity app = BookOpening.startApp();
		File book = BookOpening.newBook(name);
		File resource = new File(book, jalsanor.hamastars.ebook.Loader.Config.ResourceDirectoryPath);
		writePicture(new File(resource, "pic.dat"), Color.GREEN);
		writePicture(new File(resource, "pic2.dat"), Color.MAGENTA);
		Files.write(new File(resource, "sound.mp3").toPath(), new byte[] {0, 1, 2, 3});
		File index = new File(book, IndexCreator.INDEX_FILE_NAME);
		String xml = new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8);
		xml = xml.replaceFirst("Wellero.Project.GeneralProcedureSliceFormatter", sliceType);
		xml = xml.replaceFirst("<Project ", "<Project" + projectAttributes + " ");
		int at = xml.indexOf("<WhiteboardObjectList");
		int close = xml.indexOf('>', at);
		if (xml.charAt(close - 1) == '/') {
			xml = xml.substring(0, close - 1) + ">" + objects + "</WhiteboardObjectList>" + xml.substring(close + 1);
		} else {
			xml = xml.substring(0, close + 1) + objects + xml.substring(close + 1);
		}
		Files.write(index.toPath(), xml.getBytes(StandardCharsets.UTF_8));

		// the bookcase opens it by its row in the book table
		BookOpening.open(app, book, 7, null);
		waitFor(() -> Main.controller.getIndexProcedureSlice(0).motherboard.section instanceof ImageSection);
	}

	/** Opens a book whose page holds a tap slideshow of the given images, and waits for its picture view. */
	private static SlideshowObject openSlideshow(String name, String images) throws Exception {
		openBook(ApplicationProvider.getApplicationContext(), name, "Wellero.Project.GeneralProcedureSliceFormatter",
				"<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.SlideshowObjectFormatter\" Identifier=\"show1\""
				+ bounds(100, 100, 400, 300) + " PlayMode=\"Tap\" Cutscenes=\"None\" LayerIndex=\"1\">"
				+ "<ImageList>" + images + "</ImageList></WhiteboardObject>");
		waitFor(() -> find(page0(), v -> v instanceof SlideshowObject && find(v, i -> i instanceof android.widget.ImageView) != null) != null);
		return (SlideshowObject) find(page0(), v -> v instanceof SlideshowObject);
	}

	private static ImageSection page0() {
		return (ImageSection) Main.controller.getIndexProcedureSlice(0).motherboard.section;
	}

	private static void writePicture(File file, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static int pixel(View view, int x, int y) {
		Bitmap drawn = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		return drawn.getPixel(x, y);
	}

	/** The sum of the alpha of every pixel the view draws. */
	private static long ink(View view) {
		Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		long sum = 0;
		for (int x = 0; x < drawn.getWidth(); x++)
			for (int y = 0; y < drawn.getHeight(); y++)
				sum += Color.alpha(drawn.getPixel(x, y));
		return sum;
	}

	private static View find(View view, Predicate<View> test) {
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

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A map link centred on a place name, not on coordinates, shows its map at the default place once the map page has loaded. */
	@Test
	public void mapLinkCentredOnANameShowsTheDefaultPlace() throws Exception {
		openBook(ApplicationProvider.getApplicationContext(), "maplink", "Wellero.Project.GeneralProcedureSliceFormatter",
				"<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.HyperLinkObjectFormatter\" Identifier=\"map1\""
				+ bounds(100, 100, 300, 300) + " InteractiveType=\"PathUrl\" TypeOfHyperlink=\"googlemap\""
				+ " PathUrl=\"https://maps.googleapis.com/maps/api/staticmap?center=Taipei\" LayerIndex=\"1\" />");
		waitFor(() -> find(page0(), v -> v instanceof HyperLinkObject) != null);
		android.webkit.WebView map = ((HyperLinkObject) find(page0(), v -> v instanceof HyperLinkObject)).getWebView();
		shadowOf(map).getWebViewClient().onPageFinished(map, shadowOf(map).getLastLoadedUrl());
		assertEquals("javascript:(initialize(22.6050528,120.3099679))", shadowOf(map).getLastLoadedUrl());
	}

	/** On a tablet, an introduction hotspot written without a version opens the older panel with its text, as a 1.0 one does. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void introductionWithoutVersionShowsItsText() throws Exception {
		assertEquals("<b>Frogs</b> jump.", introductionText("introNoVersion", ""));
	}
}
