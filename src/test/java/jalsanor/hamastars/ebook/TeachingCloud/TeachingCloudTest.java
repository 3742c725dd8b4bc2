package jalsanor.hamastars.ebook.TeachingCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import jalsanor.hamastars.ebook.BookOpening;
import jalsanor.hamastars.ebook.Controller;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TeachingCloud.View.ObserveStudentAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.View.ShortTextAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.View.StudentAnswerStateView;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.WhiteButton;
import stubserver.StubServer;
import wellero.app.activity.MainActivity;

/**
 * A teacher's question reaches a student's answer screen and the answer comes back, through the
 * server replacement. The teacher sends a short-answer question from the open book (toolbar
 * "send question", then the question type); on the student's device the same book's "answer in
 * class" button opens the answer screen with the question's picture, and the student's answer is
 * sent; the teacher's answer-state panel then shows the student as answered, and "observe answers"
 * shows the answer text. Both devices run in this one process, one after the other: while the
 * student's device is in front, Main's statics and the signed-in account are the student's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TeachingCloudTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** this class's own server port (other test classes run their servers on theirs, maybe at the same time) */
	static final int PORT = 18098;

	private StudentAnswerStateView state;
	private final String hostUrl = jalsanor.hamastars.ebook.Loader.Config.HOST_URL;

	@After
	public void tearDown() {
		if (state != null)
			state.stopGetNonAnswerStudentListThread();
		StubServer.stop();
		jalsanor.hamastars.ebook.Loader.Config.HOST_URL = hostUrl;
		signIn("", "", GlobalSetting.TeachingCloudLoginType.None, -1);
	}

	/** What the teaching-cloud sign-in leaves behind. */
	private static void signIn(String account, String password, GlobalSetting.TeachingCloudLoginType type, int classId) {
		GlobalSetting.Account = account;
		GlobalSetting.PassWord = password;
		GlobalSetting.isLogIn = !account.isEmpty();
		GlobalSetting.teachingCloudLoginType = type;
		GlobalSetting.teachingCloudClassID = classId;
	}

	@Test
	public void questionReachesStudentAndAnswerComesBack() throws Exception {
		File data = tmp.newFolder("stubdata");
		write(data, "users/mrwang.properties", "password=t1\nname=Wang\nrole=teacher\nclassId=7\n");
		write(data, "users/amy.properties", "password=s1\nname=Amy\nrole=student\nclassId=7\n");
		startServer(data);
		// the app's settings point it at the server (before the teaching-cloud services first read it)
		jalsanor.hamastars.ebook.Loader.Config.HOST_URL = "http://127.0.0.1:" + PORT + "/";

		MainActivity app = BookOpening.startApp();
		File book = BookOpening.newBook("lesson");

		// the teacher sends a short-answer question about the page
		signIn("mrwang", "t1", GlobalSetting.TeachingCloudLoginType.Teacher, 7);
		BookOpening.open(app, book, 31, null);
		Controller teacher = Main.controller;
		Main teacherMain = Main.main;
		TeachingCloudController cloud = teacher.teachingCloudController;
		teacher.buttonController.sendQuestionButton.performClick();
		assertEquals(View.VISIBLE, cloud.questionTypesView.getVisibility());
		((View) ReflectionHelpers.getField(cloud.questionTypesView, "questionOfShortAnswer")).performClick();
		state = cloud.studentAnswerStateView;
		BookOpening.waitFor(() -> state.getVisibility() == View.VISIBLE && find(state, v -> v instanceof WhiteButton) != null);
		WhiteButton amyButton = (WhiteButton) find(state, v -> v instanceof WhiteButton);
		assertEquals("Amy", amyButton.getButtonText().getText().toString());
		assertTrue(!amyButton.getIsOn());
		Properties exam = new Properties();
		exam.load(new java.io.FileInputStream(new File(data, "qa/exams/1.properties")));
		assertEquals(String.valueOf(GlobalSetting.QuestionType.shortTextAnswer.ordinal()), exam.getProperty("qaType"));

		// on the student's device the question opens on "answer in class"
		signIn("amy", "s1", GlobalSetting.TeachingCloudLoginType.Student, 7);
		BookOpening.open(app, book, 31, null);
		Controller student = Main.controller;
		assertTrue(student != teacher);
		student.buttonController.lessonAnswerButton.performClick();
		ShortTextAnswerView answerView = student.teachingCloudController.shortTextAnswerView;
		BookOpening.waitFor(() -> answerView.getVisibility() == View.VISIBLE);
		View questionImage = ReflectionHelpers.getField(answerView, "questionImage");
		assertNotNull(questionImage.getBackground()); // the teacher's page picture
		EditText answerArea = (EditText) find(answerView, v -> v instanceof EditText);
		answerArea.setText("Seven");
		((View) ReflectionHelpers.getField(answerView, "sendButton")).performClick();
		BookOpening.waitFor(() -> answerView.getVisibility() == View.GONE);
		assertTrue(new File(data, "qa/answers/1/amy.properties").exists());

		// back on the teacher's device: the student shows as answered, and the answer can be observed
		Main.controller = teacher;
		Main.main = teacherMain;
		signIn("mrwang", "t1", GlobalSetting.TeachingCloudLoginType.Teacher, 7);
		BookOpening.waitFor(amyButton::getIsOn);
		amyButton.performClick();
		((View) ReflectionHelpers.getField(state, "operationButton")).performClick();
		ObserveStudentAnswerView observe = cloud.observeStudentAnswerView;
		BookOpening.waitFor(() -> observe.getVisibility() == View.VISIBLE);
		assertNotNull(find(observe, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Seven")));
		assertNotNull(find(observe, v -> v instanceof TextView && ((TextView) v).getText().toString().contains("Amy")));
	}

	/** Another run on this machine may hold the port for a while. */
	private static void startServer(File data) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				StubServer.start(PORT, data);
				return;
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(500);
			}
		}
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

	private static void write(File root, String path, String text) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
