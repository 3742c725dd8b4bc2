package jalsanor.hamastars.ebook.RandomQuestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Opens the quiz bank menu on a book folder with QuestionBase.dat/.xml, as startBook does when
 * Config.randomQuestion is on, and walks to the favourites and history pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RandomQuestionMainTest {
    private final boolean multiLanguage = jalsanor.hamastars.ebook.Loader.Config.isMultiLanguageEnable;
    private final boolean skillTest = jalsanor.hamastars.ebook.Loader.Config.isSkillTest;

    @After
    public void tearDown() {
        jalsanor.hamastars.ebook.Loader.Config.isMultiLanguageEnable = multiLanguage;
        jalsanor.hamastars.ebook.Loader.Config.isSkillTest = skillTest;
    }

    @Test
    public void menuLeadsToFavouritesAndHistory() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        GlobalSetting.valueHasBeenReseted = false;
        // a build without the language chooser (an earlier test in this JVM may have loaded config.xml, which turns it on)
        jalsanor.hamastars.ebook.Loader.Config.isMultiLanguageEnable = false;
        File book = new File(context.getFilesDir(), "books/quiz");
        StringBuilder bank = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<QuestionBase Title=\"Road Rules\" Introduction=\"Practice\" SimExamNumber=\"3\"><SingleChoice Point=\"10\">");
        for (int q = 1; q <= 3; q++) {
            bank.append("<SingleChoiceQuestion Identifier=\"Q").append(q).append("\" Description=\"Question ").append(q)
                    .append("\" Answer=\"Q").append(q).append("A\">");
            for (char c = 'A'; c <= 'C'; c++) {
                bank.append("<Choice Identifier=\"Q").append(q).append(c).append("\" Description=\"Choice ").append(c).append("\"/>");
            }
            bank.append("</SingleChoiceQuestion>");
        }
        bank.append("</SingleChoice></QuestionBase>");
        write(book, "QuestionBase.xml", bank.toString());
        write(book, "QuestionBase.dat", bank.toString());
        String[] images = {"cover01", "cover02", "cover03", "layer2_01", "layer2_02", "layer2_03", "seperateline", "tableSeperateLine"};
        for (int i = 0; i < images.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(40 * i, 120, 200));
            File f = new File(book, jalsanor.hamastars.ebook.Loader.Config.ResourceDirectoryPath + "/" + images[i] + ".dat");
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }

        jalsanor.hamastars.ebook.Loader.Config.setTargetDirectoryPath(book.getAbsolutePath());
        RandomQuestionMain menu = Robolectric.buildActivity(RandomQuestionMain.class, new Intent(context, RandomQuestionMain.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(6, RandomQuestionMain.viewFlipper.getChildCount());
        assertEquals(0, RandomQuestionMain.viewFlipper.getDisplayedChild());
        assertTrue(new File(book, "LocalRQRecord.xml").exists()); // the record store is made from the bank

        menu.myFavoriteBtn.performClick();
        assertEquals(2, RandomQuestionMain.viewFlipper.getDisplayedChild());
        menu.myRecordBtn.performClick();
        assertEquals(3, RandomQuestionMain.viewFlipper.getDisplayedChild());
        menu.simulationTestBtn.performClick();
        assertEquals(5, RandomQuestionMain.viewFlipper.getDisplayedChild());
        menu.finish();
    }

    @Test
    public void skillTestMenuOpensWithoutLanguageChooser() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        GlobalSetting.valueHasBeenReseted = false;
        jalsanor.hamastars.ebook.Loader.Config.isMultiLanguageEnable = false;
        jalsanor.hamastars.ebook.Loader.Config.isSkillTest = true; // the skill-test build sets the menu texts at start
        File book = new File(context.getFilesDir(), "books/skilltest");
        String bank = "<?xml version=\"1.0\" encoding=\"utf-8\"?><QuestionBase Title=\"Skills\" Introduction=\"Practice\" SimExamNumber=\"1\">"
                + "<SingleChoice Point=\"10\"><SingleChoiceQuestion Identifier=\"Q1\" Description=\"Question 1\" Answer=\"Q1A\">"
                + "<Choice Identifier=\"Q1A\" Description=\"Choice A\"/><Choice Identifier=\"Q1B\" Description=\"Choice B\"/>"
                + "</SingleChoiceQuestion></SingleChoice></QuestionBase>";
        write(book, "QuestionBase.xml", bank);
        write(book, "QuestionBase.dat", bank);
        for (String image : new String[] {"cover01", "cover02", "cover03", "layer2_01", "layer2_02", "layer2_03", "seperateline", "tableSeperateLine"}) {
            File f = new File(book, jalsanor.hamastars.ebook.Loader.Config.ResourceDirectoryPath + "/" + image + ".dat");
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }

        jalsanor.hamastars.ebook.Loader.Config.setTargetDirectoryPath(book.getAbsolutePath());
        RandomQuestionMain menu = Robolectric.buildActivity(RandomQuestionMain.class, new Intent(context, RandomQuestionMain.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, RandomQuestionMain.viewFlipper.getDisplayedChild());
        assertEquals(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("myFavorite"), menu.myFavoriteBtn.getText().toString());
        menu.finish();
    }

    private static void write(File root, String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
    }
}
