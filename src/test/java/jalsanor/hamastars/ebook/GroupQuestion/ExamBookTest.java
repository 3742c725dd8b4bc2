package jalsanor.hamastars.ebook.GroupQuestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jalsanor.hamastars.ebook.BookOpening;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoard.MouseDragDropProcedureSlice;
import jalsanor.hamastars.ebook.WhiteBoardObject.ExamFinishRectangleObject;
import wellero.app.activity.MainActivity;

/**
 * An exam book (ExamInfo IsExam="1", two scored questions, ten minutes) opened in the reader: the
 * countdown runs, the first question is answered by dragging from one answer area to the one its
 * connector joins it to, the finish button shows the time and the score (60 of 100), and the
 * review lists the unanswered question, whose row leads to its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExamBookTest {

	/** The book's exam settings: an exam that shows its mistakes, with this many question groups. */
	private static String examInfo(int groupCount) {
		return "<ExamInfo FormatterType=\"Wellero.Project.ExamInfoFormatter\" IsExam=\"1\" CorrectMistake=\"1\""
				+ " UploadPlatform=\"0\" GroupCount=\"" + groupCount + "\" TestTime=\"10:00\" RandomQuizCount=\"0\" RandomQuizRange=\"\" />";
	}

	private static String area(String id, int x, int y) {
		return "<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter\" Identifier=\""
				+ id + "\"" + BookOpening.bounds(x, y, 100, 100) + " Name=\"" + id
				+ "\" BorderColor=\"-16711936\" RectangleOrderIndex=\"0\" LayerIndex=\"1\" />";
	}

	private static String connector(String id, String from, String to) {
		return "<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.ConnectorObjectFormatter\" Identifier=\"" + id + "\""
				+ BookOpening.bounds(140, 140, 420, 20) + " From=\"" + from + "\" To=\"" + to
				+ "\" ForeColor=\"-65536\" PixelSize=\"6\" ConnectOrderIndex=\"0\" Name=\"" + id
				+ "\" Interactivedirec=\"Bidirectional\" LayerIndex=\"1\" />";
	}

	private static String group(String id, String name, int point, String member) {
		return "<Group Identifier=\"" + id + "\" Name=\"" + name + "\" Point=\"" + point + "\"><GroupObject Identifier=\"" + member
				+ "\" /></Group>";
	}

	private org.robolectric.android.controller.ActivityController<Main> reader;

	/** Closing the reader ends the exam (GroupExamHandle.release in Main.onDestroy). */
	@org.junit.After
	public void closeBook() {
		if (reader != null)
			reader.pause().stop().destroy();
	}

	@Test
	public void examIsAnsweredScoredTimedAndReviewed() throws Exception {
		MainActivity app = BookOpening.startApp();
		File book = BookOpening.newBook("exam");
		Bitmap finish = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		finish.eraseColor(Color.CYAN);
		FileOutputStream out = new FileOutputStream(new File(book, jalsanor.hamastars.ebook.Loader.Config.ResourceDirectoryPath + "/finish.dat"));
		finish.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		BookOpening.addToProject(book, examInfo(2));
		String dragDrop = "Wellero.Project.MouseDragDropProcedureSliceFormatter";
		BookOpening.editPage(book, 0, dragDrop, group("G1", "Q1", 60, "AB"),
				area("A", 100, 100) + area("B", 500, 100) + connector("AB", "A", "B")
						+ "<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.ExamFinishRectangleObjectFormatter\" Identifier=\"end\""
						+ BookOpening.bounds(800, 600, 150, 80) + " BackgroundXFileName=\"finish.png\" BorderColor=\"-16777216\""
						+ " PixelSize=\"2\" LayerIndex=\"1\" />");
		BookOpening.editPage(book, 1, dragDrop, group("G2", "Q2", 40, "CD"),
				area("C", 100, 100) + area("D", 500, 100) + connector("CD", "C", "D"));
		// an exam book's pages each carry their group list, the last one an empty one
		BookOpening.editPage(book, 2, "Wellero.Project.GeneralProcedureSliceFormatter", "", "");

		reader = BookOpening.open(app, book, 21, null);
		assertTrue(GroupExamHandle.getIsExam());
		BookOpening.waitFor(() -> Main.controller.getIndexProcedureSlice(0).motherboard.section != null
				&& find(Main.controller.getIndexProcedureSlice(0).motherboard, v -> v instanceof ConnectorObject) != null);

		// timed: the countdown shows and runs down from ten minutes
		CountingDownLayout countdown = Main.controller.countingDownLayout;
		assertEquals(View.VISIBLE, countdown.getVisibility());
		int left = countdown.allTimeSeconds;
		assertTrue(left > 590 && left <= 600);
		BookOpening.waitFor(() -> countdown.allTimeSeconds < left);

		// answered: the reader has switched the exam page to exam play (isAutoSwitchExam); the reader drags from A to B
		assertEquals(jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode.exam, Main.controller.playMode);
		MotherBoard page = Main.controller.getIndexProcedureSlice(0).motherboard;
		MouseDragDropProcedureSlice slice = (MouseDragDropProcedureSlice) Main.controller.getIndexProcedureSlice(0);
		InteractiveTouchRectangleObject a = (InteractiveTouchRectangleObject) slice.getTouchRectangleObjectByIdentifier("A");
		InteractiveTouchRectangleObject b = (InteractiveTouchRectangleObject) slice.getTouchRectangleObjectByIdentifier("B");
		drag(page, a.getCenter().x, a.getCenter().y, b.getCenter().x, b.getCenter().y);
		ConnectorObject ab = (ConnectorObject) find(page, v -> v instanceof ConnectorObject);
		assertTrue(ab.getCorrect());
		assertEquals(60, GroupExamHandle.getCurrentScore());

		// scored: the finish button shows the time and the score
		ExamFinishRectangleObject end = (ExamFinishRectangleObject) find(page, v -> v instanceof ExamFinishRectangleObject);
		find(end, View::hasOnClickListeners).performClick();
		BookOpening.idle();
		ShowExamResultView result = Main.controller.showExamResultView;
		assertEquals(View.VISIBLE, result.getVisibility());
		List<String> texts = texts(result);
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("100") && t.contains("60")));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches(".*\\d+\\D+\\d+\\D+")));

		// reviewed: OK opens the review of the question missed, which leads to its page
		find(result, v -> v.hasOnClickListeners() && v != result).performClick();
		BookOpening.idle();
		assertTrue(GroupExamHandle.isExamReviseMode());
		ExamRevisedView review = Main.controller.examRevisedView;
		assertNotNull(review.getParent());
		TextView row = (TextView) find(review, v -> v instanceof TextView && ((TextView) v).getText().toString().contains("Q2"));
		assertNotNull(texts(review).toString(), row);
		assertEquals("P2. Q2", row.getText().toString());
		Main.controller.jumpPage(0);
		BookOpening.idle();
		row.performClick();
		BookOpening.idle();
		assertEquals(1, Main.controller.CurrentSlice);
	}

	/**
	 * Without a GroupCount, a question of two links keeps the first link when the second is drawn:
	 * the two right links earn the question's points.
	 */
	@Test
	public void aQuestionWithoutGroupCountKeepsItsFirstLink() throws Exception {
		MainActivity app = BookOpening.startApp();
		File book = BookOpening.newBook("examnocount");
		BookOpening.addToProject(book, examInfo(0));
		BookOpening.editPage(book, 0, "Wellero.Project.MouseDragDropProcedureSliceFormatter",
				group("G1", "Q1", 60, "AB").replace("</Group>", "<GroupObject Identifier=\"CD\" /></Group>"),
				area("A", 100, 100) + area("B", 500, 100) + connector("AB", "A", "B")
						+ area("C", 100, 400) + area("D", 500, 400) + connector("CD", "C", "D"));
		BookOpening.editPage(book, 1, "Wellero.Project.GeneralProcedureSliceFormatter", "", "");

		reader = BookOpening.open(app, book, 23, null);
		BookOpening.waitFor(() -> Main.controller.getIndexProcedureSlice(0).motherboard.section != null
				&& find(Main.controller.getIndexProcedureSlice(0).motherboard, v -> v instanceof ConnectorObject) != null);
		MotherBoard page = Main.controller.getIndexProcedureSlice(0).motherboard;
		MouseDragDropProcedureSlice slice = (MouseDragDropProcedureSlice) Main.controller.getIndexProcedureSlice(0);
		for (String[] link : new String[][] { { "A", "B" }, { "C", "D" } }) {
			InteractiveTouchRectangleObject from = (InteractiveTouchRectangleObject) slice.getTouchRectangleObjectByIdentifier(link[0]);
			InteractiveTouchRectangleObject to = (InteractiveTouchRectangleObject) slice.getTouchRectangleObjectByIdentifier(link[1]);
			drag(page, from.getCenter().x, from.getCenter().y, to.getCenter().x, to.getCenter().y);
		}
		assertEquals(60, GroupExamHandle.getCurrentScore());
	}

	/**
	 * A page of an exam book with no question groups, whose only interaction object (a jump box)
	 * is never wrong: once the reader leaves it, the exam counts it as right.
	 */
	@Test
	public void aPageWithNothingWrongIsNotCountedWrong() throws Exception {
		MainActivity app = BookOpening.startApp();
		File book = BookOpening.newBook("examjump");
		BookOpening.addToProject(book, examInfo(0));
		String general = "Wellero.Project.GeneralProcedureSliceFormatter";
		BookOpening.editPage(book, 0, general, "", "<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.JumpRectangleObjectFormatter\""
				+ " Identifier=\"jump\" RectangleOrderIndex=\"0\" JumpToProcedureSliceIndex=\"2\"" + BookOpening.bounds(0, 0, 200, 200) + " />");
		BookOpening.editPage(book, 1, general, "", "");
		BookOpening.editPage(book, 2, general, "", "");

		reader = BookOpening.open(app, book, 22, null);
		assertTrue(GroupExamHandle.getIsExam());
		Main.controller.jumpPage(1);
		BookOpening.idle();
		assertEquals(1, Main.controller.CurrentSlice);
		assertEquals("#Correct#", GroupExamHandle.notGroupWrongList.get("0"));
		assertEquals(0, GroupExamHandle.getAllTestWrongPages());
	}

	/** A finish button with no background picture takes its place and size from its own bounds. */
	@Test
	public void finishButtonWithoutPictureTakesItsBounds() throws Exception {
		MainActivity app = BookOpening.startApp();
		File book = BookOpening.newBook("examplain");
		BookOpening.editPage(book, 0, "Wellero.Project.GeneralProcedureSliceFormatter", "",
				"<WhiteboardObject FormatterType=\"Wellero.AddIns.Whiteboard.ExamFinishRectangleObjectFormatter\" Identifier=\"end\""
						+ BookOpening.bounds(512, 384, 256, 192) + " BorderColor=\"-16777216\" PixelSize=\"2\" LayerIndex=\"1\" />");
		reader = BookOpening.open(app, book, 22, null);
		MotherBoard page = Main.controller.getIndexProcedureSlice(0).motherboard;
		BookOpening.waitFor(() -> find(page, v -> v instanceof ExamFinishRectangleObject) != null);
		BookOpening.idle();
		View section = (View) find(page, v -> v instanceof ExamFinishRectangleObject).getParent();
		View end = find(page, v -> v instanceof ExamFinishRectangleObject);
		assertEquals(section.getWidth() / 2, end.getLeft(), 2);
		assertEquals(section.getWidth() / 4, end.getWidth(), 2);
		assertEquals(section.getHeight() / 4, end.getHeight(), 2);
	}

	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 5; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, toX, toY, 0));
		BookOpening.idle();
	}

	private static List<String> texts(View view) {
		List<String> list = new ArrayList<>();
		if (view instanceof TextView)
			list.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				list.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return list;
	}

	private static View find(View view, java.util.function.Predicate<View> test) {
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
