package wellero.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.BookOpening;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.bookcaseView.BookcaseBooksTest;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.Web.HttpClient;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import stubserver.StubServer;
import wellero.app.view.MainButton;
import wellero.app.view.WebPageView;

/**
 * The launcher's jobs against the server replacement: the bookstore page, a book downloaded from
 * the page's alert into the bookcase, the token login, the news button and badge, logout and
 * register. Robolectric's WebView runs no JavaScript, so each alert the served page would raise
 * is taken from that page (or from the call its script makes) and handed to the WebChromeClient
 * that WebPageView installs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "xlarge-land")
public class MainActivityTest {

    private static final int PORT = 18213;
    private static final String HOST = "http://127.0.0.1:" + PORT + "/";

    private final String hostUrl = Config.HOST_URL;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("stubdata");
        write(data, "users/amy.properties", "password=pw1\nname=Amy\nrole=student\n");
        write(data, "news/1.properties", "title=Hello\nbody=World\ndate=2026-12-01\n");
        write(data, "books/story." + Config.FileExtension + ".properties", "id=42\nname=Story\nauthor=Ann\n");
        writeBook(new File(data, "books/story." + Config.FileExtension));
        StubServer.start(PORT, data);
        Config.HOST_URL = HOST; // the app's settings point it at the server
        // a fresh start: no database helpers of an earlier test's app folder (initSQLite opens them in this one)
        GlobalSetting.dataOpenHelper = null;
        GlobalSetting.ePubDatabaseOpenHelper = null;
        GlobalSetting.isLogIn = false;
        GlobalSetting.Account = "guest";
        GlobalSetting.UserName = "";
        GlobalSetting.loginToken = "";
    }

    @After
    public void tearDown() {
        GlobalSetting.isLogIn = false; // ends the news polling at its next wake-up
        StubServer.stop();
        Config.HOST_URL = hostUrl;
    }

    @Test
    public void bookstorePageLoadsAtStartAndFromItsButton() {
        start();
        assertEquals(HOST + "phone.html?href=/&v=m", lastUrl());
        web().loadUrl("about:blank");
        button("電子書城").performClick();
        assertEquals(HOST + "phone.html?href=/&v=m", lastUrl());
    }

    @Test
    public void bookstoreDownloadAlertPutsTheBookOnTheShelfAndItOpens() throws Exception {
        start();
        // the bookcase the download hands over to, open behind its trial check (see BookcaseBooksTest)
        FliperBookCase bookcase = Robolectric.buildActivity(FliperBookCase.class).get();
        File shelf = BookcaseBooksTest.categoryFolder(bookcase);
        BookcaseBooksTest.buildBookcase(bookcase, shelf);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000); // the device's free space
        String page = get(lastUrl());
        Matcher m = Pattern.compile("data-alert=\"([^\"]*)\"").matcher(page);
        assertTrue(m.find());
        String message = m.group(1).replace("&amp;", "&");
        assertTrue(message.startsWith(Config.urlSchemes));

        alert(message);

        // the launcher hands over to the bookcase; DownLoader fetches the file, Unzipper unpacks it
        // into the shelf's folder and the bookcase shows it with its name and row
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(FliperBookCase.class.getName(), next[0].getComponent().getClassName());
        final File book = new File(shelf, "story");
        waitFor(() -> SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, book.getAbsolutePath()) != null);
        SellingBookData row = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, book.getAbsolutePath());
        assertEquals("Story", row.getBookName());
        assertEquals("42", row.getBookNetID());
        assertTrue(BookcaseBooksTest.names(bookcase.XmlList).contains("Story"));
        assertTrue(DownloadQueue.downloadURLQueue.isEmpty());

        // it opens in the reader (behind startBook's trial check, as the bookcase hands it over)
        BookOpening.open(activity, book, row.getBookID(), null);
        assertEquals(book.getAbsolutePath(), Config.getTargetDirectoryPath());
    }

    @Test
    public void tokenAlertLogsInAndShowsTheUserName() throws Exception {
        start();
        alert("token:" + login("amy", "pw1"));
        waitFor(() -> userText().getText().toString().equals("Amy, 您好"));
        assertTrue(GlobalSetting.isLogIn);
        assertEquals("amy", GlobalSetting.Account);
        assertNotNull(button("登出"));
        assertEquals(View.GONE, buttonView("註冊").getVisibility());

        // a long press on the logo shows the version and the user
        ((ViewGroup) userText().getParent()).getChildAt(0).performLongClick();
        TextView text = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertTrue(text.getText().toString().contains("User: Amy"));
    }

    @Test
    public void newsBadgeIsPolledWhileLoggedInAndTheNewsButtonReadsThem() throws Exception {
        String token = login("amy", "pw1");
        start();
        alert("token:" + token);
        waitFor(() -> GlobalSetting.isLogIn);

        // the app started again while logged in polls api/News/new and shows the badge
        start();
        final MainButton news = button("最新消息");
        waitFor(() -> sameIcon(news, "newsHasNew.png"));

        news.performClick();
        assertEquals(HOST + "news?v=m", lastUrl());
        assertTrue(sameIcon(news, "news.png"));
        final HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", token);
        waitFor(() -> "false".equals(new HttpClient(HOST + "api/News/new", header).getResult()));
    }

    @Test
    public void logoutSignsOutAndLoginOpensTheLoginPage() throws Exception {
        start();
        alert("token:" + login("amy", "pw1"));
        waitFor(() -> GlobalSetting.isLogIn);

        button("登出").performClick();
        assertEquals(HOST + "#signout", lastUrl());
        assertTrue(!GlobalSetting.isLogIn);
        assertEquals("訪客, 您好", userText().getText().toString());
        assertEquals(View.VISIBLE, buttonView("註冊").getVisibility());

        button("登入").performClick();
        assertEquals(HOST + "phone.html?href=/auth&v=m", lastUrl());
    }

    @Test
    public void registerOpensSignUpAndTheNewAccountLogsIn() throws Exception {
        start();
        button("註冊").performClick();
        assertEquals(HOST + "#signup", lastUrl());
        assertTrue(get(HOST + "phone.html?href=/signup").contains("api/User/register"));

        // what the sign-up form posts; its script then alerts the token
        HttpClient client = new HttpClient(HOST + "api/User/register");
        HashMap<String, String> form = new HashMap<>();
        form.put("id", "carol");
        form.put("password", "pw3");
        form.put("name", "Carol");
        client.setPost(form);
        alert("token:" + new JSONObject(client.getResult()).getString("token"));
        waitFor(() -> userText().getText().toString().equals("Carol, 您好"));
    }

    @Test
    public void bookcaseButtonOpensTheBookcase() {
        start();
        button("我的書架").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FliperBookCase.class.getName(), next.getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    private void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private WebPageView web() {
        return find(activity.getWindow().getDecorView(), WebPageView.class);
    }

    private String lastUrl() {
        return shadowOf((WebView) web()).getLastLoadedUrl();
    }

    private void alert(String message) {
        JsResult result = new JsResult(r -> { });
        shadowOf((WebView) web()).getWebChromeClient().onJsAlert(web(), lastUrl(), message, result);
    }

    /** The greeting beside the logo in the top bar (bar: logo, greeting, scrolling row of buttons). */
    private TextView userText() {
        ViewGroup topBar = (ViewGroup) buttonView("電子書城").getParent().getParent().getParent();
        return (TextView) topBar.getChildAt(1);
    }

    private MainButton button(String text) {
        MainButton b = (MainButton) buttonView(text);
        assertNotNull("button " + text, b);
        return b;
    }

    private View buttonView(String text) {
        return findButton(activity.getWindow().getDecorView(), text);
    }

    private static View findButton(View v, String text) {
        if (v instanceof MainButton) {
            TextView label = find(v, TextView.class);
            if (label != null && label.getText().toString().equals(text)) return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findButton(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean sameIcon(MainButton button, String file) {
        Bitmap shown = ((BitmapDrawable) button.getIconView().getBackground()).getBitmap();
        return shown.sameAs(LoadAssetsImage.loadBitmap("App/mainButton/" + file));
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long until = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached in time", condition.call());
    }

    /** What the login form of the served page posts; its script then alerts "token:" + token. */
    private static String login(String id, String password) throws Exception {
        HttpClient client = new HttpClient(HOST + "api/User/login");
        HashMap<String, String> form = new HashMap<>();
        form.put("id", id);
        form.put("password", password);
        client.setPost(form);
        return new JSONObject(client.getResult()).getString("token");
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void write(File root, String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A small zipped book: its index.xml and a title page. */
    private static void writeBook(File zip) throws Exception {
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.xml"));
            out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><Project Version=\"1.3\" BackgroundMusicVolume=\"1\" Identifier=\"B-0042\">"
                    + "<ProjectMetadata Name=\"Story\" Author=\"Ann\" Purpose=\"p\" Introduction=\"i\"/>"
                    + "<DefaultMotherboard InitialTargetSize.Width=\"1024\" InitialTargetSize.Height=\"768\"/><ProcedureSliceList>"
                    + "<ProcedureSlice SliceIdentifier=\"p1\" PlayBackgroundMusic=\"1\" BackgroundMusicVolume=\"100\" CustomNextProcedureSliceIndex=\"-1\""
                    + " CorrectMode=\"Default\" ErrorMode=\"Default\" TargetBoundSize=\"0\" IsChapter=\"0\" IntervalSeconds=\"0\" Description=\"\""
                    + " FormatterType=\"Wellero.Project.GeneralProcedureSliceFormatter\">"
                    + "<Motherboard Bounds.Location.X=\"0\" Bounds.Location.Y=\"0\" Bounds.Size.Width=\"1024\" Bounds.Size.Height=\"768\""
                    + " FormatterType=\"Wellero.Project.MotherboardFormatter\"/><MotherboardSectionObject Identifier=\"s1\" ImageFileName=\"TitlePage.jpg\""
                    + " Bounds.Location.X=\"0\" Bounds.Location.Y=\"0\" Bounds.Size.Width=\"1024\" Bounds.Size.Height=\"768\" InitialTargetSize.Width=\"1024\""
                    + " InitialTargetSize.Height=\"768\" FormatterType=\"Wellero.AddIns.Motherboard.ImageSectionObjectFormatter\"/>"
                    + "<WhiteboardObjectList/></ProcedureSlice></ProcedureSliceList>"
                    + "</Project>").getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("Resource/"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("Resource/TitlePage.jpg"));
            out.write(new byte[] { 1, 2, 3, 4 });
            out.closeEntry();
        }
    }
}
