package jalsanor.hamastars.ebook.RandomQuestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jalsanor.hamastars.ebook.BookOpening;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.GoEzB.Controller.IndexCreator;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * The quiz bank's practice, as the quiz-bank product runs it (quiz bank and leader exam on, its
 * scrolling question pages, exam mode on pages with answers, its tool bar with the finish button):
 * the menu starts a practice, the reader answers two questions right and one wrong, the finish
 * button scores it, and the history page lists the practice with its score.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class QuizPracticeHistoryTest {
    private final boolean[] switches = {jalsanor.hamastars.ebook.Loader.Config.randomQuestion, jalsanor.hamastars.ebook.Loader.Config.isLeaderExam,
            jalsanor.hamastars.ebook.Loader.Config.imageViewPlusScrollView, jalsanor.hamastars.ebook.Loader.Config.isAutoSwitchExam,
            jalsanor.hamastars.ebook.Loader.Config.opRecordShowWrongQuestion, jalsanor.hamastars.ebook.Loader.Config.examinesRecord};
    private final String toolbar = jalsanor.hamastars.ebook.Loader.Config.buttonOrder;
    private ActivityController<RandomQuestionMain> menu;
    private ActivityController<Main> reader;

    @After
    public void tearDown() {
        if (reader != null) reader.pause().stop().destroy();
        if (menu != null) menu.pause().stop().destroy();
        jalsanor.hamastars.ebook.Loader.Config.randomQuestion = switches[0];
        jalsanor.hamastars.ebook.Loader.Config.isLeaderExam = switches[1];
        jalsanor.hamastars.ebook.Loader.Config.imageViewPlusScrollView = switches[2];
        jalsanor.hamastars.ebook.Loader.Config.isAutoSwitchExam = switches[3];
        jalsanor.hamastars.ebook.Loader.Config.opRecordShowWrongQuestion = switches[4];
        jalsanor.hamastars.ebook.Loader.Config.examinesRecord = switches[5];
        jalsanor.hamastars.ebook.Loader.Config.buttonOrder = toolbar;
        GlobalSetting.isRandomQuestion = false;
    }

    @Test
    public void practiceScoreReachesHistory() throws Exception {
        jalsanor.hamastars.ebook.Loader.Config.randomQuestion = true;
        jalsanor.hamastars.ebook.Loader.Config.isLeaderExam = true;
        jalsanor.hamastars.ebook.Loader.Config.imageViewPlusScrollView = true;
        jalsanor.hamastars.ebook.Loader.Config.isAutoSwitchExam = true;
        jalsanor.hamastars.ebook.Loader.Config.buttonOrder = "-1:1-3-4-11"; // home, jump, favourite, finish
        File book = QuizBook.write("quizhist");
        File index = new File(book, IndexCreator.INDEX_FILE_NAME); // a quiz book's index records answers (1.4)
        Files.write(index.toPath(), new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8)
                .replaceFirst("<Project ", "<Project OperationRecordVersion=\"1.4\" ").getBytes(StandardCharsets.UTF_8));
        // the page background an earlier quiz left (legacy graphics cannot stack the RGB_565 strips)
        FileOutputStream out = new FileOutputStream(new File(book, "background.png"));
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // the menu: Chinese, practice, start with the preset size
        menu = QuizBook.open(book);
        menu.get().switchLanguagePagebuttonLinear.getChildAt(0).performClick();
        menu.get().learningTestBtn.performClick();
        find(RandomQuestionMain.viewFlipper.getChildAt(1), v -> v instanceof Button && jalsanor.hamastars.ebook.Loader.Config.StringsDic
                .get("startQuiz").equals(((Button) v).getText().toString())).performClick();
        Intent started = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(Main.class.getName(), started.getComponent().getClassName());

        // the reader: one page per question after the book's own three; the last answered wrongly
        Main.controller = null;
        Main.isOpening = false;
        reader = Robolectric.buildActivity(Main.class, started).setup();
        BookOpening.waitFor(() -> Main.controller != null && Main.controller.ProcedureSliceList != null
                && Main.controller.ProcedureSliceList.size() == 6 && Main.controller.currentProcedureSlice().motherboard != null);
        for (int p = 3; p < 6; p++) {
            final int page = p;
            Main.controller.jumpPage(page);
            BookOpening.waitFor(() -> Main.controller.getIndexProcedureSlice(page).motherboard != null);
            find(Main.controller.getIndexProcedureSlice(page).motherboard,
                    page < 5 ? v -> v instanceof InteractiveTouchRectangleObject : v -> v instanceof LimitedRangeObject).performClick();
            BookOpening.idle();
        }
        Main.controller.buttonController.operationRecordButton.performClick(); // finish: score and history
        File history = new File(book, "History.xml");
        BookOpening.waitFor(history::exists);

        // the history page lists the practice with its score
        menu.get().myRecordBtn.performClick();
        List<String> texts = new ArrayList<String>();
        collectTexts(RandomQuestionMain.viewFlipper.getChildAt(3), texts);
        assertTrue(texts.toString(), texts.contains("66.7")); // two of three right
        TextView type = (TextView) find(RandomQuestionMain.viewFlipper.getChildAt(3),
                v -> v instanceof TextView && "\u7df4\u7fd2".equals(((TextView) v).getText().toString()));
        assertEquals(Color.parseColor("#264A6A"), type.getCurrentTextColor()); // a practice row's colour
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    private static View find(View view, Predicate<View> test) {
        View found = test.test(view) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            found = find(((ViewGroup) view).getChildAt(i), test);
        return found;
    }
}
