package jalsanor.hamastars.ebook.EventFunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jalsanor.hamastars.ebook.bookcaseView.BookCategoryMain;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * The category screen with its own buttons: add a category by name, enter it (back to the
 * bookcase with that category selected), and delete it with a long press.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BookCategoryEventTest {
	Context context;
	File root;

	@Before
	public void setUp() {
		context = ApplicationProvider.getApplicationContext();
		// what the launcher sets up before the bookcase opens
		GlobalSetting.valueHasBeenReseted = false;
		jalsanor.hamastars.ebook.Loader.Config.assetManager = context.getAssets();
		jalsanor.hamastars.ebook.Loader.Config.setStrings(context);
		jalsanor.hamastars.ebook.Loader.Config.SDCardRoot = context.getFilesDir();
		jalsanor.hamastars.ebook.Loader.Config.setVersion(context.getPackageName(), context); // the shipped settings
		Utility.initSQLite(context, false, jalsanor.hamastars.ebook.Loader.Config.dbName);
		root = new File(context.getFilesDir(), jalsanor.hamastars.ebook.Loader.Config.ModifyRootDirectoryPath);
		root.mkdirs();
	}

	@Test
	public void addEnterAndDeleteCategory() {
		ActivityController<BookCategoryMain> controller = Robolectric.buildActivity(BookCategoryMain.class).setup();
		BookCategoryMain main = controller.get();

		// 新增分類 -> type a name -> 完成
		main.addCategoryButton.performClick();
		idle();
		EditText name = (EditText) find(main.baseLayout, v -> v instanceof EditText);
		assertNotNull(name);
		name.setText("Math");
		main.finishCategoryButton.performClick();
		idle();
		SellingCategoryData math = SellingDataOperator.Category.getCategoryByCategoryName(GlobalSetting.dataOpenHelper, "Math");
		assertNotNull(math);
		File folder = new File(root, math.getFoldName());
		assertTrue(folder.isDirectory());
		View row = find(main.baseLayout, v -> v instanceof TextView && v.getTag() != null
				&& v.getTag().toString().startsWith("Math-=??=-"));
		assertNotNull(row);

		// tapping the row opens the bookcase on that category
		GlobalSetting.latestSelectedBookCaseCategoryID = -1;
		row.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FliperBookCase.class.getName(), next.getComponent().getClassName());
		assertEquals(math.getCategoryID(), GlobalSetting.latestSelectedBookCaseCategoryID);
		assertEquals("Math", GlobalSetting.bookCaseTitleName);

		// a long press offers to delete it, with its folder
		new File(folder, "book1").mkdirs();
		assertTrue(row.performLongClick());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(SellingDataOperator.Category.getCategoryByCategoryName(GlobalSetting.dataOpenHelper, "Math"));
		assertFalse(folder.exists());
		assertNull(find(main.baseLayout, v -> v instanceof TextView && v.getTag() != null
				&& v.getTag().toString().startsWith("Math-=??=-")));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View find(View view, Predicate<View> test) {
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
}
