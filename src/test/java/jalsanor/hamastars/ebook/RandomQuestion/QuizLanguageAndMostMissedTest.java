package jalsanor.hamastars.ebook.RandomQuestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jalsanor.hamastars.ebook.BookOpening;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * The quiz bank's language chooser and its most-missed list. Choosing English loads the
 * second-language bank and relabels the menu; back in Chinese, the most-missed page ranks the
 * questions by how often they were answered wrongly (as the record store keeps it) and a row
 * opens that question in the reader. Practice questions added to the favourites are listed there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class QuizLanguageAndMostMissedTest {

    @Test
    public void languageSwitchRelabelsTheBank() throws Exception {
        File book = QuizBook.write("quizlang");
        ActivityController<RandomQuestionMain> controller = QuizBook.open(book);
        RandomQuestionMain menu = controller.get();
        assertEquals(6, RandomQuestionMain.viewFlipper.getDisplayedChild()); // the chooser comes first

        menu.switchLanguagePagebuttonLinear.getChildAt(4).performClick(); // English
        idle();
        assertEquals(GlobalSetting.DefaultLanguage.en, GlobalSetting.defaultLanguage);
        assertEquals(0, RandomQuestionMain.viewFlipper.getDisplayedChild());
        assertEquals("Road Rules EN", menu.titleText.getText().toString());
        assertEquals(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("learningTestEN"), menu.learningTestBtn.getText().toString());
        assertEquals("English question 1", ((java.util.HashMap<?, ?>) ((List<?>) ((java.util.HashMap<?, ?>) LocalRecordOperation
                .secondLanguageQuestionBaseDictionary.get("singleChoiceDictionary")).get("singleChoiceList")).get(0)).get("Description"));

        // the menu's language button leads back to the chooser; Chinese restores the bank's own texts
        menu.resetLanguageBtn.performClick();
        idle();
        assertEquals(6, RandomQuestionMain.viewFlipper.getDisplayedChild());
        menu.switchLanguagePagebuttonLinear.getChildAt(0).performClick();
        idle();
        assertEquals(GlobalSetting.DefaultLanguage.tw, GlobalSetting.defaultLanguage);
        assertEquals("Road Rules", menu.titleText.getText().toString());
        assertEquals(jalsanor.hamastars.ebook.Loader.Config.StringsDic.get("learningTest"), menu.learningTestBtn.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void mostMissedListsQuestionsByWrongCount() throws Exception {
        File book = QuizBook.write("quizmiss");
        // the record store as earlier practice left it: question 2 missed three times, question 1 once
        QuizBook.write(book, "LocalRQRecord.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><Questions FavoriteMax=\"0\">"
                + "<Question Identifier=\"1\" Favorite=\"0\" WrongCount=\"1\"/><Question Identifier=\"2\" Favorite=\"0\" WrongCount=\"3\"/>"
                + "<Question Identifier=\"3\" Favorite=\"0\" WrongCount=\"0\"/></Questions>");
        ActivityController<RandomQuestionMain> controller = QuizBook.open(book);
        RandomQuestionMain menu = controller.get();
        menu.switchLanguagePagebuttonLinear.getChildAt(0).performClick(); // Chinese
        idle();

        menu.oftenErrorBtn.performClick();
        idle();
        assertEquals(4, RandomQuestionMain.viewFlipper.getDisplayedChild());
        List<Button> rows = new ArrayList<Button>();
        collectRows(RandomQuestionMain.viewFlipper.getChildAt(4), rows);
        assertEquals(2, rows.size());
        assertEquals("Question 2", rows.get(0).getText().toString());
        assertEquals("Question 1", rows.get(1).getText().toString());

        // the top row opens its question in the reader
        rows.get(0).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Main.class.getName(), started.getComponent().getClassName());
        assertEquals("-3", started.getStringExtra("RandomQuestionNumber"));
        assertEquals("3", started.getStringExtra("MostErrorCount"));
        assertEquals("1", started.getStringExtra("Rank"));
        controller.pause().stop().destroy();
    }

    /** As shipped (no leader exam, so the question pages have no thumbnails): 控制工具 → 加入最愛 on the book's own page adds nothing; on two practice questions it lists both on 我的最愛; a favourite opened from there, 移除最愛 on the book's own page removes nothing. */
    @Test
    public void practiceQuestionsGoToTheFavourites() throws Exception {
        ActivityController<RandomQuestionMain> controller = QuizBook.open(QuizBook.write("quizfavo"));
        RandomQuestionMain menu = controller.get();
        menu.switchLanguagePagebuttonLinear.getChildAt(0).performClick(); // Chinese
        menu.learningTestBtn.performClick();
        find(RandomQuestionMain.viewFlipper.getChildAt(1), v -> v instanceof Button && jalsanor.hamastars.ebook.Loader.Config.StringsDic
                .get("startQuiz").equals(((Button) v).getText().toString())).performClick();
        Main.controller = null;
        Main.isOpening = false;
        ActivityController<Main> reader = Robolectric.buildActivity(Main.class, shadowOf(menu).getNextStartedActivity()).setup();
        BookOpening.waitFor(() -> Main.controller != null && Main.controller.ProcedureSliceList != null
                && Main.controller.ProcedureSliceList.size() == 7 && Main.controller.currentProcedureSlice().motherboard != null);
        // the practice's first page is the book's own, without questions: 加入最愛 adds nothing (no 已加入最愛) and the reader runs on
        assertNull(Main.controller.currentProcedureSlice().interactionObjectGroupList);
        int toasts = ShadowToast.shownToastCount();
        Main.controller.buttonController.controlToolManagementButton.performClick();
        Main.controller.buttonController.myFavoriteButton.performClick();
        BookOpening.idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(reader.get().isFinishing());
        List<String> added = new ArrayList<String>();
        for (int page = 3; page <= 4; page++) { // the first two question pages, after the book's own three
            Main.controller.jumpPage(page);
            BookOpening.idle();
            added.add(((java.util.Map<?, ?>) Main.controller.getIndexProcedureSlice(page).interactionObjectGroupList.get(0)).get("Name").toString());
            Main.controller.buttonController.controlToolManagementButton.performClick();
            Main.controller.buttonController.myFavoriteButton.performClick();
            BookOpening.idle();
        }
        reader.pause().stop().destroy();

        menu.myFavoriteBtn.performClick();
        List<String> listed = new ArrayList<String>();
        List<Button> rows = new ArrayList<Button>();
        collectRows(RandomQuestionMain.viewFlipper.getChildAt(2), rows);
        for (Button row : rows) listed.add(row.getText().toString());
        assertEquals(new java.util.TreeSet<String>(added), new java.util.TreeSet<String>(listed));
        assertEquals(2, listed.size());

        // a favourite opens the reader with 移除最愛 in 加入最愛's place: on the book's own first page it removes nothing (no 已從最愛移除) and the reader runs on
        rows.get(0).performClick();
        Main.controller = null;
        Main.isOpening = false;
        reader = Robolectric.buildActivity(Main.class, shadowOf(menu).getNextStartedActivity()).setup();
        BookOpening.waitFor(() -> Main.controller != null && Main.controller.ProcedureSliceList != null
                && !Main.controller.ProcedureSliceList.isEmpty() && Main.controller.currentProcedureSlice().motherboard != null);
        Main.controller.jumpPage(0);
        BookOpening.idle();
        assertNull(Main.controller.currentProcedureSlice().interactionObjectGroupList);
        toasts = ShadowToast.shownToastCount();
        Main.controller.buttonController.controlToolManagementButton.performClick();
        Main.controller.buttonController.myFavoriteButton.performClick();
        BookOpening.idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(reader.get().isFinishing());
        reader.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    private static View find(View view, java.util.function.Predicate<View> test) {
        return jalsanor.hamastars.ebook.EventFunction.WhiteboardToolsTest.find(view, test);
    }

    private static void collectRows(View root, List<Button> rows) {
        if (root instanceof Button && root.getTag() != null && root.hasOnClickListeners()) rows.add((Button) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collectRows(((ViewGroup) root).getChildAt(i), rows);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
