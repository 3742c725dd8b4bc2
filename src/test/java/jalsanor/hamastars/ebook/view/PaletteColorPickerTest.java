package jalsanor.hamastars.ebook.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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

/**
 * In an open book, the brush palette's colour field is touched: the palette takes the colour under
 * the finger and draws its sample stroke in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaletteColorPickerTest {

	private static final int BOOK_ID = 1;

	@Test
	public void sampleStrokeIsDrawnInThePickedColour() throws Exception {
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

		// the brush palette with its colour field, over the open page
		PaletteView palette = new PaletteView(main);
		Main.mainLayout.addView(palette, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		shadowOf(Looper.getMainLooper()).idle();

		ColorPickerView picker = (ColorPickerView) find(palette, v -> v instanceof ColorPickerView);
		assertNotNull(picker);
		float x = picker.getWidth() / 3f;
		float y = picker.getHeight() / 5f;
		int expected = picker.colorAt(x, y);
		long now = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));

		ImmediatePaintView sample = (ImmediatePaintView) find(palette, v -> v instanceof ImmediatePaintView);
		Bitmap drawn = Bitmap.createBitmap(sample.getWidth(), sample.getHeight(), Bitmap.Config.ARGB_8888);
		sample.draw(new Canvas(drawn));
		assertEquals(expected & 0x00ffffff, drawn.getPixel(sample.getWidth() / 2, sample.centerY) & 0x00ffffff);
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
