package jalsanor.hamastars.ebook.RandomQuestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jalsanor.hamastars.ebook.BookOpening;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.GoEzB.Controller.IndexCreator;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * The quiz bank's practice and mock exam, as the quiz-bank product runs them (quiz bank and leader
 * exam on, its scrolling question pages, exam mode on pages with answers, its tool bar with the
 * finish button): the menu starts the quiz, the reader answers, the finish button scores it, and
 * the history page lists it with its score. With the wrong-answer list on, the finish lists the
 * missed questions.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizPracticeHistoryTest {
    private final boolean[] switches = {jalsanor.hamastars.ebook.Loader.Config.isLeaderExam, jalsanor.hamastars.ebook.Loader.Config.imageViewPlusScrollView,
            jalsanor.hamastars.ebook.Loader.Config.opRecordShowWrongQuestion, jalsanor.hamastars.ebook.Loader.Config.examinesRecord};
    private ActivityController<RandomQuestionMain> menu;
    private ActivityController<Main> reader;

    @Before
    public void quizBankProduct() {
        jalsanor.hamastars.ebook.Loader.Config.isLeaderExam = true;
        jalsanor.hamastars.ebook.Loader.Config.imageViewPlusScrollView = true;
    }

    @After
    public void tearDown() {
        if (reader != null) reader.pause().stop().destroy();
        if (menu != null) menu.pause().stop().destroy();
        jalsanor.hamastars.ebook.Loader.Config.isLeaderExam = switches[0];
        jalsanor.hamastars.ebook.Loader.Config.imageViewPlusScrollView = switches[1];
        jalsanor.hamastars.ebook.Loader.Config.opRecordShowWrongQuestion = switches[2];
        jalsanor.hamastars.ebook.Loader.Config.examinesRecord = switches[3];
        GlobalSetting.isRandomQuestion = false;
    }

    @Test
    public void practiceScoreReachesHistory() throws Exception {
        openMenu("quizhist");
        menu.get().learningTestBtn.performClick();
        List<String> texts = answerAndFinish(1, true); // the last question answered wrongly
        assertTrue(texts.toString(), texts.contains("66.7")); // two of three right

        // in English the history names the practice by its English label
        menu.get().resetLanguageBtn.performClick();
        menu.get().switchLanguagePagebuttonLinear.getChildAt(4).performClick();
        menu.get().myRecordBtn.performClick();
        texts.clear();
        collectTexts(RandomQuestionMain.viewFlipper.getChildAt(3), texts);
        assertTrue(texts.toString(), texts.contains(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("learnEN")));
    }

    @Test
    public void mockExamScoreReachesHistory() throws Exception {
        openMenu("quizmock");
        menu.get().simulationTestBtn.performClick();
        assertEquals(5, RandomQuestionMain.viewFlipper.getDisplayedChild());
        List<String> texts = answerAndFinish(5, false); // the bank's SimExamNumber (3) questions, all right
        assertTrue(texts.toString(), texts.contains("100.0"));
        assertTrue(texts.toString(), texts.contains("\u6a21\u64ec"));
    }

    @Test
    public void mockExamKeepsBankSizeOnLaterLaunch() throws Exception {
        File book = QuizBook.write("quizmock2");
        String text = new String(Files.readAllBytes(new File(book, "QuestionBase.xml").toPath()), StandardCharsets.UTF_8)
                .replace("SimExamNumber=\"3\"", "SimExamNumber=\"2\"");
        QuizBook.write(book, "QuestionBase.xml", text);
        QuizBook.write(book, "QuestionBase.dat", text);
        // a later launch: the record file an earlier one made is already there
        QuizBook.write(book, "LocalRQRecord.xml", "<Questions FavoriteMax=\"0\"><Question Identifier=\"1\" Favorite=\"0\" WrongCount=\"0\"/>"
                + "<Question Identifier=\"2\" Favorite=\"0\" WrongCount=\"0\"/><Question Identifier=\"3\" Favorite=\"0\" WrongCount=\"0\"/></Questions>");
        menu = QuizBook.open(book);
        menu.get().switchLanguagePagebuttonLinear.getChildAt(0).performClick();
        menu.get().simulationTestBtn.performClick();
        find(RandomQuestionMain.viewFlipper.getChildAt(5), v -> v instanceof Button && jalsanor.hamastars.ebook.Loader.Config.StringsDic
                .get("startQuiz").equals(((Button) v).getText().toString())).performClick();
        assertEquals("2", shadowOf(menu.get()).getNextStartedActivity().getStringExtra("RandomQuestionNumber"));
    }

    @Test
    public void wrongListInEnglishWithoutTheEnglishBank() throws Exception {
        // English chosen on a book without its English bank: the finish lists the missed question in the bank's own words
        jalsanor.hamastars.ebook.Loader.Config.opRecordShowWrongQuestion = jalsanor.hamastars.ebook.Loader.Config.examinesRecord = true;
        openMenu("quizwrongen");
        new File(jalsanor.hamastars.ebook.Loader.Config.getTargetDirectoryPath(), "QuestionBase_en.xml").delete();
        menu.get().resetLanguageBtn.performClick();
        menu.get().switchLanguagePagebuttonLinear.getChildAt(4).performClick();
        menu.get().learningTestBtn.performClick();
        answerAndFinish(1, true);
        BookOpening.idle();
        List<String> texts = new ArrayList<String>();
        collectTexts(Main.controller.wrongQuestionView, texts);
        assertTrue(texts.toString(), texts.contains("3. Question 3"));
    }

    /** A quiz book whose index records answers (1.4), opened in the menu in Chinese. */
    private void openMenu(String name) throws Exception {
        File book = QuizBook.write(name);
        File index = new File(book, IndexCreator.INDEX_FILE_NAME);
        Files.write(index.toPath(), new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8)
                .replaceFirst("<Project ", "<Project OperationRecordVersion=\"1.4\" ").getBytes(StandardCharsets.UTF_8));
        // the page background an earlier quiz left (legacy graphics cannot stack the RGB_565 strips)
        FileOutputStream out = new FileOutputStream(new File(book, "background.png"));
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        menu = QuizBook.open(book);
        menu.get().switchLanguagePagebuttonLinear.getChildAt(0).performClick();
    }

    /** Start on the menu page, answer the three question pages in Main, finish; the history page's texts. */
    private List<String> answerAndFinish(int menuPage, boolean lastWrong) throws Exception {
        find(RandomQuestionMain.viewFlipper.getChildAt(menuPage), v -> v instanceof Button && jalsanor.hamastars.ebook.Loader.Config.StringsDic
                .get("startQuiz").equals(((Button) v).getText().toString())).performClick();
        Intent started = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(Main.class.getName(), started.getComponent().getClassName());
        Main.controller = null;
        Main.isOpening = false;
        reader = Robolectric.buildActivity(Main.class, started).setup();
        // one page per question after the book's own three
        BookOpening.waitFor(() -> Main.controller != null && Main.controller.ProcedureSliceList != null
                && Main.controller.ProcedureSliceList.size() == 6 && Main.controller.currentProcedureSlice().motherboard != null);
        for (int p = 3; p < 6; p++) {
            final int page = p;
            Main.controller.jumpPage(page);
            BookOpening.waitFor(() -> Main.controller.getIndexProcedureSlice(page).motherboard != null);
            find(Main.controller.getIndexProcedureSlice(page).motherboard, page == 5 && lastWrong
                    ? v -> v instanceof LimitedRangeObject : v -> v instanceof InteractiveTouchRectangleObject).performClick();
            BookOpening.idle();
        }
        Main.controller.buttonController.operationRecordButton.performClick(); // finish: score and history
        BookOpening.waitFor(new File(jalsanor.hamastars.ebook.Loader.Config.getTargetDirectoryPath(), "History.xml")::exists);
        menu.get().myRecordBtn.performClick();
        List<String> texts = new ArrayList<String>();
        collectTexts(RandomQuestionMain.viewFlipper.getChildAt(3), texts);
        return texts;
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
