package jalsanor.hamastars.ebook.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jalsanor.hamastars.ebook.GoEzB.Controller.IndexCreator;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * In a book open in the editor, the palette button of the note sub toolbar opens the palette; a
 * colour swatch and OK set the pen's colour, and the pen button then draws a stroke in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PaletteColorPickerTest {

	private static final int BOOK_ID = 1;

	@Test
	public void penDrawsInTheColourPickedInThePalette() throws Exception {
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
		File book = new File(context.getFilesDir(), "books/palette");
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
		FliperBookCase.IsGoEzB_BookCase = true;
		// the bookcase's record of the book, which it hands to the reader as "bookID"
		jalsanor.hamastars.ebook.utility.GlobalSetting.dataOpenHelper = new jalsanor.hamastars.ebook.database.SellingDataOpenHelper(context, jalsanor.hamastars.ebook.Loader.Config.dbName);
		jalsanor.hamastars.ebook.database.SellingDataOperator.Books.insert(jalsanor.hamastars.ebook.utility.GlobalSetting.dataOpenHelper,
				new jalsanor.hamastars.ebook.database.SellingBookData(BOOK_ID, "", -1, "", "", "", "", 0, "", "", "", book.getAbsolutePath(),
						"0", "", "", "", false, "Y", "N", "0", "", ""));
		Main.controller = null;
		Intent intent = new Intent(context, Main.class);
		intent.setData(Uri.fromFile(book));
		intent.putExtra("bookID", BOOK_ID);
		final Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
		waitFor(() -> Main.controller != null && Main.controller.buttonController != null);

		waitFor(() -> Main.controller.indexOfImageSection != null && section() != null && section().getWidth() > 0);

		// the note button opens its sub toolbar; the palette sits there
		toolBarButton(51).performClick();
		idle();
		assertEquals(View.VISIBLE, Main.controller.subToolBarView.getVisibility());
		toolBarButton(36).performClick();
		idle();
		PaletteViewV2 palette = Main.controller.paletteView;
		assertNotNull(palette);
		assertEquals(View.VISIBLE, palette.getVisibility());

		// a colour swatch, then OK
		View swatch = find(palette, v -> v.getTag() instanceof Integer && v.hasOnClickListeners()
				&& (((Integer) v.getTag()) & 0xffffff) != (Main.controller.drawPaint.color & 0xffffff));
		int picked = (Integer) swatch.getTag();
		swatch.performClick();
		String ok = jalsanor.hamastars.ebook.utility.Utility.getString("okMsg", "確定");
		find(palette, v -> v instanceof BlackTextButton && ok.equals(((BlackTextButton) v).getText())).performClick();
		idle();
		assertEquals(View.GONE, palette.getVisibility());

		// the pen from the same sub toolbar, and a stroke on the page in the colour picked
		if (Main.controller.subToolBarView.getVisibility() != View.VISIBLE)
			toolBarButton(51).performClick();
		idle();
		toolBarButton(20).performClick();
		idle();
		ImageSection page = section();
		int objects = page.whiteBoardObjectList.size();
		long now = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
		for (int i = 1; i <= 5; i++)
			page.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, 40 + 30 * i, 40 + 20 * i, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 190, 140, 0));
		idle();
		// in the editor a stroke becomes a page object
		assertEquals(objects + 1, page.whiteBoardObjectList.size());
		BrushObject stroke = (BrushObject) page.whiteBoardObjectList.get(objects);
		assertEquals(picked & 0xffffff, stroke.color & 0xffffff);
	}

	/** The pen preview draws its line across its middle, also in a layout with no background. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void previewDrawsItsLine() {
		Context context = ApplicationProvider.getApplicationContext();
		ImmediatePaintView preview = new ImmediatePaintView(context);
		preview.centerY = 20;
		preview.setStrokeWidth(6);
		preview.setPaintColor(android.graphics.Color.RED);
		android.widget.FrameLayout parent = new android.widget.FrameLayout(context);
		parent.addView(preview, new android.widget.FrameLayout.LayoutParams(100, 40));
		parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, 100, 40);
		android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(100, 40, android.graphics.Bitmap.Config.ARGB_8888);
		parent.draw(new android.graphics.Canvas(drawn));
		assertEquals(android.graphics.Color.RED, drawn.getPixel(50, 20));
	}

	private static ImageSection section() {
		return Main.controller.indexOfImageSection == null ? null : Main.controller.indexOfImageSection.get(Main.controller.CurrentSlice);
	}

	/** The toolbar button the app made for a button number of the toolbar order. */
	private static View toolBarButton(int number) {
		for (java.util.Map.Entry<TextImageButton, Integer> e : GlobalSetting.toolBarButtonId.entrySet())
			if (e.getValue().intValue() == number)
				return e.getKey();
		throw new AssertionError("no toolbar button " + number);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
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
}
