package jalsanor.hamastars.ebook.TeachingCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Properties;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jalsanor.hamastars.ebook.BookOpening;
import jalsanor.hamastars.ebook.Controller;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TeachingCloud.View.ObserveStudentAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.View.SetAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.View.ShortTextAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.View.StudentAnswerStateView;
import jalsanor.hamastars.ebook.Web.HttpClient;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.WhiteButton;
import stubserver.StubServer;
import wellero.app.activity.MainActivity;

/**
 * The teaching cloud between a teacher and a student, through the server replacement. Each signs
 * in at the bookstore (the login data gives the role and class). The teacher sends a short-answer
 * question from the open book; on the student's device "answer in class" opens it, an empty
 * answer is refused and the answer is sent; the teacher's answer-state panel then shows the
 * student as answered and "observe answers" shows the answer. An O/X question is answered the same
 * way; the teacher's "watch answers" and "discussion results" open the server's result pages.
 * Both devices run in this one process, one after the other: while the student's device is in
 * front, Main's statics and the signed-in account are the student's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TeachingCloudTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** this class's own server port (other test classes run their servers on theirs, maybe at the same time) */
	static final int PORT = 18232;

	private StudentAnswerStateView state;
	private final String hostUrl = jalsanor.hamastars.ebook.Loader.Config.HOST_URL;

	@After
	public void tearDown() {
		if (state != null)
			state.stopGetNonAnswerStudentListThread();
		StubServer.stop();
		jalsanor.hamastars.ebook.Loader.Config.HOST_URL = hostUrl;
	}

	/**
	 * The bookstore's login form: it posts the account, then the page alerts the login data
	 * (password, role and class from the server's users) and the token to the app.
	 */
	public static void signIn(MainActivity app, String account, String password) throws Exception {
		GlobalSetting.isLogIn = false; // the other device's user has logged out
		HttpClient client = new HttpClient(jalsanor.hamastars.ebook.Loader.Config.HOST_URL + "api/User/login");
		HashMap<String, String> form = new HashMap<>();
		form.put("id", account);
		form.put("password", password);
		client.setPost(form);
		JSONObject answer = new JSONObject(client.getResult());
		WebView web = (WebView) find(app.getWindow().getDecorView(), v -> v instanceof WebView);
		JSONObject loginData = new JSONObject().put("id", account).put("password", password)
				.put("role", answer.getString("role")).put("classId", answer.getString("classId"));
		String page = shadowOf(web).getLastLoadedUrl(); // the page that alerts, on the app's server
		shadowOf(web).getWebChromeClient().onJsAlert(web, page, "loginData:" + loginData, new JsResult(r -> { }));
		shadowOf(web).getWebChromeClient().onJsAlert(web, page, "token:" + answer.getString("token"), new JsResult(r -> { }));
		BookOpening.waitFor(() -> GlobalSetting.isLogIn && account.equals(GlobalSetting.Account));
	}

	@Test
	public void questionReachesStudentAndAnswerComesBack() throws Exception {
		File data = tmp.newFolder("stubdata");
		write(data, "users/mrwang.properties", "password=t1\nname=Wang\nrole=teacher\nclassId=7\n");
		write(data, "users/amy.properties", "password=s1\nname=Amy\nrole=student\nclassId=7\ngroupId=1\n");
		startServer(data);
		// the app's settings point it at the server (before the teaching-cloud services first read it)
		jalsanor.hamastars.ebook.Loader.Config.HOST_URL = "http://127.0.0.1:" + PORT + "/";

		MainActivity app = BookOpening.startApp();
		File book = BookOpening.newBook("lesson");

		// the teacher signs in at the bookstore: the server's users give the role and the class
		signIn(app, "mrwang", "t1");
		assertEquals(GlobalSetting.TeachingCloudLoginType.Teacher, GlobalSetting.teachingCloudLoginType);
		assertEquals(7, GlobalSetting.teachingCloudClassID);
		// and sends a short-answer question about the page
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

		// on the student's device the question opens on "answer in class"; an empty answer is refused
		signIn(app, "amy", "s1");
		assertEquals(GlobalSetting.TeachingCloudLoginType.Student, GlobalSetting.teachingCloudLoginType);
		BookOpening.open(app, book, 31, null);
		Controller student = Main.controller;
		assertTrue(student != teacher);
		student.buttonController.lessonAnswerButton.performClick();
		ShortTextAnswerView answerView = student.teachingCloudController.shortTextAnswerView;
		BookOpening.waitFor(() -> answerView.getVisibility() == View.VISIBLE);
		View questionImage = ReflectionHelpers.getField(answerView, "questionImage");
		assertNotNull(questionImage.getBackground()); // the teacher's page picture
		View send = ReflectionHelpers.getField(answerView, "sendButton");
		send.performClick();
		assertEquals("未作答", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertEquals(View.VISIBLE, answerView.getVisibility());
		EditText answerArea = (EditText) find(answerView, v -> v instanceof EditText);
		answerArea.setText("Seven");
		send.performClick();
		BookOpening.waitFor(() -> answerView.getVisibility() == View.GONE);
		assertTrue(new File(data, "qa/answers/1/amy.properties").exists());

		// back on the teacher's device: the student shows as answered, and the answer can be observed
		Main.controller = teacher;
		Main.main = teacherMain;
		signIn(app, "mrwang", "t1");
		BookOpening.waitFor(amyButton::getIsOn);
		amyButton.performClick();
		((View) ReflectionHelpers.getField(state, "operationButton")).performClick();
		ObserveStudentAnswerView observe = cloud.observeStudentAnswerView;
		BookOpening.waitFor(() -> observe.getVisibility() == View.VISIBLE);
		assertNotNull(find(observe, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Seven")));
		assertNotNull(find(observe, v -> v instanceof TextView && ((TextView) v).getText().toString().contains("Amy")));

		// an O/X question, from the book opened again on both devices: the student answers O
		state.stopGetNonAnswerStudentListThread();
		BookOpening.open(app, book, 31, null);
		Controller teacher2 = Main.controller;
		teacher2.buttonController.sendQuestionButton.performClick();
		((View) ReflectionHelpers.getField(teacher2.teachingCloudController.questionTypesView, "questionOfTrueOrFalse")).performClick();
		state = teacher2.teachingCloudController.studentAnswerStateView;
		BookOpening.waitFor(() -> new File(data, "qa/exams/2.properties").exists());
		signIn(app, "amy", "s1");
		BookOpening.open(app, book, 31, null);
		Main.controller.buttonController.lessonAnswerButton.performClick();
		SetAnswerView oxView = Main.controller.teachingCloudController.setAnswerView;
		BookOpening.waitFor(() -> oxView.getVisibility() == View.VISIBLE);
		((View) ReflectionHelpers.getField(oxView, "answerO")).performClick();
		((View) ReflectionHelpers.getField(oxView, "sendButton")).performClick();
		BookOpening.waitFor(() -> new File(data, "qa/answers/2/amy.properties").exists());

		// the teacher's "watch answers" opens the results of the book's questions
		signIn(app, "mrwang", "t1");
		BookOpening.open(app, book, 31, null);
		Controller teacher3 = Main.controller;
		Main teacherMain3 = Main.main;
		teacher3.buttonController.watchResultButton.performClick();
		String results = fetch(shadowOf(teacherMain3).getNextStartedActivity());
		assertTrue(results, results.contains("<td>Seven</td>") && results.contains("<td>7</td>"));

		// and "discussion results" the pictures of the class's groups in the current discussion
		write(data, "groups/1.properties", "name=Group One\nleader=amy\n");
		write(data, "qa/discuss/1.properties", "teacher=mrwang\nclassId=7\nfileName=lesson.apa\n");
		write(data, "qa/discuss/1/group_1.png", "png");
		write(data, "qa/currentDiscuss.properties", "7|lesson.apa=1\n");
		teacher3.buttonController.groupDiscussResultButton.performClick();
		BookOpening.waitFor(() -> shadowOf(teacherMain3).peekNextStartedActivity() != null);
		String discussion = fetch(shadowOf(teacherMain3).getNextStartedActivity());
		assertTrue(discussion, discussion.contains("Group One") && discussion.contains("files/qa/discuss/1/group_1.png"));
	}

	/** Teacher mrlin, class 3; students ava (the leader) and ben, group 4. */
	private File classThree() throws Exception {
		File data = tmp.newFolder("stubdata");
		write(data, "users/mrlin.properties", "password=t3\nname=Lin\nrole=teacher\nclassId=3\n");
		write(data, "users/ava.properties", "password=a4\nname=Ava\nrole=student\nclassId=3\ngroupId=4\n");
		write(data, "users/ben.properties", "password=b4\nname=Ben\nrole=student\nclassId=3\ngroupId=4\n");
		write(data, "groups/4.properties", "name=Group Four\nleader=ava\n");
		startServer(data);
		jalsanor.hamastars.ebook.Loader.Config.HOST_URL = "http://127.0.0.1:" + PORT + "/";
		return data;
	}

	@Test
	public void studentSeesHerResultsFromHerBar() throws Exception {
		File data = classThree();
		write(data, "qa/exams/1.properties", "teacher=mrlin\nclassId=3\nfileName=lesson.apa\nqaType=1\ncorrectAnswer=7\n");
		write(data, "qa/answers/1/ava.properties", "answer=7\n");
		write(data, "qa/answers/1/ben.properties", "answer=8\n");
		MainActivity app = BookOpening.startApp();
		File book = BookOpening.newBook("lesson");
		signIn(app, "ava", "a4");
		BookOpening.open(app, book, 31, null);
		// the watch-results button stands in the student's own bar, and shows her answers only
		View watch = Main.controller.buttonController.watchResultButton;
		assertTrue(find(Main.main.getWindow().getDecorView(), v -> v == watch) != null);
		watch.performClick();
		String results = fetch(shadowOf(Main.main).getNextStartedActivity());
		assertTrue(results, results.contains("<td>ava</td><td>7</td><td>O</td>") && !results.contains("ben"));
	}

	/** The teacher sends a topic; both students' boards show it, and the leader uploads the group's result. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void discussionTopicReachesTheGroup() throws Exception {
		File data = classThree();
		MainActivity app = BookOpening.startApp();
		File book = BookOpening.newBook("lesson");
		signIn(app, "mrlin", "t3");
		BookOpening.open(app, book, 31, null);
		Controller teacher = Main.controller;
		teacher.buttonController.groupDiscussButton.performClick();
		BookOpening.waitFor(() -> teacher.groupDiscussImageSection != null && teacher.groupDiscussImageSection.getWidth() > 0);
		teacher.buttonController.startGroupDiscussButton.performClick();
		BookOpening.waitFor(() -> new File(data, "qa/discuss/1/topic.jpg").exists());
		Bitmap topic = BitmapFactory.decodeFile(new File(data, "qa/discuss/1/topic.jpg").getPath());
		for (String[] student : new String[][] { { "ben", "b4" }, { "ava", "a4" } }) {
			signIn(app, student[0], student[1]);
			BookOpening.open(app, book, 31, null);
			Controller board = Main.controller;
			board.buttonController.groupDiscussButton.performClick();
			BookOpening.waitFor(() -> board.groupDiscussImageSection != null && board.groupDiscussImageSection.isShown());
			assertTrue(((BitmapDrawable) board.groupDiscussImageSection.getBackground()).getBitmap().sameAs(topic));
			assertEquals("mrlin", board.teacherID);
		}
		// the leader's upload asks for her group under the topic's teacher
		Main.controller.buttonController.uploadStudentGroupDiscussionPicButton.performClick();
		BookOpening.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		BookOpening.waitFor(() -> new File(data, "qa/discuss/1/group_4.jpg").exists());
		assertEquals("4\tava\n", new String(Files.readAllBytes(new File(data, "qa/discuss/1.groups").toPath()), StandardCharsets.UTF_8));
	}

	/** The page that the started browser screen shows. */
	private static String fetch(Intent browser) {
		assertEquals(SyncWebviewActivity.class.getName(), browser.getComponent().getClassName());
		return new HttpClient(browser.getStringExtra("NAVIGATETO")).getResult();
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
