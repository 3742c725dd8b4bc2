package jalsanor.hamastars.ebook.bookcaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;

import jalsanor.hamastars.ebook.Web.WebPage;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import stubserver.StubServer;

/**
 * Download a book from the bookstore: the bookcase's bookstore button opens WebPage on the
 * server's bookstore page, the page's download link sends its alert, WebPage asks the server for
 * the file's address and hands it to DownLoader, Unzipper unpacks it, and the book is in the
 * bookcase's list. The bookcase starts behind its trial check (see BookcaseBooksTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class BookstoreDownloadTest {
    static final int PORT = 18212;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String host = BookcaseBooksTest.C.HOST_URL;
    private final String store = BookcaseBooksTest.C.bookstoreUrl;

    @After
    public void tearDown() {
        StubServer.stop();
        BookcaseBooksTest.C.HOST_URL = host;
        BookcaseBooksTest.C.bookstoreUrl = store;
        FliperBookCase.bookList = null;
        FliperBookCase.bookCache = null;
        FliperBookCase.fliperBookCase = null;
        BookcaseBooksTest.resetCommonThread();
        GlobalSetting.dataOpenHelper = null;
    }

    @Test
    public void bookFromTheBookstorePageLandsInTheBookcase() throws Exception {
        // the server's data: one zipped book in its books folder
        File data = folder.newFolder("stubdata");
        new File(data, "books").mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data, "books/Fables.apa")));
        zip.putNextEntry(new ZipEntry("index.xml"));
        zip.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><Project Version=\"1.3\" BackgroundMusicVolume=\"1\" Identifier=\"Fables\">"
                + "<ProjectMetadata Name=\"Aesop Fables\" Author=\"Aesop\" Purpose=\"p\" Introduction=\"i\"/></Project>").getBytes("UTF-8"));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("Resource/"));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("Resource/TitlePage.jpg"));
        zip.write(new byte[] { 1, 2, 3, 4 });
        zip.closeEntry();
        zip.close();
        StubServer.start(PORT, data);
        String base = "http://127.0.0.1:" + PORT + "/";
        BookcaseBooksTest.C.HOST_URL = base;
        BookcaseBooksTest.C.bookstoreUrl = base + "phone.html?href=/";

        final FliperBookCase bookcase = BookcaseBooksTest.startBehindTheTrialCheck();
        File shelf = BookcaseBooksTest.categoryFolder(bookcase);
        new File(BookcaseBooksTest.C.ZipRootDirectoryPath).mkdirs();
        BookcaseBooksTest.buildBookcase(bookcase, shelf);
        assertEquals(0, bookcase.XmlList.size());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000); // the device's free space

        // the bookstore button: setWebPageUrl, then WebPage
        BookcaseBooksTest.call(bookcase, "setWebPageUrl");
        WebPage page = Robolectric.buildActivity(WebPage.class).setup().get();
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        String pageUrl = shadowOf(webView).getLastLoadedUrl();
        assertEquals(BookcaseBooksTest.C.webpageUrl, pageUrl);

        // the page the WebView shows, and the alert its download link sends when tapped
        String html = read(pageUrl);
        Matcher m = Pattern.compile("data-alert=\"([^\"]+)\"").matcher(html);
        assertTrue(html, m.find());
        String message = m.group(1).replace("&amp;", "&");
        JsResult result = Shadow.newInstanceOf(JsResult.class);
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, pageUrl, message, result);
        assertTrue(shadowOf(result).wasCancelled());

        // the page hands over to the bookcase; DownLoader fetches the book, Unzipper unpacks it
        // into the shelf folder and the bookcase shows it
        final String target = shelf.getAbsolutePath() + File.separator + "Fables";
        BookcaseBooksTest.waitFor(() -> FliperBookCase.bookList.isInBookCase(target) && BookcaseBooksTest.names(bookcase.XmlList).contains("Aesop Fables"));
        assertEquals(FliperBookCase.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new File(target, "index.dat").exists());
        assertEquals("Aesop Fables", SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, target).getBookName());
    }

    static String read(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
